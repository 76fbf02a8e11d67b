package zaltatra.utils;

public class NumberUtils {

	/**
	 * Reverses the byte order, e.g. a big-endian readInt() into the little-endian wire value.
	 */
	public static int bswap32(int x) {
		return Integer.reverseBytes(x);
	}
}
