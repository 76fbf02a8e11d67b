/*
 * Stand-in for the ksoap2 library (org.ksoap2.HeaderProperty): own code written from its callers
 * in com.elvono.internet.webservice (WebServiceTool). One HTTP header, sent with a request.
 */
package org.ksoap2;

public class HeaderProperty {

	private String key;
	private String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
