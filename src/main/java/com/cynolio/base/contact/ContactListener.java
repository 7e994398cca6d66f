/*
 * Callback for a single contact change or a full refresh.
 */
package com.cynolio.base.contact;

public interface ContactListener {
    void onContactChanged(Contact contact);
    void onRefresh();
}
