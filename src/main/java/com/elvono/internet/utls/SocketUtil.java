/*
 * Converts between Java values and little-endian byte arrays for building and reading binary
 * messages. Longs and ints are written or read least significant byte first, UTF-8 strings are
 * copied in or out at an offset, and sub-arrays are sliced from a buffer. No method checks bounds,
 * so indexes past an array's end raise ArrayIndexOutOfBoundsException.
 */
package com.elvono.internet.utls;

public class SocketUtil {
	
	/**
	 * Copies b[off..length-1] into the first length-off slots of a new array of size length. For
	 * example, off 2 and length 5 copy b[2..4] into small[0..2] and leave small[3..4] zero.
	 */
	public static byte[] getSubByte(byte[] b, int off, int length) {
		byte[] small = new byte[length];
		for (int i = off; i < length; i++) {
			small[i - off] = b[i];
		}
		return small;
	}
	
	

	/**
	 * Copies length bytes starting at b[off]. For example, off 2 and length 3 return b[2], b[3],
	 * b[4].
	 */
	public static byte[] getSubByteV2(byte[] b, int off, int length) {
		byte[] small = new byte[length];
		for (int i = 0; i < length; i++) {
			small[i] = b[off + i];
		}
		return small;
	}

	// byte 数组与 long 的相互转换（小端）
	public static long getLong(byte[] bytes) {
		// Reads bytes[0..7] with bytes[0] as the lowest byte. Masking each shifted value drops the
		// sign extension of negative bytes, so bytes[0] = -1 adds 0xff rather than all ones.
		return (0xffL & (long) bytes[0]) | (0xff00L & ((long) bytes[1] << 8)) | (0xff0000L & ((long) bytes[2] << 16))
				| (0xff000000L & ((long) bytes[3] << 24)) | (0xff00000000L & ((long) bytes[4] << 32))
				| (0xff0000000000L & ((long) bytes[5] << 40)) | (0xff000000000000L & ((long) bytes[6] << 48))
				| (0xff00000000000000L & ((long) bytes[7] << 56));
	}

	/**
	 * Inverse of getLong, where byte i holds bits 8i to 8i+7. For example, 0x0102 gives {2, 1, 0,
	 * 0, 0, 0, 0, 0}.
	 */
	public static byte[] getBytes(long data) {
		byte[] bytes = new byte[8];
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data >> 8) & 0xff);
		bytes[2] = (byte) ((data >> 16) & 0xff);
		bytes[3] = (byte) ((data >> 24) & 0xff);
		bytes[4] = (byte) ((data >> 32) & 0xff);
		bytes[5] = (byte) ((data >> 40) & 0xff);
		bytes[6] = (byte) ((data >> 48) & 0xff);
		bytes[7] = (byte) ((data >> 56) & 0xff);
		return bytes;
	}

	/**
	 * Writes the same layout as getBytes into the caller's array at offset..offset+7, and returns
	 * that same array.
	 */
	public static byte[] long2byte(long data, byte[] bytes, int offset) {
		bytes[offset] = (byte) (data & 0xff);
		bytes[offset + 1] = (byte) ((data >> 8) & 0xff);
		bytes[offset + 2] = (byte) ((data >> 16) & 0xff);
		bytes[offset + 3] = (byte) ((data >> 24) & 0xff);
		bytes[offset + 4] = (byte) ((data >> 32) & 0xff);
		bytes[offset + 5] = (byte) ((data >> 40) & 0xff);
		bytes[offset + 6] = (byte) ((data >> 48) & 0xff);
		bytes[offset + 7] = (byte) ((data >> 56) & 0xff);
		return bytes;
	}

	/**
	 * Reads a little-endian int from the four bytes at offest. For example, {0x78, 0x56, 0x34,
	 * 0x12} gives 0x12345678.
	 */
	public static int byte2int(byte[] b, int offest) {
		return (b[offest] & 0xff) | ((b[offest + 1] & 0xff) << 8) | ((b[offest + 2] & 0xff) << 16)
				| ((b[offest + 3] & 0xff) << 24);
	}

	/**
	 * Writes s as UTF-8 at offest and returns the byte count, which is 0 for null. Multibyte
	 * characters take more than one byte, so the count can exceed s.length().
	 */
	public static int string2byte(String s, byte[] b, int offest) throws Exception {
		int len = 0;
		if (s != null) {
			byte[] sb = s.getBytes("UTF-8");
			for (int i = 0; i < sb.length; i++) {
				b[offest + i] = sb[i];
			}

			len = sb.length;
		}
		return len;

	}

	/**
	 * len -1 means take everything from offest to the end of b. The decoded text is trimmed, so
	 * zero bytes and spaces at either end are dropped.
	 */
	public static String byte2string(byte[] b, int offest, int len) throws Exception {
		byte[] tmp = null;
		if (len == -1) {
			tmp = new byte[b.length - offest];

		} else {
			tmp = new byte[len];
		}
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = b[offest + i];
		}

		return new String(tmp, "UTF-8").trim();
	}

	/**
	 * Writes s little-endian at offest. It returns 4 even for null, where nothing is written, so
	 * callers advance the offset the same way in both cases.
	 */
	public static int int2byte(Integer s, byte[] b, int offest) {
		if (s != null) {
			b[offest] = (byte) (s & 0xff);
			b[offest + 1] = (byte) ((s >> 8) & 0xff);
			b[offest + 2] = (byte) ((s >> 16) & 0xff);
			b[offest + 3] = (byte) ((s >> 24) & 0xff);
		}
		return 4;
	}
}
