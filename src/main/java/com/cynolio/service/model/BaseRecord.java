/*
 * Common contract for records: an id, an acceptance test and a time, implemented by RecordDetail
 * and SimpleRecord.
 */
package com.cynolio.service.model;

public abstract class BaseRecord {

    public abstract String getId();
    public abstract boolean isAccepted();
    public abstract long getTime();
}
