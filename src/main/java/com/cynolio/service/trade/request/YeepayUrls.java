/*
 * Holds the Yeepay wallet URL and paths as public static strings. The red-packet send and
 * transfer-init bodies read returnUrl as their redirect target.
 */
package com.cynolio.service.trade.request;

public class YeepayUrls {

    public static String returnUrl = "https://wallet.example/yeepayOk";
    public static String redPacketPagePath = "/yeepay-std-wallet/redPacket.html";
    public static String redirectPath = "/yeepay-std-wallet/redirectUrl";
}
