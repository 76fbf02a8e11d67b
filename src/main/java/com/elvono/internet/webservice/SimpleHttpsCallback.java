/*
 * Turns a raw SOAP response into a JSON envelope for subclasses. onSuc parses the text with parse,
 * reads the integer error, the errormsg string and the data element, and passes them to onResult
 * before onFinish; any failure goes to onFail as status 200.
 */
package com.elvono.internet.webservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.elvono.internet.utls.XGsonUtil;

import org.xutils.ex.HttpException;

public class SimpleHttpsCallback implements WebServiceRequest.HttpsCallback {

	@Override
	public void onSucPre(Object result) {

	}

	@Override
	public void onSuc(Object result) {
		try {
			JsonObject data = parse(result.toString());
			// Gson's get returns null for a missing key, so an absent error or errormsg ends in
			// the catch below as a parse error.
			int error = data.get("error").getAsInt();
			String errormsg = data.get("errormsg").getAsString();
			onResult(error, errormsg, data.get("data"));
		} catch (Exception e) {
			e.printStackTrace();
			onFail(new HttpException(200, "解析错误"));
		}

		onFinish();
	}

	protected JsonObject parse(String result) throws Exception {
		return XGsonUtil.getJsonObject(result);
	}

	public void onResult(int error, String errormsg, JsonElement obj) {

	}

	public void onFinish() {

	}

	@Override
	public void onFail(Exception e) {
		onFinish();
	}

}
