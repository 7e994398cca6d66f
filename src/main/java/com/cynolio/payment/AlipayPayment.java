/*
 * Pays a prepared Alipay order string and reports the outcome through LiveData. pay starts a new
 * thread that calls PayTask.payV2 with the order string and parses the returned map into an
 * AlipayResult. A resultStatus of "9000" is posted as success, with the result text as the title
 * of a SimpleRecord. Any other status is posted as a failure with code 10000 and the status string
 * as its message.
 */
package com.cynolio.payment;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alipay.sdk.app.PayTask;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.SimpleRecord;
import com.cynolio.service.response.Result;

import java.util.Map;

/**
 * 支付宝支付
 */
class AlipayPayment extends PaymentProvider {

    private final String appId;
    private final String orderInfo;

    AlipayPayment(String appId, String orderInfo) {
        this.appId = appId;
        this.orderInfo = orderInfo;
    }

    @Override
    public LiveData<Result<BaseRecord>> pay(final BaseActivity activity, PaymentFactory.PaymentScene scene) {
        final MutableLiveData<Result<BaseRecord>> liveData = new MutableLiveData<>();

        // The payment call runs on a new worker thread, so the outcome is delivered with postValue
        // rather than setValue; the LiveData is returned before any value arrives.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                AlipayResult payResult = new AlipayResult(result);

                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Only the exact string "9000" counts as success; a different code, or null when
                // the map lacks resultStatus, becomes a failure whose message is that status.
                if (TextUtils.equals(resultStatus, "9000")) {
                    SimpleRecord record = new SimpleRecord();
                    record.setTitle(resultInfo);
                    liveData.postValue(Result.success(record));
                } else {
                    liveData.postValue(Result.failure(10000, resultStatus));
                }
            }
        };

        new Thread(payRunnable).start();
        return liveData;
    }

    /**
     * 支付宝支付结果
     */
    private static class AlipayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Only the three known keys are copied and other keys are ignored; a null map leaves every
         * field null, which pay then reports as a failure.
         */
        AlipayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={"
                    + memo + "};result={" + result + "}";
        }

        String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }
    }
}
