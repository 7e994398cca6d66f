/*
 * Count row identical to SessionCountViewHolder except that its shorter constructor uses the
 * item_teams_list_count layout.
 */
package com.cynolio.team.list;

import android.view.ViewGroup;

import com.cynolio.R;

public class TeamsListCountViewHolder extends SessionCountViewHolder {

    public TeamsListCountViewHolder(ViewGroup parent, int countRestId) {
        this(parent, R.layout.item_teams_list_count, countRestId);
    }

    public TeamsListCountViewHolder(ViewGroup parent, int layoutId, int countRestId) {
        super(parent, layoutId, countRestId);
    }

}
