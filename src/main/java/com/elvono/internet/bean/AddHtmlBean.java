/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.elvono.internet.bean;

public class AddHtmlBean {
}
