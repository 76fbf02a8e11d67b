/*
 * Parses an XML string with a SAX parser driven by a SaxXml handler. External general and
 * parameter entities are turned off on the factory first. parse only runs the handler, while get
 * builds the handler with a node argument, runs it and returns what the handler reports.
 */
package com.elvono.internet.utls;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ReaderXmlForSAX{
    
    /**
     * Any exception is printed and swallowed, so the caller gets no sign of failure.
     */
    public static void parse(String protocolXML){
        try {
            // 使用SAX方式解析XML
            SAXParserFactory saxfac = SAXParserFactory.newInstance();
            disableExternalEntities(saxfac);
            SAXParser saxparser = saxfac.newSAXParser();
            SaxXml tsax = new SaxXml();
            saxparser.parse(new InputSource(new StringReader(protocolXML)), tsax);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null when parser setup or parsing throws, because result is assigned only after a
     * full parse. Otherwise it returns whatever tsax.getResult gives.
     */
    public static String get(String nodeUrl,String protocolXML){
        String result=null;
        try {
            // 使用SAX方式解析XML
            SAXParserFactory saxfac = SAXParserFactory.newInstance();
            disableExternalEntities(saxfac);
            SAXParser saxparser = saxfac.newSAXParser();
            SaxXml tsax = new SaxXml(nodeUrl);
            saxparser.parse(new InputSource(new StringReader(protocolXML)), tsax);
            result=tsax.getResult();
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    // 关闭外部实体解析；解析器不支持时忽略
    private static void disableExternalEntities(SAXParserFactory saxfac) {
        try {
            saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception ignore) {
        }
        try {
            saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignore) {
        }
    }
}
