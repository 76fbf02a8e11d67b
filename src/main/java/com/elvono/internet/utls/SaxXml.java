/*
 * SAX handler that captures the text of the first element named nodeName. startElement opens a
 * buffer, characters appends to it while it is open, and endElement stores the buffer as result
 * and closes it.
 */
package com.elvono.internet.utls;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 取出第一个名为 nodeName 的节点的文本；没有给 nodeName 时结果为 null
 */
public class SaxXml extends DefaultHandler {
    private String nodeName;
    private String result;
    private StringBuilder text;

    public SaxXml() {
    }

    public SaxXml(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (result == null && qName.equals(nodeName)) {
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // characters may arrive in several chunks per element, and text inside child elements is
        // appended too, e.g. <a>x<b>y</b></a> with nodeName a gives "xy".
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (text != null && qName.equals(nodeName)) {
            result = text.toString();
            text = null;
        }
    }

    public String getResult() {
        return result;
    }
}
