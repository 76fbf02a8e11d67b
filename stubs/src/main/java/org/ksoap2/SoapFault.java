/*
 * Stand-in for the ksoap2 library (org.ksoap2.SoapFault): own code written from its callers
 * in com.elvono.internet.webservice. A SOAP 1.1 Fault from the reply Body; it is put into
 * envelope.bodyIn and thrown by SoapSerializationEnvelope.getResponse().
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault " + faultcode + ": " + faultstring;
	}
}
