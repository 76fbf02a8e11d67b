package zaltatra.utils;

/**
 * The byte helpers the netty code uses (int2byte, string2byte, getSubByte, getLong) are the static
 * ones of the app's SocketUtil, inherited here.
 */
public class SocketUtil extends com.elvono.internet.utls.SocketUtil {
}
