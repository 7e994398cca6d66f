/*
 * Builds the text that a request signature is computed over, and exposes hex digest helpers.
 */
package com.cynolio.service.util;

import app.digest.DigestUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignUtils {
    public static String digest(String s) {
        return DigestUtil.defaultDigestHex2(s);
    }

    /**
     * Nulls are skipped, the rest is sorted by natural String order and joined with no separator,
     * and duplicates are kept.
     */
    private static String joinSortedNonNull(String... params) {
        if (params == null) {
            throw new IllegalArgumentException("params required");
        }

        // ignore null values
        List<String> ps = new ArrayList<>();
        for (String param : params) {
            if (param != null) {
                ps.add(param);
            }
        }

        // sort values
        String[] sorted = ps.toArray(new String[0]);
        Arrays.sort(sorted);

        // join
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sorted.length; i++) {
            sb.append(sorted[i]);
        }

        return sb.toString();
    }

    public static String hashSecret(String secret) {
        return DigestUtil.sha1Hex(secret);
    }

    /**
     * Timestamp, path, nonce, query, sign and any extra params are sorted together, so argument
     * order has no effect. Example: timestamp 100, path "/a", nonce "n", a null query and sign "s"
     * sort to "/a", "100", "n", "s" and join to "/a100ns". The result is the joined text, not a
     * hash.
     */
    public static String signRequest(String path, long timestamp, String nonce, String query, String sign, String... params) {
        List<String> ps = new ArrayList<>();

        ps.add("" + timestamp);
        ps.add(path);
        ps.add(nonce);
        ps.add(query);
        ps.add(sign);

        if (params != null)
            ps.addAll(Arrays.asList(params));

        return joinSortedNonNull(ps.toArray(new String[0]));
    }
}
