package com.telrara.data.dao;

import java.util.Date;

/**
 * One feedback message the user sent. A uuid of "-1" marks the fixed reply bubble, which is
 * only shown, never stored.
 */
public class FeedbackBean {

    /**
     * Null until the bean is inserted; the DAO then writes the new row id back.
     */
    private Long id;
    private String uuid;
    private String content;
    /**
     * Must be set before storing: TIME is NOT NULL and bindValues reads it without a null check.
     */
    private Date time;

    public FeedbackBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
