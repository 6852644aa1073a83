/*
 * Entity that ReportBeanDao maps to REPORT_BEAN. time must be set before an insert, while record
 * and flag default to 0, so a new report starts unread.
 */
package com.telrara.data.dao;

import java.util.Date;

/**
 * One day's overall environment report: record is the rating (0, 1 or 2), flag is 0 while
 * unread.
 */
public class ReportBean {

    private Long id;
    private String uuid;
    /**
     * Stored as epoch milliseconds; the DAO binds it without a null check.
     */
    private Date time;
    /**
     * A primitive int, so it is always written and can never be stored as NULL.
     */
    private int record;
    private int flag;

    public ReportBean() {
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

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
