/*
 * Declares shared string key constants, grouped under screen-related and business-related
 * headings. As interface fields they are implicitly public static final, so callers read them as
 * ExtraKeys.NAME. Most values are lower-case, but a few are upper-case.
 */
package com.cynolio.common.constants;

/**
 * @Description Extra常量
 */
public interface ExtraKeys {

    // 界面类
    String FROM_EXTRAS = "from_extras";
    String FROM_DA_EXTRAS = "from_da_extras";
    String ACTION = "action";
    String PA_ID = "pa_id";


    // 业务类
    String MESSAGE = "message";
    String DATA = "data";
    String KICK = "kick";
    /**
     * These keys are upper-case and equal their own names, so they never collide with lower-case
     * keys such as "code" or "type".
     */
    String EXTRA_CODE = "EXTRA_CODE";
    String MORE = "MORE";
    String KEY = "KEY";
    String REG = "REG";
    String SESSION_ID = "SESSION_ID";
    String SESSION_TYPE = "SESSION_TYPE";
    String IDCARD= "idcard";
    String TIME = "time";
    String NOTE = "note";
    String AMOUNT = "amount";
    String UUID = "uuid";
    String TYPE = "type";
    String UID = "uid";
    String OPEN_AUTH = "OPEN_AUTH";
    String ID = "id";
    String NICK = "nick";
    String CONTENT = "content";
    String BIZ = "biz";
    String MOBILE = "mobile";
    String URL = "url";
    String NAME = "name";
    String CODE = "code";
    String URI = "uri";
    String TEAM = "team";
    String COUNT = "count";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String ADDRESS = "address";
    String RESULT = "result";

    String FOLLOW = "follow";
    String WEB_SHARE = "web_share";

    String REASON = "reason";

    String PATH = "path";
    String TITLE = "title";
    String DESCRIPTION = "description";

    String REQUEST = "request";
    String PARAMS = "params";

}
