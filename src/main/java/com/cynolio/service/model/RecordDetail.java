/*
 * Serializable record of a transfer: id, title, a coarse TransferStatus, a detailed TransferState,
 * note, hint and time. TransferItem reads the state, note and hint from it and copies them into
 * its attachment. Both enum fields are serializable by the language's enum rules, so the whole
 * object can be serialized.
 */
package com.cynolio.service.model;

import java.io.Serializable;

public class RecordDetail extends BaseRecord implements Serializable {

    private String id;
    private String title;
    /**
     * Status and state are set independently: setting one never updates the other, and isAccepted
     * looks only at status.
     */
    private TransferStatus status;
    private TransferState state;
    private String note;
    private String hint;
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

    public void setStatus(TransferStatus status) {
        this.status = status;
    }

    /**
     * True only for ACCEPTED or SUCCESS; a null status, FAIL or INIT gives false.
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

    public void setState(TransferState state) {
        this.state = state;
    }

    public TransferState getState() {
        return state;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
