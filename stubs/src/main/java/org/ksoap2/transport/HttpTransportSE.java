/*
 * Stand-in for the ksoap2 library (org.ksoap2.transport.HttpTransportSE): own code written from
 * its callers in com.elvono.internet.webservice (WebServiceRequest, WebServiceTool). POSTs the
 * envelope's request XML to the url over HttpURLConnection and parses the reply into
 * envelope.bodyIn. With debug on, the raw request and reply are kept in requestDump/responseDump.
 */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpTransportSE {

	/** Connect and read timeout in ms; WebServiceRequest handles SocketTimeoutException. */
	private static final int TIMEOUT = 20000;

	public String url;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	/** Sends the request with the extra headers. */
	public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
		String request = soapEnvelope.writeRequest();
		if (debug) {
			requestDump = request;
		}
		byte[] data = request.getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			if (headers != null) {
				for (HeaderProperty header : headers) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			int code = conn.getResponseCode();
			// A SOAP fault comes with HTTP 500 and its envelope in the error stream.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			String response = buffer.toString("UTF-8");
			if (debug) {
				responseDump = response;
			}
			soapEnvelope.parseResponse(response);
		} finally {
			conn.disconnect();
		}
	}
}
