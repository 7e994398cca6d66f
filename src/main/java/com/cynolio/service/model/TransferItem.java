/*
 * Wraps a message and its transfer attachment, optionally overlaid by a RecordDetail. State, note
 * and hint come from the detail once one is bound, and from the attachment before that. bindDetail
 * also writes the detail into the attachment and re-serializes the attachment into the message.
 */
package com.cynolio.service.model;

import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.TransferMessage;

import java.io.Serializable;

public class TransferItem implements Serializable {

    private final Message2 entity;
    private final TransferMessage transfer;

    private RecordDetail detail;

    public TransferItem(Message2 entity, TransferMessage transfer){

        this.entity = entity;
        this.transfer = transfer;
    }

    public long getId() {

        // The id comes from the attachment's uid, which matchesId compares against.
        return transfer.getUid();
    }

    public TransferState getState(){

        // Prefers the bound detail's state; without a detail it uses the attachment's status.
        return detail != null ? detail.getState() : transfer.getTransferStatus();
    }

    public String getTitle() {

        return transfer.getNote();
    }

    public long getTime() {

        return transfer.getAmount();
    }

    public String getOrderId() {

        return transfer.getRequestNo();
    }

    /**
     * Passing null only clears the detail and leaves the attachment unchanged.
     */
    public void bindDetail(RecordDetail detail){

        this.detail = detail;

        if (this.detail != null){

            // The note is stored as the transfer time and the hint as the receive time, which is
            // where getNote and getHint look when no detail is bound.
            transfer.setTransferStatus(detail.getState());
            transfer.setTransferTime(detail.getNote());
            transfer.setReceiveTime(detail.getHint());

            // Re-serializes the updated attachment into the message, so its stored attach text
            // carries the new values.
            entity.resetAttach(transfer.toJson(false));
        }
    }

    public boolean matchesId(long id){

        return id == getId();
    }

    public String getNote() {

        return detail == null
                ? transfer.getTransferTime()
                : detail.getNote();
    }

    public String getHint() {

        return detail == null
                ? transfer.getReceiveTime()
                : detail.getHint();
    }

    public boolean hasDetail(){

        return detail != null;
    }

    /**
     * Reads the attachment, which bindDetail updates, so it also tracks a bound detail's state.
     * Any state except WAITING_RECEPTION counts as processed.
     */
    public boolean isProcessed(){

        return transfer.getTransferStatus() != TransferState.WAITING_RECEPTION;
    }

    public Message2 getEntity() {

        return detail == null ? entity : entity;
    }
}
