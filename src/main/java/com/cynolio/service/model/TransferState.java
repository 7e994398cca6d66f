/*
 * Detailed transfer states, each carrying a string code equal to its name, a coarse TransferStatus
 * and a display label.
 */
package com.cynolio.service.model;

import android.text.TextUtils;

public enum TransferState {

    //待接收
    WAITING_RECEPTION("WAITING_RECEPTION", TransferStatus.SUCCESS, "转账"),

    //已收款
    SUCCESS("SUCCESS", TransferStatus.SUCCESS, "已收款"),

    /**
     * Only FAIL maps to TransferStatus.FAIL; the other four map to SUCCESS, so
     * REJECTED.getStatus() is SUCCESS.
     */
    FAIL("FAIL", TransferStatus.FAIL, "出现错误"),

    //已过期
    RECEIVE_TIMEOUT("RECEIVE_TIMEOUT", TransferStatus.SUCCESS, "已过期"),

    //拒绝接收
    REJECTED("REJECTED", TransferStatus.SUCCESS, "对方拒收");


    private final String code;
    private final  TransferStatus status;
    private final String label;

    TransferState(String code, TransferStatus status, String label){

        this.code = code;
        this.status = status;
        this.label = label;
    }


    /**
     * Exact, case-sensitive match on code; null or unknown codes give FAIL, never null.
     */
    public static TransferState find(String code){

        for (TransferState s : TransferState.values()){

            if (TextUtils.equals(code, s.code)){

                return s;
            }
        }

        return FAIL;
    }


    public TransferStatus getStatus() {

        return status;
    }

    public String getCode() {

        return code;
    }

    public String getLabel() {

        return label;
    }
}
