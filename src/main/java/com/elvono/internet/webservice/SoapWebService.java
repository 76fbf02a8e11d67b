package com.elvono.internet.webservice;

import com.elvono.internet.utls.XmlFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程中POST SOAP xml，把返回的第一个return标签的文本交给回调。
 * Callbacks run on this worker thread.
 */
public class SoapWebService extends Thread {

	private String url;
	private String soapXml;
	private String invokeToken;
	private SoapCallback callBack;

	public SoapWebService(String url, String soapXml) {
		this.url = url;
		this.soapXml = soapXml;
	}

	/**
	 * isloading and message are not used here: the activity shows its own loading dialog. uuid is
	 * handed back to the callback as invokeToken.
	 */
	public SoapWebService(String url, String soapXml, boolean isloading, String message, String uuid) {
		this(url, soapXml);
		this.invokeToken = uuid;
	}

	public void setCallBack(SoapCallback callBack) {
		this.callBack = callBack;
	}

	@Override
	public void run() {
		String result;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(soapXml.getBytes("utf-8"));
			out.close();
			// A status of 400 or above makes getInputStream throw, which goes to onFail.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			conn.disconnect();
			// null when the reply has no return element
			result = XmlFile.getpullXml(bos.toString("utf-8"));
		} catch (Exception e) {
			callBack.onFail(e, invokeToken);
			return;
		}
		callBack.onSuc(result, invokeToken);
	}

	public interface SoapCallback {
		void onSuc(Object result, String invokeToken);

		void onFail(Exception e, String invokeToken);
	}
}
