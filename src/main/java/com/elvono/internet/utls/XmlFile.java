/*
 * Builds SOAP request envelopes and pulls the result out of SOAP responses. createXml wraps a JSON
 * object as the text of an arg0 element inside a ydtc-prefixed operation element under soap:Body.
 * getpullXml scans a response for the first return element and hands back its text.
 */
package com.elvono.internet.utls;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Writer;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 生成及解析SOAP Xml
 */
public class XmlFile
{

	/**
	 * The XML is written into writer and read back with writer.toString(), so a StringWriter gives
	 * the document back; any failure returns an empty string.
	 */
	public static String createXml(Writer writer,String actionName,JSONObject js)
	{
		String name = "soap:Envelope";
		String actionTag = "ydtc:"+actionName;
		try
		{
			// new出来一个xml序列化器
			XmlSerializer xmlSerializer = Xml.newSerializer();
			// 给xml序列化器设置写出目标对象
			xmlSerializer.setOutput(writer);
			// 设置版本等文档信息
			xmlSerializer.startDocument("utf-8", null);
			// 开启标签，第一个参数就是命名空间
			xmlSerializer.startTag("", name);
			xmlSerializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			xmlSerializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
			xmlSerializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
			xmlSerializer.startTag("", "soap:Body");
			{
				xmlSerializer.startTag("",actionTag );
				// Binds the ydtc prefix that actionTag uses, so the operation element does not
				// carry an undeclared prefix.
				xmlSerializer.attribute("", "xmlns:ydtc", "http://webservice.elvono.com/");
				{
					xmlSerializer.startTag(null, "arg0");
					// The serializer escapes characters such as < and &, so the JSON string
					// reaches the server intact as the text of arg0.
					xmlSerializer.text(js.toString());
					xmlSerializer.endTag(null, "arg0");
					
				}
				xmlSerializer.endTag("", actionTag);
			}
			xmlSerializer.endTag("", "soap:Body");
			xmlSerializer.endTag("", name);
			xmlSerializer.endDocument();
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		return writer.toString();
	}

	/**
	 * Pull解析服务器返回的xml，取第一个return标签的文本
	 */
	public static String getpullXml(String xmlString)
	{
		// Stays null when the input is null, when no return element exists or when parsing fails.
		String result = null;
		
		if(xmlString!=null)
		{
			try
			{
				InputStream inputStream  = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
				// 由android.util.Xml创建一个XmlPullParser实例
				XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
				// 设置输入流 并指明编码方式
				xmlPullParser.setInput(inputStream, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("return".equals(xmlPullParser.getName())) {
							// The first return start tag in document order wins; nextText reads
							// its text and the method returns at once.
							return xmlPullParser.nextText();
						}

						break;
					case XmlPullParser.END_TAG:

						break;
					}

					// 如果xmlPullParser没有结束解析文档，则触发下一个事件返回事件代码
					eventType = xmlPullParser.next();
				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		return result;
	}



}
