/*
 * Builds the one-line notice shown when a red packet is claimed. It looks up one user through
 * UserRepo, observing the result only once, then passes a SpannableStringBuilder to the observer.
 * The text is a claimer phrase followed by grab: the redpacket_link resource for team sessions or
 * a plain word otherwise, run through Html.fromHtml.
 */
package com.cynolio.biz.redpacket.activity;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.repo.UserRepo;

public class RedpacketTextHelper {

    public static void loadGrabText(
            Context context,
            UserRepo repo,
            long redpacketSender,
            long redpacketReceiver,
            long redpacketId,
            boolean team,
            Observer<CharSequence> observer) {
        // load user name
        String grab = team ? context.getString(R.string.redpacket_link) : "红包";
        // The branch depends on whether redpacketSender equals redpacketId. The first path looks
        // up redpacketReceiver and the second looks up redpacketSender.
        if (redpacketSender == redpacketId) {
            LiveDataHelper.observeForeverOnce(repo.getUser(redpacketReceiver),
                    p -> buildReceivedText(redpacketReceiver, redpacketId, grab, observer, p));
        } else {
            LiveDataHelper.observeForeverOnce(repo.getUser(redpacketSender), p ->
                    buildSentText(
                            redpacketReceiver, redpacketId, redpacketSender,
                            grab, observer, p));
        }
    }

    /**
     * Chooses the "received yourself" phrase when its first two arguments match. Otherwise it uses
     * the nick, or its first argument as digits when p is null.
     */
    private static void buildReceivedText(long redpacketId, long redpacketReceiver, String grab, Observer o, UserInfo p) {
        String fromName = redpacketId == redpacketReceiver ? "你领取了自己的" :
                ((p != null) ? p.getNick() : String.valueOf(redpacketId)) + "领取了你的";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // from
        builder.append(fromName)
                .append(Html.fromHtml(grab));
        o.onChanged(builder);
    }

    private static void buildSentText(long redpacketId, long redpacketReceiver, long redpacketSender, String grab, Observer o, UserInfo p) {
        String fromName = redpacketId == redpacketReceiver ? "你" : String.valueOf(redpacketId);
        // A null user falls back to the sender id printed as digits.
        String nick = (p != null) ? p.getNick() : String.valueOf(redpacketSender);
        String toName = nick + "的";
        String grabText = fromName + "领取了" + toName;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // from
        builder.append(grabText)
                .append(Html.fromHtml(grab));
        o.onChanged(builder);
    }
}
