package com.cynolio.service.model;

import android.text.TextUtils;

/**
 * Holds two enums decoded from server strings, whose codes equal the constant names.
 * An interface, so that HongbaoAttachment, which implements it, names the same OpenState.
 */
public interface RedPacketState {

    public enum OpenState {

        OPENED("OPENED"),       //已领取
        CAN_OPEN("CAN_OPEN"),    //可领取
        EMPTY("EMPTY"),        //红包已经空了，不能领取
        EXPIRE("EXPIRE");        //红包已经过期,不能领取


        private final String code;

        OpenState(String code){

            this.code = code;
        }


        /**
         * A null or unknown code gives EMPTY, so an unrecognized state is treated as not openable.
         */
        public static OpenState find(String code){

            for (OpenState s : OpenState.values()){

                if (TextUtils.equals(code, s.code)){

                    return s;
                }
            }

            return EMPTY;
        }
    }


    public enum ReceiveState {

        OK("OK"),                           //可以收款
        EXPIRE("EXPIRE"),                   //红包已经过期,不能收款
        NONE("NONE"),                       //无此红包,不能收款
        RECEIVED("RECEIVED");                 //此红包已被领取,不能收款


        private final String code;

        ReceiveState(String code){

            this.code = code;
        }


        /**
         * A null or unknown code gives NONE, so an unrecognized state is treated as not
         * receivable.
         */
        public static ReceiveState find(String code){

            for (ReceiveState s : ReceiveState.values()){

                if (TextUtils.equals(code, s.code)){

                    return s;
                }
            }

            return NONE;
        }
    }

}
