/*
 * Holds one shared constant, the string "WebSite".
 */
package com.elvono.internet.utls;

public class WebsiteSPUtil
{
	public static final String WebSite = "WebSite";

}
