/*
 * Holds one help-centre entry as two plain strings, a title and its content, with getters and
 * setters that store values as given.
 */
package com.ralviria.tykj.model;

/**
 * 帮助中心的一条帮助（selServiceList 的 SelService）：标题和内容。
 */
public class HelpSelService extends BaseBean {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
