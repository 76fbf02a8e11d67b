/*
 * Stand-in for the ksoap2 library (org.ksoap2.SoapEnvelope): own code written from its callers
 * in com.elvono.internet.webservice (WebServiceRequest, WebServiceTool). Holds the outgoing
 * (bodyOut) and parsed incoming (bodyIn) bodies.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1, the only version written. */
	public static final int VER11 = 110;

	/** Namespace of the SOAP 1.1 Envelope, Body and Fault elements. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The parsed reply: a SoapObject, or a SoapFault when the server answered with a fault. */
	public Object bodyIn;
	/** The request: the SoapObject of the called method. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
