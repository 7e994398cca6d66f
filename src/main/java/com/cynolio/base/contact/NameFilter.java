/*
 * Matches a null contact, or one with an empty name and a null or empty phone list.
 */
package com.cynolio.base.contact;

import android.text.TextUtils;

import java.util.List;

/**
 * 排除没有名字也没有电话号码的联系人
 */
public class NameFilter implements ContactFilter {

    @Override
    public boolean matches(Contact contact) {
        if (contact == null) return true;
        List<String> phones = contact.getPhones();
        return TextUtils.isEmpty(contact.getName()) && (phones == null || phones.isEmpty());
    }
}
