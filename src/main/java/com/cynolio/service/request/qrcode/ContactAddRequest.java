/*
 * Uploads address-book contacts to /contact/add and, from the reply, links them to known users in
 * the local database. buildRequestBody turns each AddressBook into a mobile-and-label pair;
 * parseAddContacts marks the same list as reported, matches the returned users by normalized
 * mobile, and writes through the address book DAO. The constructor passes null to BaseRequest in
 * place of a LiveData, and parsing returns true.
 */
package com.cynolio.service.request.qrcode;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.base.util.PhoneUtil;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAddRequest extends BaseRequest {

    private List<AddressBook> contacts;

    public ContactAddRequest(List<AddressBook> contacts) {
        super(null);
        this.contacts = contacts;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseAddContacts(result);
    }

    @Override
    protected String buildRequestBody() {
        // Each entry sends the contact's mobile as contactMobile and its name as label; an empty
        // list sends an empty contacts array.
        JsonObject body = newJsonObject();
        JsonArray array = new JsonArray();
        for (AddressBook item : contacts) {
            JsonObject object = newJsonObject();
            object.addProperty("contactMobile", item.getMobile());
            object.addProperty("label", item.getName());
            array.add(object);
        }
        body.add("contacts", array);
        return body.toString();
    }

    protected Boolean parseAddContacts(JsonElement result) {
        if (result.isJsonObject()) {
            JsonElement userInfoList = result.getAsJsonObject().get("userInfoList");
            if (userInfoList != null && userInfoList.isJsonArray()) {
                List<UserInfo> userInfos = JsonUtils.fromJsonArray(userInfoList.getAsJsonArray(), UserInfo.listType);
                if (userInfos != null) {
                    List<AddressBook> updateBooks = new ArrayList<>(userInfos.size());
                    // Every uploaded contact is flagged reported, matched or not, but only after a
                    // userInfoList array has been parsed to a non-null list.
                    for (AddressBook book : contacts) {
                        book.setReported(1);
                    }
                    for (UserInfo userInfo : userInfos) {
                        for (AddressBook book : contacts) {
                            // Mobiles are compared after PhoneUtil.normalize, and the break stops
                            // at the first match, so when two contacts share a number only the
                            // earlier one gets the uid and joins updateBooks.
                            if (TextUtils.equals(PhoneUtil.normalize(userInfo.getMobile()), PhoneUtil.normalize(book.getMobile()))) {
                                book.setUserId(userInfo.getUid());
                                updateBooks.add(book);
                                break;
                            }
                        }
                    }
                    //save the reported flag of all contacts
                    service.getDatabase().getAddressBookDao().insertAll(contacts);
                    //save the user ids of matched contacts
                    service.getDatabase().getAddressBookDao().insertAll(updateBooks);
                }
            }
        }
        return true;
    }

    @Override
    protected String getPath() {
        return "/contact/add";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
