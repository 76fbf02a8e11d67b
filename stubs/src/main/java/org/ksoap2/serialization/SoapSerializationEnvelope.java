/*
 * Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope): own code
 * written from its callers in com.elvono.internet.webservice (WebServiceRequest, WebServiceTool).
 * Writes bodyOut as a SOAP 1.1 envelope and parses a reply into bodyIn. Whatever version is
 * passed, the envelope is written as SOAP 1.1.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** true: the method's child elements are written in the method's namespace (.NET services). */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply, or null when it has none; a fault reply is thrown. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		if (body == null || body.getPropertyCount() == 0) {
			return null;
		}
		return body.getProperty(0);
	}

	/** The request XML of bodyOut (a SoapObject). */
	public String writeRequest() {
		SoapObject method = (SoapObject) bodyOut;
		// dotNet: default namespace, so the children are qualified too; otherwise a prefix on the
		// method element only, so the children stay unqualified.
		String tag = dotNet ? method.getName() : "n0:" + method.getName();
		String xmlns = dotNet ? "xmlns" : "xmlns:n0";
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append('<').append(tag).append(' ').append(xmlns).append("=\"")
				.append(escape(method.getNamespace())).append("\">");
		for (int i = 0; i < method.getPropertyCount(); i++) {
			String name = method.getPropertyName(i);
			Object value = method.getProperty(i);
			sb.append('<').append(name).append('>');
			if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append('>');
		}
		sb.append("</").append(tag).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Parses a reply envelope: the first element in its Body goes to bodyIn. */
	public void parseResponse(String xml) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(xml));
		int event = parser.getEventType();
		while (!(event == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
				&& "Body".equals(parser.getName()))) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("no SOAP Body in the reply");
			}
			event = parser.next();
		}
		bodyIn = null;
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return; // empty Body
		}
		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object element = readElement(parser);
		if (ENV.equals(namespace) && "Fault".equals(name)) {
			String faultcode = null;
			String faultstring = null;
			if (element instanceof SoapObject) {
				SoapObject fault = (SoapObject) element;
				for (int i = 0; i < fault.getPropertyCount(); i++) {
					if ("faultcode".equals(fault.getPropertyName(i))) {
						faultcode = String.valueOf(fault.getProperty(i));
					} else if ("faultstring".equals(fault.getPropertyName(i))) {
						faultstring = String.valueOf(fault.getProperty(i));
					}
				}
			}
			bodyIn = new SoapFault(faultcode, faultstring);
		} else if (element instanceof SoapObject) {
			bodyIn = element;
		} else {
			bodyIn = new SoapObject(namespace, name);
		}
	}

	/** Reads the element the parser stands on: a SoapObject when it has children, else its text. */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				object.addProperty(name, readElement(parser));
				hasChildren = true;
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return hasChildren ? object : text.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
