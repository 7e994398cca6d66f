package com.cynolio.common.inputfilter;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 找出文字里的网址
 */
public class LinkMatcher {

    public static class LinkMatch {
        public final String url;
        /**
         * Exclusive, as returned by Matcher.end(), so text.substring(start, end) equals url.
         */
        public final int start;
        public final int end;

        LinkMatch(String url, int start, int end) {
            this.url = url;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * skipEmails 时，紧跟在 '@' 后的域名（邮箱地址的一部分）不算网址
     */
    public static List<LinkMatch> findLinks(String text, boolean skipEmails) {
        List<LinkMatch> links = new ArrayList<>();
        // A null text gives an empty list, never null.
        if (text == null) {
            return links;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            if (skipEmails && start > 0 && text.charAt(start - 1) == '@') {
                continue;
            }
            links.add(new LinkMatch(matcher.group(), start, matcher.end()));
        }
        return links;
    }
}
