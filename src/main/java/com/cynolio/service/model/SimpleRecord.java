/*
 * Lighter record with id, title, transfer status and time. It implements BaseRecord like
 * RecordDetail, but has no state, note or hint and is not Serializable.
 */
package com.cynolio.service.model;

public class SimpleRecord extends BaseRecord {

    private String id;
    private String title;
    private TransferStatus status;
    private long time;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TransferStatus getStatus() {
        return status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStatus(TransferStatus status) {
        this.status = status;
    }

    /**
     * True only for ACCEPTED or SUCCESS; null, FAIL and INIT all give false.
     */
    @Override
    public boolean isAccepted() {
        return status == TransferStatus.ACCEPTED
                || status == TransferStatus.SUCCESS;
    }

    @Override
    public long getTime() {
        return time;
    }
}
