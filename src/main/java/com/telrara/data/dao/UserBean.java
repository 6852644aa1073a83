/*
 * Holds the account fields of the signed-in user as a mutable bean that LoginActivity fills from
 * the server reply and UserBeanDao writes to and reads from the USER_BEAN table.
 */
package com.telrara.data.dao;

/**
 * The signed-in user. The text fields start as "" because the screens test them with
 * trim().equals("") for "not filled in"; uuid stays null until an account is known.
 */
public class UserBean {

    /**
     * Null until the bean is stored; UserBeanDao.updateKeyAfterInsert then sets it to the new row
     * id, and LoginActivity copies in the id of an existing row with the same uuid.
     */
    private Long id;
    private String uuid;
    /**
     * The "" defaults hold only for a freshly built bean: UserBeanDao.readEntity sets a field to
     * null when its column is NULL.
     */
    private String email = "";
    private String password = "";
    private String username = "";
    private String sex = "";
    private String professional = "";
    private String birthday = "";

    public UserBean() {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProfessional() {
        return professional;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
