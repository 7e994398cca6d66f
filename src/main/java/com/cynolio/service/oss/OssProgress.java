/*
 * Carries one progress report: the transfer's key, the bytes transferred so far and the expected
 * total.
 */
package com.cynolio.service.oss;

public class OssProgress {

    public String key;
    public long  transferred;
    public long    total;

    public OssProgress(String key, long transferred, long total) {
        this.key = key;
        this.transferred = transferred;
        this.total = total;
    }
}
