/*
 * Renders recent rows for secret sessions with the shared preview flow from RecentMessageHolder,
 * while clearing the preview text, recoloring the message view and supplying a secret leading
 * icon.
 */
package com.cynolio.item;

import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.team.base.SessionFragment;

public class SecretRecentHolder extends RecentMessageHolder {
    public SecretRecentHolder(SessionFragment presenter, ViewGroup parent) {
        super(presenter, parent);
    }

    @Override
    public void setMessageText(RecentContact session, CharSequence text) {
        // The parent runs first so that the clearing and recoloring below are not overwritten by
        // whatever it sets on messageView.
        super.setMessageText(session, text);
        messageView.setText("");
        messageView.setTextColor(context.getResources().getColor(R.color.color_5079AD));
    }

    @Override
    protected int getLeadingIcon() {
        return R.drawable.secret_icon;
    }
}
