/*
 * Posts a query to the account-get trade endpoint with whichever of three identity fields are
 * non-empty, and turns the JSON reply into an Integer read from its "affect" member. The
 * constructor stores the fields, getOverrideMap assembles them into the parameter map, and
 * parseBody hands the reply to parseAffect.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.response.Result;
import com.cynolio.service.net.request.ApiRequest;
import com.cynolio.service.net.request.PostRequest;

import java.util.Map;

public class AccountGetRequest extends PostRequest {

    private String alipayUid;
    private String name;
    private String identityNo;

    public AccountGetRequest(MutableLiveData<Result<Integer>> querySignal, String alipayUid, String name, String identityNo) {
        super(querySignal);
        this.alipayUid = alipayUid;
        this.name = name;
        this.identityNo = identityNo;
    }

    @Override
    protected String getPath() {
        return "/trade/api/account/get";
    }

    @Override
    protected Map getOverrideMap() {
        // The builder is sized for the three optional fields. A null or empty value is left out of
        // the map entirely rather than sent as an empty string.
        ApiRequest.ParamsBuilder pb = ApiRequest.builder(3);
        if (!TextUtils.isEmpty(alipayUid)) {
            pb.put("alipayUid", alipayUid);
        }
        if (!TextUtils.isEmpty(name)) {
            pb.put("name", name);
        }
        if (!TextUtils.isEmpty(identityNo)) {
            pb.put("identityNo", identityNo);
        }
        return pb.build();
    }

    /**
     * A reply that is not a JSON object gives null. For an object, "affect" must be present,
     * because obj.get returns null for a missing member and getAsInt is called on it directly.
     */
    protected Integer parseAffect(JsonElement data) {
        if (data.isJsonObject()) {
            JsonObject obj = data.getAsJsonObject();
            return obj != null ? obj.get("affect").getAsInt() : null;
        }
        return null;
    }

    @Override
    protected Object parseBody(JsonElement jsonElement) {
        return parseAffect(jsonElement);
    }
}
