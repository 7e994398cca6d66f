/*
 * Holds one contact's ids, name, phones, photo reference and 64 flag bits, and can be serialized,
 * cloned and printed. A fresh uid is assigned on construction, rowId and lookupKey combine in
 * buildLookupKey, and describe prints the groups chosen by the FIELD_ bitmask.
 */
package com.cynolio.base.contact;

import android.text.TextUtils;

import com.cynolio.base.util.FileNames;

import java.io.Serializable;
import java.util.List;

public class Contact implements Serializable, Cloneable {
    private static final long serialVersionUID = -4024314257470801408L;
    private String uid;
    private String rowId;
    private String lookupKey;
    private String photoId;
    private String photoVersion;
    private String name;
    private String primaryPhone;
    /**
     * Bitmask for describe: FIELD_ values can be ORed, FIELDS_ALL (-1) sets every bit, and
     * FIELDS_NONE prints only the ids.
     */
    public static final int FIELD_PHOTO = 1;
    public static final int FIELD_PHONES = 2;
    public static final int FIELDS_ALL = -1;
    public static final int FIELDS_NONE = 0;
    private List<String> phones;
    private long flags; // bit map to represent additional flags

    public Contact() {
        // Each new instance gets a new uid, so setUid is needed to keep an existing identity.
        uid = FileNames.newUid();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    /**
     * Null unless both parts are non-empty; rowId "12" and key "abc" give "12@R+abc@L".
     */
    public String buildLookupKey() {
        final String k = getLookupKey();
        if (TextUtils.isEmpty(k)) {
            return null;
        }
        final String id = getRowId();
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return id + "@R+" + k + "@L";
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhones() {
        return phones;
    }

    // Tests the flag at the given bit position.
    public boolean hasFlag(int bit) {
        // Parsed as (1L << bit) & flags; bit 3 with flags 0b1000 gives true.
        return (1L << bit & flags) != 0L;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setPhonesWithFlags(List<String> phones, long flg) {
        this.phones = phones;
        this.flags = flg;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPhotoVersion() {
        return photoVersion;
    }

    public void setPhoto(String id, String ver) {
        this.photoId = id;
        this.photoVersion = ver;
    }

    public String getName() {
        // Never null; a missing name reads as "".
        return name != null ? name : "";
    }

    public String getPrimaryPhone() {
        // Caches the first phone on the first read while empty, so later changes to the phone list
        // don't alter it; a null or empty list gives "".
        if (TextUtils.isEmpty(primaryPhone)) {
            primaryPhone = phones != null && phones.size() > 0 ? phones.get(0) : "";
        }
        return primaryPhone;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Object.clone is shallow, so the copy shares the phones list and keeps the uid.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new Contact();
        }
    }

    public Contact copy() {
        try {
            return (Contact) clone();
        } catch (CloneNotSupportedException e) {
            // This copy carries only name and phones and gets a new uid.
            final Contact c = new Contact();
            c.setName(this.name);
            c.setPhones(getPhones());
            return c;
        }
    }

    @Override
    public String toString() {
        return describe(this, FIELDS_ALL);
    }

    public String toBasicString() {
        return describe(this, FIELDS_NONE);
    }

    public static String describe(Contact c, int fields) {
        final String simple = " uid " + c.getUid() + " rowId " + c.getRowId() + " lookup " + c.getLookupKey();
        final String photoInfo = " photoId " + c.getPhotoId() + " photoVersion " + c.getPhotoVersion();
        final String nameInfo = " name " + c.getName() + " phones " + c.getPhones();
        // The FIELD_PHONES bit also prints the name.
        return simple +
                ((fields & FIELD_PHOTO) == 0 ? "" : photoInfo) +
                ((fields & FIELD_PHONES) == 0 ? "" : nameInfo);
    }

}
