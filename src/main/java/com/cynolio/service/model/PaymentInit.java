/*
 * Both values are final and set once in the constructor; getToken returns the payment page
 * address, not an auth token.
 */
package com.cynolio.service.model;

import java.io.Serializable;

/**
 * 支付下单的结果：订单号（requestNo）和去支付的页面地址
 */
public class PaymentInit implements Serializable {

    private final String orderNo;
    private final String token;

    public PaymentInit(String orderNo, String token) {
        this.orderNo = orderNo;
        this.token = token;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * 支付页面的地址
     */
    public String getToken() {
        return token;
    }
}
