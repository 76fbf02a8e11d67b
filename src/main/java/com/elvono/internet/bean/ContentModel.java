package com.elvono.internet.bean;

/**
 * Only named as the type of MainActivity's unused list.
 */
public class ContentModel {
}
