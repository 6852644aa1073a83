/*
 * Carries the values of one message-list row plus the SlideView drawn for it; every accessor reads
 * or writes its field exactly as given, with no checks or defaults beyond Java's own (0 for the
 * ints, null for the rest).
 */
package com.telrara.bean;

import com.telrara.view.SlideView;

/**
 * One row of the message list: a server notification (id below 100000) or a daily report
 * (id 100000 and up). avatar is a drawable id; readFlag is 0 while unread.
 */
public class ReportInfo {

    private int id;
    /**
     * Starts at 0, the unread value, because no initializer or constructor sets it; only
     * setReadFlag changes it.
     */
    private int readFlag;
    private String title;
    private String details;
    private String recommendTitle;
    private String date;
    private int avatar;
    /**
     * A view reference kept beside the data; the bean itself neither creates nor clears it.
     */
    private SlideView slideView;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }
}
