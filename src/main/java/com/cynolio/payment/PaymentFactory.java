/*
 * Chooses the payment provider for a pay channel and defines the payment scenes, each of which is
 * flagged as financial or not.
 */
package com.cynolio.payment;

import com.cynolio.ServerEnv;
import com.cynolio.service.repo.WalletRepo;

/**
 * 支付工厂
 */
public class PaymentFactory {

    /**
     * 创建支付供应商
     */
    public static PaymentProvider create(ServerEnv.PayChannel channel, String orderNo, String orderInfo,
            WalletRepo repo) {
        // Only Yeepay and Overseas are handled; any other channel throws IllegalStateException,
        // and a null channel throws NullPointerException at the switch.
        switch (channel) {
            case Yeepay:
                return new YeepayPayment(orderNo, orderInfo, repo);
            case Overseas:
                return new OverseasPayment(orderNo, orderInfo, repo);
            default:
                throw new IllegalStateException("PaymentConfig not support!");
        }
    }

    /**
     * 支付场景
     */
    public enum PaymentScene {
        Recharge(1),
        Cashout(1),
        Redpacket(1),
        ManagePwd(0),
        ManageCard(0),
        Transfer(1);

        /**
         * A value of 1 marks a scene as financial and 0 as not; isFinancial tests for exactly 1,
         * so Recharge, Cashout, Redpacket and Transfer are financial.
         */
        private int financial;

        PaymentScene(int financial) {
            this.financial = financial;
        }

        public boolean isFinancial() {
            return financial == 1;
        }
    }
}
