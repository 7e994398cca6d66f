/*
 * Checked exception for a failed contact operation; its message joins the OperationType and Uri
 * with "@" and keeps the cause.
 */
package com.cynolio.base.contact;

import android.net.Uri;

public class ContactException extends Exception {
    private static final long serialVersionUID = -288031210700112642L;

    public ContactException(ContactException.OperationType operation, Uri uri,Throwable cause) {
        super(operation + "@" + uri, cause);
    }

    public enum OperationType {
        query,
        update,
        insert,
        delete
    }
}
