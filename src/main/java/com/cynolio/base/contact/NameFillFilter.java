/*
 * Never excludes a contact; as a side effect, a contact with a null name takes its first phone
 * number as its name.
 */
package com.cynolio.base.contact;

import java.util.List;

/**
 * 若联系人的名字未知，则使用其第一个手机号码作为名字；不排除任何联系人
 */
public class NameFillFilter implements ContactFilter {

    @Override
    public boolean matches(Contact contact) {
        if (contact == null) return false;
        // Only a null name is replaced; an empty name stays empty.
        if (contact.getName() == null) {
            List<String> phones = contact.getPhones();
            if (phones != null && phones.size() != 0) {
                contact.setName(phones.get(0));
            }
        }
        return false;
    }
}
