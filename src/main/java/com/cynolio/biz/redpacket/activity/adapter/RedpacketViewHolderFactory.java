/*
 * Maps each view type of the red packet detail list to a holder. The summary and claimer rows use
 * their own layouts, while the divider, the claim list title and the footer notice are TextHolder
 * rows built in code. Type 0 and any other type without a case get an empty, centered 18sp
 * TextHolder, whose text comes only from binding a RedpacketDetail.
 */
package com.cynolio.biz.redpacket.activity.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.ViewTypeResolver;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.RedPacketInfo;
import com.cynolio.service.model.RedpacketDetail;

/**
 * Rows of the red packet details: 0 header (sender and blessing), 1 summary, 100 claim list
 * header, 2 claimer, 3 divider, 101 footer.
 */
public class RedpacketViewHolderFactory extends ViewTypeResolver {

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new SummaryViewHolder(parent);
            case 2:
                return new OpenedUserViewHolder(parent);
            case 3:
                View divider = new View(parent.getContext());
                divider.setBackgroundColor(0xFFEEEEEE);
                // A full-width row 1px high; TextHolder's onBind ignores anything that is not a
                // RedpacketDetail, so the divider stays blank.
                divider.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                return new TextHolder(divider);
            case 100:
                return new TextHolder(parent, "领取详情", 14, Gravity.START);
            case 101:
                return new TextHolder(parent, "未领取的红包，将于24小时后退还", 12, Gravity.CENTER);
            default:
                // Starts with null text; this row gets its sender and blessing only when a
                // RedpacketDetail is bound to it.
                return new TextHolder(parent, null, 18, Gravity.CENTER);
        }
    }

    /**
     * A plain text row; bound to a RedpacketDetail it shows the sender and the blessing.
     */
    static class TextHolder extends BaseViewHolder<Object> {

        TextHolder(View view) {
            super(view);
        }

        TextHolder(ViewGroup parent, String text, int sizeSp, int gravity) {
            super(new TextView(parent.getContext()));
            TextView view = (TextView) itemView;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 12dp converted by truncation, e.g. a density of 2.625 gives 31.5, cast to 31px on
            // each side.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(Color.DKGRAY);
            // setTextSize with a plain number takes sp, so sizeSp follows the user's font scale.
            view.setTextSize(sizeSp);
            view.setGravity(gravity);
            view.setText(text);
        }

        @Override
        public void initViews() {
        }

        @Override
        protected void onBind(Object obj) {
            // Any other bound object leaves the text set in the constructor untouched.
            if (obj instanceof RedpacketDetail) {
                RedpacketDetail detail = (RedpacketDetail) obj;
                UserInfo sender = detail.findUser(detail.getSenderUid());
                RedPacketInfo info = detail.getInfo();
                // Reads "<nick>的红包", or just "红包" when the sender or its nick is missing; the
                // packet's name, when present, goes on a second line.
                String name = sender != null && sender.getNick() != null ? sender.getNick() + "的红包" : "红包";
                ((TextView) itemView).setText(info != null && info.getName() != null ? name + "\n" + info.getName() : name);
            }
        }

        @Override
        public boolean isClickable() {
            return false;
        }
    }
}
