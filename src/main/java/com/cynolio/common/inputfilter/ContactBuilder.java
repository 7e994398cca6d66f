/*
 * Collects contact fields into a Bundle keyed by the ContactsContract.Intents.Insert extras, for
 * use as the extras of a contact insert or edit Intent. Each add method skips empty values and
 * fills the primary, secondary and then tertiary slot in call order. It counts what it stored so
 * that extra values are dropped once the slots are used up. build hands back the same Bundle the
 * builder keeps writing to.
 */
package com.cynolio.common.inputfilter;

import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactBuilder {
    private Bundle bundle;
    /**
     * With the "> MAX_COUNT" checks, counts 0, 1 and 2 get through, so at most three phones and
     * three emails are kept.
     */
    private static int MAX_COUNT = 2;
    private int phoneCount;
    private int emailCount;
    private int postalCount;

    private ContactBuilder() {
        this.bundle = new Bundle();
    }

    public static ContactBuilder create() {
        return new ContactBuilder();
    }

    public ContactBuilder setName(String name) {
        if (TextUtils.isEmpty(name)) {
            return this;
        }
        bundle.putString(ContactsContract.Intents.Insert.NAME, name);
        return this;
    }

    public ContactBuilder addPhone(String phone, int type) {
        if (TextUtils.isEmpty(phone)) {
            return this;
        }
        // A fourth phone is dropped silently: after three stored phones phoneCount is 3, which
        // exceeds MAX_COUNT.
        if (this.phoneCount > MAX_COUNT) {
            return this;
        }
        String phoneKey = null;
        String typeKey = null;
        switch (phoneCount) {
            case 0: {
                phoneKey = ContactsContract.Intents.Insert.PHONE;
                typeKey = ContactsContract.Intents.Insert.PHONE_TYPE;
                break;
            }
            case 1: {
                phoneKey = ContactsContract.Intents.Insert.SECONDARY_PHONE;
                typeKey = ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
                break;
            }
            case 2: {
                phoneKey = ContactsContract.Intents.Insert.TERTIARY_PHONE;
                typeKey = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
                break;
            }
            default: {
                break;
            }
        }
        // The type is stored under the type key of the same slot, e.g. the second phone goes to
        // SECONDARY_PHONE and SECONDARY_PHONE_TYPE.
        bundle.putString(phoneKey, phone);
        bundle.putInt(typeKey, type);
        phoneCount++;
        return this;
    }

    public ContactBuilder addEmail(String email, int type) {
        if (TextUtils.isEmpty(email)) {
            return this;
        }
        // Same slot rule as addPhone: the first three non-empty emails fill EMAIL, SECONDARY_EMAIL
        // and TERTIARY_EMAIL with their types, and later ones are ignored.
        if (this.emailCount > MAX_COUNT) {
            return this;
        }
        String emailKey = null;
        String typeKey = null;
        switch (this.emailCount) {
            case 0: {
                emailKey = ContactsContract.Intents.Insert.EMAIL;
                typeKey = ContactsContract.Intents.Insert.EMAIL_TYPE;
                break;
            }
            case 1: {
                emailKey = ContactsContract.Intents.Insert.SECONDARY_EMAIL;
                typeKey = ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE;
                break;
            }
            case 2: {
                emailKey = ContactsContract.Intents.Insert.TERTIARY_EMAIL;
                typeKey = ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE;
                break;
            }
            default: {
                break;
            }
        }
        bundle.putString(emailKey, email);
        bundle.putInt(typeKey, type);
        emailCount++;
        return this;
    }

    public ContactBuilder addPostal(String postal, int type) {
        if (TextUtils.isEmpty(postal)) {
            return this;
        }

        // There is only one postal slot, so once an address is stored every later call returns
        // without change.
        if (this.postalCount >= 1) {
            return this;
        }
        String key = null;
        String typeKey = null;
        switch (this.postalCount) {
            case 0: {
                key = ContactsContract.Intents.Insert.POSTAL;
                typeKey = ContactsContract.Intents.Insert.POSTAL_TYPE;
                break;
            }
            default: {
                break;
            }
        }
        bundle.putString(key, postal);
        bundle.putInt(typeKey, type);
        postalCount++;
        return this;
    }

    public Bundle build() {
        return this.bundle;
    }
}
