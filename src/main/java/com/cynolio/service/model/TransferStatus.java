/*
 * Coarse transfer status, with a string code equal to each constant name.
 */
package com.cynolio.service.model;

import android.text.TextUtils;

public enum TransferStatus {


    ACCEPTED("ACCEPTED"),
    SUCCESS("SUCCESS"),
    FAIL("FAIL"),
    INIT("INIT");


    String code;

    TransferStatus(String code){

        this.code = code;
    }


    /**
     * Null or unmatched codes, such as "DONE", give FAIL rather than null.
     */
    public static TransferStatus find(String code){

        for (TransferStatus s : TransferStatus.values()){

            if (TextUtils.equals(code, s.code)){

                return s;
            }
        }

        return FAIL;
    }


    public String getCode() {

        return code;
    }
}
