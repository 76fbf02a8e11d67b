/*
 * Runs SOAP calls against Constant.baseUrl on background threads and reports back through
 * HttpsCallback. send wraps the method name, optional parameters and callback in RequestParams and
 * starts an HttpsHandler thread. That thread performs the call and tags the result as success,
 * failure or token error. It then posts the result to a Handler, which invokes the callback on the
 * thread that called send; onSucPre is the one callback made on the worker thread.
 */
package com.elvono.internet.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.ToastUtils;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceRequest {

	public String NAMESPACE = "http://webservice.elvono.com/";
	public String URL = Constant.baseUrl;

	private static WebServiceRequest instance;
	private Context context;

	/**
	 * Lazily creates one shared instance; the Context from the first call is kept and later
	 * Context arguments are ignored.
	 */
	public static WebServiceRequest getInstance(Context context) {
		if (instance == null) {
			instance = new WebServiceRequest(context);
		}
		return instance;
	}

	private WebServiceRequest(Context context) {
		this.context = context;
	}

	public HttpsHandler send(String method, HttpsCallback callback) {
		RequestParams requestParams = new RequestParams(method, null, callback);
		HttpsHandler handler = new HttpsHandler(requestParams);
		// Each call starts its own thread, and the returned HttpsHandler is that already started
		// thread.
		handler.start();

		return handler;
	}

	public HttpsHandler send(String method, Map<String, Object> params, HttpsCallback callback) {
		RequestParams requestParams = new RequestParams(method, params, callback);
		HttpsHandler handler = new HttpsHandler(requestParams);
		handler.start();

		return handler;
	}

	public interface HttpsCallback {

		/**
		 * 解析前的数据
		 * 
		 * @param result
		 */
		void onSucPre(Object result);

		/**
		 * Called on the sending thread with the unparsed response object, or an empty string when
		 * the response was null.
		 */
		void onSuc(Object result);

		/**
		 * Receives the transport exception, or for a token error an Exception whose message is the
		 * response text.
		 */
		void onFail(Exception e);
	}

	public class RequestParams {
		public String method;
		public Map<String, Object> params;
		public HttpsCallback callback;
		public int tag = 0;

		public RequestParams(String method, Map<String, Object> params, HttpsCallback callback) {
			this.method = method;
			this.params = params;
			this.callback = callback;
		}

	}

	public class HttpsHandler extends Thread {
		/**
		 * These what codes pass results from run to the Handler below; SUC is replaced by
		 * TOKENERROR when the response text mentions TokenError.
		 */
		public final static int HTTPS_REQUEST_SUC = 2;
		public final static int HTTPS_REQUEST_FAIL = 3;
		public final static int HTTPS_TOKENERROR = 4;
		private String method;
		private Map<String, Object> params;
		private HttpsCallback callback;
		private RequestParams requestParams;

		public HttpsHandler(RequestParams rp) {
			this.method = rp.method;
			this.params = rp.params;
			this.callback = rp.callback;
			this.requestParams = rp;
		}

		@Override
		public void run() {
			final SoapObject request = new SoapObject(NAMESPACE, method);
			// Parameters are added in the map's iteration order; a null map sends the method with
			// no arguments.
			if (params != null) {
				Iterator iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					request.addProperty((String) entry.getKey(), entry.getValue());

				}
			}

			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Switches ksoap2 to its .NET-compatible encoding.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpSE = new HttpTransportSE(URL);
			String action = NAMESPACE + "/" + method;
			try {
				httpSE.call(action, envelope);
				Message msg = new Message();
				msg.what = HTTPS_REQUEST_SUC;
				msg.obj = envelope.getResponse();
				// A null response becomes an empty string, so the toString call below and onSuc
				// always receive an object.
				if (msg.obj == null) {
					msg.obj = "";
				}

				// Runs on this worker thread and before the token check, so it also sees responses
				// that end in onFail.
				if(callback!=null) callback.onSucPre(msg.obj);
				// Any response whose text contains TokenError is delivered as a failure instead of
				// onSuc; for example, a response "TokenError" reaches onFail as an Exception with
				// that message.
				if (msg.obj.toString().contains("TokenError")) {
					msg.what = HTTPS_TOKENERROR;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what=HTTPS_REQUEST_FAIL;
				msg.obj=e;
				handler.sendMessage(msg);
			}

		}

		/**
		 * Created while HttpsHandler is constructed, so it binds to the Looper of the thread
		 * calling send; that thread needs a Looper, and onSuc and onFail run on it.
		 */
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				if (msg.obj != null) {

					switch (msg.what) {
					case HTTPS_REQUEST_SUC:
						callback.onSuc(msg.obj);
						break;
					case HTTPS_REQUEST_FAIL:
						// A timeout also shows a long toast before the exception is passed on.
						if (msg.obj instanceof SocketTimeoutException) {
							ToastUtils.ShowLong(context, "网络连接超时");
						}
						callback.onFail((Exception) msg.obj);
						break;
					case HTTPS_TOKENERROR:
						callback.onFail(new Exception(msg.obj.toString()));
						break;

					}
				}
				return false;
			}
		});
	}
}
