package com.cynolio.common.inputfilter;

import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cynolio.bridge.BridgeManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkSpanParser {

    /**
     * Carries the label, the url and the range the label occupies in the rewritten text;
     * parseLinks sets the range after the tag has been replaced.
     */
    private static class LinkSpan extends ClickableSpan {
        private CharSequence text;
        private String url;
        private int start;
        private int end;

        LinkSpan(String text, String url) {
            this.text = text;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
        }

        public CharSequence getText() {
            return text;
        }

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void onClick(View widget) {
            try {
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                Uri uri = Uri.parse(url);
                String schemeStr = uri.getScheme();
                if (TextUtils.isEmpty(schemeStr)) {
                    url = "http://" + url;
                }
                BridgeManager.getInstance().getSchemaParser()
                        .startSchemaParser(url);
            } catch (Exception e) {
                // Parse or dispatch errors are printed and swallowed, so a bad url does nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-greedy, so neighbouring tags match separately. Without DOTALL, a tag spanning a line
     * break is not matched.
     */
    private static Pattern linkPattern = Pattern.compile("<a.*?>.*?</a>");

    public static SpannableString parseLinks(CharSequence text) {
        return parseLinks(text, true);
    }

    public static SpannableString parseLinks(CharSequence text, boolean attachLink) {
        ArrayList<LinkSpan> linkSpans = new ArrayList<LinkSpan>();

        if (TextUtils.isEmpty(text)) {
            // null or empty input becomes "", giving an empty SpannableString.
            text = "";
        }
        Matcher matcher = linkPattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            CharSequence cs = text.subSequence(start, end);

            LinkSpan span = parseLink(cs);
            // The tag is replaced by its label, which shifts later offsets: "go <a
            // href=\"x\">here</a>!" becomes "go here!" with the span covering 3 to 7.
            text = text.subSequence(0, start).toString() + span.getText() + text.subSequence(end, text.length());
            span.setRange(start, start + span.getText().length());
            linkSpans.add(span);
            // Matching restarts on the rebuilt text from its start; earlier tags are already gone,
            // so the next tag found is the next one left.
            matcher = linkPattern.matcher(text);
        }

        SpannableString spanText = new SpannableString(text);
        // With attachLink false, the result is only the text with tags stripped.
        if (attachLink) {
            for (LinkSpan span : linkSpans) {
                spanText.setSpan(span, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanText;
    }

    /**
     * tag format:
     * <a href="BaseSchema.URL">Url</a>
     **/
    private static LinkSpan parseLink(CharSequence tag) {
        String str = tag.toString();

        String categoryName = null;
        String url = null;
        // The check for href ignores case, but the url is taken between the first two double
        // quotes anywhere in the tag. A quoted attribute before href would therefore supply it,
        // and single quotes leave url null.
        if (str.toLowerCase().contains("href")) {
            int index1 = str.indexOf("\"");
            if (index1 >= 0) {
                int index2 = str.indexOf("\"", index1 + 1);
                if (index2 > index1) {
                    url = str.substring(index1 + 1, index2);
                }
            }
        }
        // The label is the text between the first '>' and the following "</a".
        int index1 = str.indexOf(">");
        int index2 = str.indexOf("</a", index1);
        if (index2 > index1) {
            categoryName = str.substring(index1 + 1, index2);

        }

        return new LinkSpan(categoryName, url);
    }

}
