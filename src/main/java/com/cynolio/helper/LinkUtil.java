/*
 * Turns plain text into a SpannableString with tappable links. linkify lets Android's Linkify mark
 * e-mail addresses, phone numbers and map addresses. applySpans then swaps each resulting URLSpan
 * for one of the app's own spans: PhoneSpan for valid tel: numbers and WebLinkSpan for other
 * non-http schemes, while rejected numbers and http(s) spans are dropped. applyHighlights then
 * lays an EasychatLinkSpan over every range LinkMatcher reports. A colour of DEFAULT_COLOR keeps
 * the ClickableSpan default look; any other value is a colour resource resolved through the
 * Context given to linkify.
 */
package com.cynolio.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorRes;

import com.cynolio.R;
import com.cynolio.activity.TrustWebViewActivity;
import com.cynolio.base.util.Logger;
import com.cynolio.base.util.PhoneUtil;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.common.inputfilter.ClipboardUtil;
import com.cynolio.common.inputfilter.ContactIntents;
import com.cynolio.common.inputfilter.LinkMatcher;

import java.util.List;

/**
 * 链接识别工具
 */
public class LinkUtil {

    /**
     * 在应用内 WebView 打开的链接前缀
     */
    public static final String EASYCHAT_SCHEME = "easychat://";

    /**
     * Sentinel for no colour override; 0 is never a valid resource id, so spans built with it keep
     * the theme's link colour.
     */
    public static final int DEFAULT_COLOR = 0;

    public static SpannableString linkify(Context context, CharSequence text) {
        return linkify(context, text, DEFAULT_COLOR);
    }

