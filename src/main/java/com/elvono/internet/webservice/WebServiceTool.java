/*
 * Performs one blocking SOAP call on the calling thread. The caller chooses the endpoint, SOAP
 * action, envelope version, .NET mode and namespace. It returns the decoded body together with the
 * raw request and response text. Property pairs become the call's arguments in list order, and
 * transport exceptions propagate to the caller.
 */
package com.elvono.internet.webservice;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceTool {

	public static Result request(String url, String wsdl,
			int envelopeVersion, boolean dotnet, String nameSpace,
			String methodName, List<Property> params) throws Exception {
		SoapObject soapObject = new SoapObject(nameSpace, methodName);
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				Property property = params.get(i);
				soapObject.addProperty(property.getKey(), property.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				envelopeVersion);
		envelope.dotNet = dotnet;
		envelope.bodyOut = soapObject;
		HttpTransportSE transport = new HttpTransportSE(url);
		// Debug mode makes the transport keep requestDump and responseDump, which Result exposes.
		transport.debug = true;
		List<HeaderProperty> headerList = new ArrayList<>();
		// Asks the server to close the connection after this single exchange.
		headerList.add(new HeaderProperty("Connection", "close"));
		// The wsdl argument is sent as the SOAP action.
		transport.call(wsdl, envelope, headerList);
		return new Result(envelope.bodyIn, transport.requestDump, transport.responseDump);
	}

	public static class Result {
		private Object bodyIn;
		private String requestDump;
		private String responseDump;

		public Result(Object bodyIn, String requestDump, String responseDump) {
			this.bodyIn = bodyIn;
			this.requestDump = requestDump;
			this.responseDump = responseDump;
		}

		public Object getBodyIn() {
			return bodyIn;
		}

		public String getRequestDump() {
			return requestDump;
		}

		public String getResponseDump() {
			return responseDump;
		}
	}

	/**
	 * Mutable key/value pair; the no-argument constructor leaves both null until the setters run.
	 */
	public static class Property {
		private String key;
		private Object value;

		public Property() {
		}

		public Property(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

}
