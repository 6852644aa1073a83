/*
 * A plain data holder that LocationBeanDao maps to LOCATION_BEAN. Any field may come back null,
 * since no column there is NOT NULL.
 */
package com.telrara.data.dao;

/**
 * A named place of the user, such as "家", with its address.
 */
public class LocationBean {

    /**
     * Null until the DAO inserts the row and writes its row id back.
     */
    private Long id;
    private String uuid;
    private String name;
    private String address;

    public LocationBean() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
