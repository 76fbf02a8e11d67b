/*
 * Holds the frame-layout and command constants shared by the encoder and decoder. It also holds a
 * text message that a static initializer builds once by appending nine literal chunks in order.
 * The message is published through a volatile field and exposed only by a getter, so callers can
 * read it but never replace it.
 */
package zaltatra.server.netty.config;

public class MyTesterNettyConfig {
    
	/**
	 * Equals 4 + 4 + 4 + 2 + 2 + 16 + 8, the header fields the encoder writes and the decoder
	 * consumes.
	 */
	public static final int HEAD_LENGTH = 40;
	public static final int CMD_LENGTH = 2;
	/**
	 * Both values have the top bit set, so as Java ints they are negative: -255 and -254.
	 */
	public static final int CONFIG_FROM_SERVER = 0xffffff01;
	public static final int CONFIG_FROM_CLIENT = 0xffffff02;
	public static final int CONFIG_UPLOAD_START = 0X31;
	public static final int CONFIG_UPLOADING = 0X32;
	public static final int CONFIG_UPLOAD_END = 0X33;
	public static final int CONFIG_DOWNLOAD_START = 0X41;
	public static final int CONFIG_DOWNLOADING = 0X42;
	public static final int CONFIG_DOWNLOAD_END = 0X43;

	/**
	 * Class initialization runs the static block before getMessage can return, so callers outside
	 * this class never see the initial null.
	 */
	private static volatile String message = null;
	
	public static String getMessage() {
		return message;
	}
	static {
	 // Runs once when the class is initialized; the chunk order determines the final text.
	 StringBuilder sb = new StringBuilder();
	 sb.append("hfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchs");
	 sb.append("jhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjj");
	 sb.append("jjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjj");
	 sb.append("jjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhd");
	 sb.append("jahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkld");
	 sb.append("shfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfh");
	 sb.append("adsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgH");
	 sb.append("sjsahdjsfhjsdfadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdf");
	 sb.append("adsdfsdgdgHhhhsjsahdjsfhjsdfhjdadsdfsddd");
	 message = sb.toString();
	}

}