    /**
     * Null text gives an empty SpannableString. If text is already Spanned, its URLSpans are
     * copied into the result and filtered by applySpans just like Linkify's own.
     */
    public static SpannableString linkify(Context context, CharSequence text, @ColorRes int linkColor) {
        if (text == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(text);
        try {
            // A failure here is only logged, and the text still goes on to applySpans with
            // whatever spans it holds.
            Linkify.addLinks(spannableString, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        } catch (Exception e) {
            Logger.error("LinkUtil", Log.getStackTraceString(e));
        }
        return applySpans(context, spannableString, linkColor);
    }

    private static SpannableString applySpans(Context context, SpannableString spanString, @ColorRes int linkColor) {
        int length = spanString.length();
        // The span array is taken once before the loop, so spans added inside it, and later by
        // applyHighlights, are never removed here.
        URLSpan[] urlSpans = spanString.getSpans(0, length, URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = spanString.getSpanStart(span);
            int end = spanString.getSpanEnd(span);
            // Every URLSpan is removed first and put back as a custom span only by the two
            // branches below, so a tel: number that isPhoneNumber rejects, or an http/https link,
            // ends up as plain text.
            spanString.removeSpan(span);
            if (span.getURL().startsWith("tel:")) {
                // Strips the four-character "tel:" prefix, so "tel:5551234" yields "5551234".
                String phone = span.getURL().substring(4);
                if (PhoneUtil.isPhoneNumber(phone)) {
                    spanString.setSpan(new PhoneSpan(context, phone, linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (!span.getURL().startsWith("http://") && !span.getURL().startsWith("https://")) {
                    // Reached for schemes other than tel and http(s), such as the mailto: and geo:
                    // URLs Linkify builds for e-mail and map addresses.
                    spanString.setSpan(new WebLinkSpan(context, span.getURL(), linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        // Runs after the URLSpan pass, so the spans it adds are not touched by that loop.
        applyHighlights(context, spanString, linkColor);
        return spanString;
    }

    private static void applyHighlights(Context context, SpannableString spannable, @ColorRes int linkColor) {
        // A null or empty match list leaves the text as applySpans left it.
        List<LinkMatcher.LinkMatch> m = LinkMatcher.findLinks(spannable.toString(), true);
        if (m == null || m.size() == 0) {
            return;
        }
        for (LinkMatcher.LinkMatch linkMatch : m) {
            spannable.setSpan(new EasychatLinkSpan(context, linkMatch.url, linkColor),
                    linkMatch.start,
                    linkMatch.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Phone link. The stored context is the one passed to linkify, and it decides whether a tap
     * shows an action sheet or dials at once.
     */
    private static class PhoneSpan extends ClickableSpan {
        private String phone;
        private Context context;
        private int color;

        private PhoneSpan(Context context, String phone) {
            this(context, phone, DEFAULT_COLOR);
        }

        private PhoneSpan(Context context, String phone, @ColorRes int color) {
            this.context = context;
            this.phone = phone;
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link colour and underline; the override below only
            // replaces the colour.
            super.updateDrawState(ds);
            if (color != DEFAULT_COLOR) {
                ds.setColor(context.getResources().getColor(color));
            }
        }

        @Override
        public void onClick(View widget) {
            // Only a BaseActivity context gets the choice sheet; any other context dials straight
            // away.
            if (context instanceof BaseActivity) {
                ActionSheetDialog sheetDialog = new ActionSheetDialog(context);
                sheetDialog.addTitle(context.getString(R.string.may_be_is_phone_number, phone));
                sheetDialog.addItem(0, context.getString(R.string.phone_call));
                sheetDialog.addItem(1, context.getString(R.string.copy_phone_number));
                sheetDialog.addItem(2,
                        context.getString(R.string.add_phone_contact));
                sheetDialog.setItemClickListener(new EmptyItemListener() {
                    @Override
                    public void onItemClick(View view, int pos, Object item) {
                        handleItemClick(view, pos, (ActionSheetDialog.ActionSheetItem) item);
                    }

                    public void handleItemClick(View view, int pos, ActionSheetDialog.ActionSheetItem item) {
                        sheetDialog.dismiss();
                        // Dispatches on the type given to addItem: 0 dials, 1 copies the number, 2
                        // opens the save-contact dialog. The sheet is dismissed first in every
                        // case.
                        switch (item.type) {
                            case 0:
                                ContactIntents.dial(context, phone);
                                break;
                            case 1:
                                ClipboardUtil.copyToClipboard(context, phone);
                                break;
                            case 2:
                                ContactIntents.showSaveContactDialog((Activity) context, phone, "");
                                break;
                        }

                    }
                });
                sheetDialog.show();
            } else {
                ContactIntents.dial(context, phone);
            }
        }
    }

    /**
     * Link for non-http schemes from Linkify. Built with the two-argument constructor, its colour
     * stays 0, which means the default.
     */
    private static class WebLinkSpan extends ClickableSpan {
        private String url;
        private Context context;
        private int color;

        public WebLinkSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public WebLinkSpan(Context context, String url, @ColorRes int color) {
            this(context, url);
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (color != DEFAULT_COLOR) {
                ds.setColor(context.getResources().getColor(color));
            }
        }

        @Override
        public void onClick(View widget) {
            try {
                if (url.startsWith(EASYCHAT_SCHEME)) {
                    TrustWebViewActivity.start(widget.getContext(), url);
                } else {
                    Uri uri = Uri.parse(url);
                    // Uses the tapped view's context, which shadows the stored field, to start the
                    // activity.
                    Context context = widget.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Tags the intent with this app's package name, so a browser can reuse one
                    // window for links coming from this app.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                //处理找不到浏览器或URL什么的
            }
        }
    }

    /**
     * Span for ranges found by LinkMatcher. Every tap opens TrustWebViewActivity, whatever the
     * URL's scheme.
     */
    private static class EasychatLinkSpan extends ClickableSpan {
        private String url;
        private Context context;
        private int color;


        EasychatLinkSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        EasychatLinkSpan(Context context, String url, @ColorRes int linkColor) {
            this(context, url);
            this.color = linkColor;
        }

        @Override
        public void onClick(View widget) {
            TrustWebViewActivity.start(widget.getContext(), url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Unlike the other two spans, this one sets the underline explicitly.
            ds.setUnderlineText(true);
            if (color != DEFAULT_COLOR) {
                ds.setColor(context.getResources().getColor(color));
            }
        }
    }
}
