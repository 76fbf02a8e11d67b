/*
 * Holds a version update with a version number, release notes and a download address; only the
 * version can be read back, and the other two have setters only.
 */
package com.elvono.internet.bean;

/**
 * 版本更新信息
 */
public class UpdeteBean {
    private String version;//版本号
    private String description;//更新说明
    private String url;//下载地址

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
