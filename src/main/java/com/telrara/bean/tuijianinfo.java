package com.telrara.bean;

/**
 * One recommended app in the list: avatar is a drawable id, url the page it opens, which starts as
 * the shop page that LoadActivity's buy button opens.
 */
public class tuijianinfo {

    private int id;
    private String title;
    private String details;
    /**
     * Drawable resource id; zero until set, which names no resource.
     */
    private int avatar;
    /**
     * There is no setter, so every instance opens this same page unless this initial value is
     * changed.
     */
    private String url = "http://www.shop.example";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public String getUrl() {
        return url;
    }
}
