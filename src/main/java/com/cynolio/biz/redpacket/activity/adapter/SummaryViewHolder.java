/*
 * Fills the summary row of a red packet. SummaryData holds the detail, the viewer's uid and the
 * team and expired flags; findClaim looks up the viewer's own snapshot and describe builds the
 * progress text. Without a claim the amount line is hidden, while the count line is set on every
 * bind.
 */
package com.cynolio.biz.redpacket.activity.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketSnapshot;
import com.cynolio.service.util.MoneyFormat;

import java.util.Locale;

/**
 * The amount the viewer claimed, and how much of the packet has been claimed.
 */
public class SummaryViewHolder extends BaseViewHolder<SummaryViewHolder.SummaryData> {

    private TextView amountView;
    private TextView countView;

    public SummaryViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_redpacket_summary);
    }

    @Override
    public void initViews() {
        amountView = findView(R.id.redpacket_amount);
        countView = findView(R.id.redpacket_count);
    }

    @Override
    protected void onBind(SummaryData data) {
        RedpacketSnapshot mine = data.findClaim();
        amountView.setText(mine != null ? MoneyFormat.formatCents("", mine.getAmountCents(), " 元") : "");
        // The text is also cleared, so a recycled row never shows a previous claim even if it is
        // made visible again.
        amountView.setVisibility(mine != null ? TextView.VISIBLE : TextView.GONE);
        countView.setText(data.describe());
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    public static class SummaryData {
        private final RedpacketDetail detail;
        private final long uid;
        private final boolean team;
        private final boolean expired;

        public SummaryData(RedpacketDetail detail, long uid, boolean team, boolean expired) {
            this.detail = detail;
            this.uid = uid;
            this.team = team;
            this.expired = expired;
        }

        /**
         * The viewer's own claim, or null when the viewer has none.
         */
        RedpacketSnapshot findClaim() {
            // A null snapshot list counts as no claim; if several snapshots carry the uid, the
            // first one in list order wins.
            if (detail.getSnapshots() != null) {
                for (RedpacketSnapshot snapshot : detail.getSnapshots()) {
                    if (snapshot.getUid() == uid) {
                        return snapshot;
                    }
                }
            }
            return null;
        }

        /**
         * For example "已领取1/3个，共2.00/6.00元"; an expired packet says so first.
         */
        String describe() {
            // Team packets show the claimed count and amount against the totals; other packets
            // show only the total amount. Locale.CHINESE sets the formatting of the %d values.
            String text = team
                    ? String.format(Locale.CHINESE, "已领取%d/%d个，共%s/%s元", detail.getReceiveCount(), detail.getCount(),
                    MoneyFormat.formatCents("", detail.getReceiveAmountCents(), ""), MoneyFormat.formatCents("", detail.getAmountCents(), ""))
                    : String.format(Locale.CHINESE, "红包金额%s元", MoneyFormat.formatCents("", detail.getAmountCents(), ""));
            // The expired notice is put straight in front of the progress text, with no separator
            // beyond its own full stop.
            return expired ? "该红包已过期。" + text : text;
        }
    }
}
