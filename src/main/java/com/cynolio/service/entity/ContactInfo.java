/*
 * Plain holder for one contact's display data: avatar, email, phone, remark, last time and a
 * LoginType. It is neither a Room entity nor annotated for Gson. key is fixed at construction and
 * has no setter, so the no-argument constructor leaves it null permanently.
 */
package com.cynolio.service.entity;

import com.cynolio.service.stomp.login.LoginType;

public class ContactInfo {

    private String key;

    private String avatar;

    private String email;

    private String phone;

    private String remark;

    private long lastTime;

    private LoginType extra;

    public ContactInfo() {}

    /**
     * Takes the contact's key, which cannot be changed afterwards.
     */
    public ContactInfo(String id) {
        this.key = id;
    }

    public String getKey() {
        return key;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public LoginType getExtra() {
        return extra;
    }

    public void setExtra(LoginType extra) {
        this.extra = extra;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
