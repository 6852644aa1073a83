/*
 * Holds one skin moisture record as a plain bean: an id, a uuid, four nullable Integer readings
 * and a time, read and written only through its getters, setters and the all-field constructor.
 */
package com.telrara.data.dao;

import java.util.Date;

/**
 * One skin moisture reading. Each test fills only the area that was measured (nose, forehead,
 * face or body); the others stay null.
 */
public class SkinBean {

    private Long id;
    private String uuid;
    /**
     * The readings are Integer rather than int, so an area that was not measured in a test stays
     * null instead of reading as 0.
     */
    private Integer nose;
    private Integer forehead;
    private Integer face;
    private Integer body;
    private Date time;

    public SkinBean() {
    }

    /**
     * Arguments follow the field order; pass null for each area the test did not measure.
     */
    public SkinBean(Long id, String uuid, Integer nose, Integer forehead, Integer face,
            Integer body, Date time) {
        this.id = id;
        this.uuid = uuid;
        this.nose = nose;
        this.forehead = forehead;
        this.face = face;
        this.body = body;
        this.time = time;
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

    public Integer getNose() {
        return nose;
    }

    public void setNose(Integer nose) {
        this.nose = nose;
    }

    public Integer getForehead() {
        return forehead;
    }

    public void setForehead(Integer forehead) {
        this.forehead = forehead;
    }

    public Integer getFace() {
        return face;
    }

    public void setFace(Integer face) {
        this.face = face;
    }

    public Integer getBody() {
        return body;
    }

    public void setBody(Integer body) {
        this.body = body;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Unmeasured areas print as "null", which tells them apart from a real reading of 0.
        return "SkinBean [id=" + id + ", uuid=" + uuid + ", nose=" + nose + ", forehead="
                + forehead + ", face=" + face + ", body=" + body + ", time=" + time + "]";
    }
}
