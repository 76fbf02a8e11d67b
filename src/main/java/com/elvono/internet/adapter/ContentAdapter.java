package com.elvono.internet.adapter;

/**
 * 侧滑菜单列表适配器(MainActivity只声明了字段,未使用)
 */
public class ContentAdapter {
}
