/*
 * Supplies the object storage bucket name and chooses the storage endpoint, preferring the local
 * server when one is set.
 */
package com.cynolio.service.config;

public class OssConfig {
    public static String getBucketName() {
        return "easychat";
    }

    /** 设置了 cynolio.server 时, 对象存储也用这台机器 */
    public static String getEndpoint(String fixedEndpoint) {
        return ServerUrls.localServer() != null ? ServerUrls.localServer() : fixedEndpoint;
    }
}
