package zaltatra.utils;

public class StringUtils {

	/**
	 * true for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
