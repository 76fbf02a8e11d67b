/*
 * Holds one FAQ entry with a title, an HTML body and an id that can be set but not read; choose
 * starts false and records whether the entry is expanded.
 */
package com.elvono.internet.bean;

/**
 * 常见问题（接口getQuestions），choose为是否展开
 */
public class ProblemBean {
    private int f_id;
    private String f_title;//标题
    private String f_content;//内容(html)
    private boolean choose;

    public void setF_id(int f_id) {
        this.f_id = f_id;
    }

    public String getF_title() {
        return f_title;
    }

    public void setF_title(String f_title) {
        this.f_title = f_title;
    }

    public String getF_content() {
        return f_content;
    }

    public void setF_content(String f_content) {
        this.f_content = f_content;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
