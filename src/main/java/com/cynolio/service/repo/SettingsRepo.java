/*
 * Persists key/value settings through the database's tag DAO and reads them back as strings,
 * booleans, ints and longs. Timestamps and message sequence numbers are written through guarded
 * save methods that only move a value forward. The team and C2C sequence saves also report the new
 * value to the server as a small JSON body. Keys for per-team, per-user and per-session values are
 * built by appending ids to fixed prefixes. The suspended mini-app list is read from one JSON
 * setting into an in-memory cache that later reads and updates work on.
 */
package com.cynolio.service.repo;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.Setting;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.MiniApp;
import com.cynolio.service.net.request.ProfileQuery;
import com.cynolio.service.update.core.BaseUpdate;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置信息
 **/
public class SettingsRepo extends IRepo {

    /** 好友信息时间戳 **/
    public static final String FRIEND_TS = "FRIEND_TS";

    /** 群组信息时间戳 **/
    public static final String TEAM_TS = "TEAM_TS";

    /** 系统消息seq **/
    public static final String SYSTEM_SEQ = "SYSTEM_SEQ";

    /** 单聊消息seq **/
    public static final String C2C_SEQ = "C2C_SEQ";

    /** 阅后即焚单聊消息seq **/
    public static final String SECRET_C2C_SEQ = "SECRET_C2C_SEQ";

    /** 群消息seq前缀，与群id一起使用，如TEAM_SEQ_13993 **/
    public static final String TEAM_SEQ_PREFIX = "TEAM_SEQ_";

    /** 群成员信息时间戳前缀，与群id一起使用，如TEAM_MEMBER_TS_13993 **/
    public static final String TEAM_MEMBER_TS_PREFIX = "TEAM_MEMBER_TS_";

    /** 阅后即焚前缀，与用户id和会话类型一起使用 **/
    public static final String SNAP_CHAT_PREFIX = "SNAP_CHAT_PREFIX_";

    /** 陌生人勿扰设置前缀，与用户id一起使用，如STRANGER_NO_DISTURB_23993 **/
    public static final String STRANGER_NO_DISTURB_PREFIX = "STRANGER_NO_DISTURB_";

    /** 消息标记时间戳 **/
    public static final String MSG_MARK_PREFIX = "MSG_MARK_";

    /** 小程序设置 **/
    public static final String APP_INFOS_SUSPENSION = "APP_INFOS_SUSPENSION";

    /** 群公告日期前缀，以 TEAM_ANNOUNCE_DATE_[SessionType]_[TeamId] 为键保存 **/
    public static final String TEAM_ANNOUNCE_DATE = "TEAM_ANNOUNCE_DATE";

    /**
     * Null until getAppSuspensions first loads it; afterwards updateAppSuspension keeps it and the
     * stored JSON in step.
     */
    private List<MiniApp> cachedAppSuspensions;

    public SettingsRepo(LifecycleOwner lifecycleOwner, ServiceManager serviceManager) {
        super(lifecycleOwner, serviceManager);
    }

    public LiveData<Result<BaseUpdate>> queryProfileLive(ProfileQuery criteria) {
        MutableLiveData<Result<BaseUpdate>> mutationLive = new MutableLiveData<>();
        // Remote query through the dispatcher; the result is not stored in settings.
        remoteDataSource.fetchByCriteria(mutationLive, criteria);
        return mutationLive;
    }

    /**
     * 获取字符串设置值
     *
     * @param key 设置key
     * @return 设置值
     **/
    public String getStringSetting(String key) {
        Setting setting = getKeyValue(key);
        return setting != null ? setting.getValue() : null;
    }

    /**
     * 获取设置项
     *
     * @param key 设置key
     **/
    private Setting getKeyValue(String key) {
        return getDatabase()
                .getTagDao()
                .findSettings(key);
    }

    /**
     * 保存字符串设置值
     *
     * @param key   设置key
     * @param value 值
     **/
    public void putStringSetting(String key, String value) {
        Setting setting = new Setting(key, value);
        // Every typed setter in this class stores its value as text through this method.
        getDatabase().getTagDao().insertSetting(setting);
    }


    /**
     * 获取布尔设置值
     *
     * @param key 设置key
     **/
    public final boolean getBooleanSetting(String key) {
        Setting setting = getKeyValue(key);
        // A missing key reads as false, and false is also the fallback passed to the parser.
        return setting != null && setting.getBooleanValue(false);
    }

    /**
     * 获取布尔设置值，可配置默认值
     *
     * @param key          设置key
     * @param defaultValue 默认值
     **/
    public final boolean getBooleanSettingOrDefault(String key, boolean defaultValue) {
        Setting setting = getKeyValue(key);
        // The default is used both when the key is missing and as the fallback passed to the
        // parser.
        return setting != null ? setting.getBooleanValue(defaultValue) : defaultValue;
    }

    /**
     * 获取整型设置值
     *
     * @param key 设置
     **/
    public final int getIntSetting(String key) {
        Setting setting = getKeyValue(key);
        // A missing key reads as 0, so a stored 0 and no setting look the same.
        return setting != null ? setting.getIntValue() : 0;
    }

    /**
     * 获取长整型设置
     *
     * @param key 设置key
     **/
    public final long getLongSetting(String key) {
        Setting setting = getKeyValue(key);
        return setting != null ? setting.getLongValue() : 0;
    }


    /**
     * 获取好友时间戳
     */
    public final long getFriendTimestamp() {
        return getLongSetting(FRIEND_TS);
    }

    /**
     * 保存好友时间戳
     *
     * @param timestamp 好友信息时间戳
     */
    public void saveFriendTimestamp(long timestamp) {
        // Only a newer timestamp is written, e.g. stored 100 and incoming 90 leaves 100; a missing
        // key reads as 0, so a first value must be positive to be saved.
        if (timestamp > getFriendTimestamp()) {
            putStringSetting(FRIEND_TS, String.valueOf(timestamp));
        }
    }

    /**
     * 获取群组信息时间戳
     */
    public final long getTeamTimestamp() {
        return getLongSetting(TEAM_TS);
    }


    /**
     * 保存群组信息时间戳
     *
     * @param timestamp 群组信息时间戳
     */
    public void saveTeamTimestamp(long timestamp) {
        // Same forward-only rule as the friend timestamp.
        if (timestamp > getTeamTimestamp()) {
            putStringSetting(TEAM_TS, String.valueOf(timestamp));
        }
    }


    /**
     * 保存群公告日期标志
     *
     * @param teamId 群id
     * @param value  日期信息
     */
    public void saveTeamAnnounceDate(long teamId, String value) {
        putStringSetting(buildTeamAnnounceKey(teamId), value);
    }

    /**
     * 获取群公告日期标志
     *
     * @param teamId 群id
     */
    public final String getTeamAnnounceDate(long teamId) {
        return getStringSetting(buildTeamAnnounceKey(teamId));
    }

    private static final String buildTeamAnnounceKey(long teamId) {
        // Builds e.g. TEAM_ANNOUNCE_DATE_T_13993 for team 13993; the session-type part is always T
        // here.
        return String.format("%s_%s_%d", TEAM_ANNOUNCE_DATE, SessionType.T.name(), Long.valueOf(teamId));
    }

    /**
     * 获取某群的消息seq信息
     *
     * @param teamId 群id
     */
    public long getTeamSeq(long teamId) {
        return getLongSetting(TEAM_SEQ_PREFIX + teamId);
    }

    /**
     * 保存群消息的seq信息
     *
     * @param teamId 某群id
     * @param seq    消息流水
     */
    public void saveTeamSeq(long teamId, long seq) {
        // Forward-only: an older or equal seq is neither saved nor reported; a larger one is saved
        // and then reported.
        if (seq > getTeamSeq(teamId)) {
            putStringSetting(TEAM_SEQ_PREFIX + teamId, String.valueOf(seq));
            reportTeamSeq("teamSeq", teamId, seq);
        }
    }

    /**
     * 获取某群成员信息时间戳
     *
     * @param teamId 某群id
     */
    public long getTeamMemberTimestamp(long teamId) {
        return getLongSetting(TEAM_MEMBER_TS_PREFIX + teamId);
    }

    /**
     * 保存群成员信息时间戳
     *
     * @param teamId    某群id
     * @param timestamp 群成员信息时间戳
     */
    public void saveTeamMemberTimestamp(long teamId, long timestamp) {
        // Forward-only per team; unlike saveTeamSeq, no report is sent.
        if (timestamp > getTeamMemberTimestamp(teamId)) {
            putStringSetting(TEAM_MEMBER_TS_PREFIX + teamId, String.valueOf(timestamp));
        }
    }


    /**
     * 获取错过的系统通知消息Seq
     */
    public long getSystemSeq() {
        return getLongSetting(SYSTEM_SEQ);
    }

    /**
     * 保存错过的系统通知消息Seq
     *
     * @param seq 错过的系统通知消息
     */
    public void saveSystemSeq(long seq) {
        // Forward-only, and kept locally only.
        if (seq > getSystemSeq()) {
            putStringSetting(SYSTEM_SEQ, String.valueOf(seq));
        }
    }


    /**
     * 获取错过的单聊消息Seq
     */
    public long getC2cSeq() {
        return getLongSetting(C2C_SEQ);
    }

    /**
     * 保存错过的单聊消息
     *
     * @param seq 单聊消息id
     */
    public void saveC2cSeq(long seq) {
        if (seq > getC2cSeq()) {
            putStringSetting(C2C_SEQ, String.valueOf(seq));
            // Reported as {"c2cSeq": seq}, only after the larger value is saved.
            reportC2cSeq("c2cSeq", seq);
        }
    }

    /**
     * 获取会话阅后即焚状态
     *
     * @param userId      好友用户id
     * @param sessionType 会话类型信息，{@link com.cynolio.service.entity.msg.SessionType}
     */
    public int getSnapChatPrefix(long userId, String sessionType) {
        // The prefix, id and session type are joined with no separator, e.g. user 23993 and type C
        // give SNAP_CHAT_PREFIX_23993C; a missing key reads as 0.
        return getIntSetting(SNAP_CHAT_PREFIX + userId + sessionType);
    }

    /**
     * 保存会话阅后即焚状态
     *
     * @param userId      好友用户id
     * @param sessionType 会话类型信息，{@link com.cynolio.service.entity.msg.SessionType}
     * @param value       过期时间
     */
    public void saveSnapChatPrefix(long userId, String sessionType, int value) {
        // Overwrites unconditionally, unlike the seq savers.
        putStringSetting(SNAP_CHAT_PREFIX + userId + sessionType, String.valueOf(value));
    }


    /**
     * 获取错过的阅后即焚单聊消息Seq
     */
    public long getSecretC2cSeq() {
        return getLongSetting(SECRET_C2C_SEQ);
    }

    /**
     * 保存错过的阅后即焚单聊消息
     *
     * @param seq 单聊消息id
     */
    public void saveSecretC2cSeq(long seq) {
        if (seq > getSecretC2cSeq()) {
            putStringSetting(SECRET_C2C_SEQ, String.valueOf(seq));
            // Same report as saveC2cSeq, but under the secretC2cSeq key.
            reportC2cSeq("secretC2cSeq", seq);
        }
    }

    /**
     * 判断是否陌生人免打扰
     *
     * @param friendId 用户id
     */
    public boolean isStrangerNoDisturb(long friendId) {
        // A missing key reads as false.
        return getBooleanSetting(STRANGER_NO_DISTURB_PREFIX + friendId);
    }

    /**
     * 设置陌生人消息免打扰
     *
     * @param friendId 用户id
     */
    public void saveStrangerNoDisturb(long friendId, boolean disturb) {
        // Stored as the text of the boolean, which getBooleanSetting later reads back.
        putStringSetting(STRANGER_NO_DISTURB_PREFIX + friendId, String.valueOf(disturb));
    }


    /**
     * 上报消息seq
     */
    private void reportC2cSeq(String key, long seq) {
        JsonObject bodyJson = new JsonObject();
        // Produces e.g. {"c2cSeq":120}; the send's result is not used here.
        bodyJson.addProperty(key, Long.valueOf(seq));
        remoteApi.sendUpdateMsgSeq(bodyJson.toString());
    }

    /**
     * 上报群消息seq
     */
    private void reportTeamSeq(String key, long teamId, long seq) {
        JsonObject bodyJson = new JsonObject();
        JsonObject seqJson = new JsonObject();
        // The team id becomes the inner property name, e.g. team 13993 and seq 50 give
        // {"teamSeq":{"13993":50}}.
        seqJson.addProperty("" + teamId, Long.valueOf(seq));
        bodyJson.add(key, seqJson);
        remoteApi.sendUpdateMsgSeq(bodyJson.toString());
    }

    /**
     * 设置账号设置信息
     *
     * @param flag  标记
     * @param value 申请标记
     */
    public LiveData<Result<Boolean>> getBooleanSettingLive(String flag, Boolean value, Boolean link) {
        MutableLiveData<Result<Boolean>> mutationLive = new MutableLiveData<>();
        // Sends flag, value and link to the server and returns the result LiveData; nothing is
        // saved locally.
        remoteApi.sendAccountSettings(mutationLive, flag, value, link);
        return mutationLive;
    }


    /**
     * 获取消息标记的时间戳，与用户或群id结合使用，如MSG_MARK_23441_T
     */
    public long getMsgMarkTimestamp(String sessionId) {
        // The session id is appended as given, e.g. 23441_C gives MSG_MARK_23441_C.
        return getLongSetting(MSG_MARK_PREFIX + sessionId);
    }

    /**
     * 保存消息标记的时间戳，与用户或群id结合使用，如MSG_MARK_23441_T
     *
     * @param sessionId 会话id（如：23441_C）
     */
    public void saveMsgMarkTimestamp(String sessionId, long timestamp) {
        // Overwrites without the forward-only check used for seqs.
        putStringSetting(MSG_MARK_PREFIX + sessionId, String.valueOf(timestamp));
    }


    /**
     * 判断小程序是否在保存的列表中
     *
     * @param appId 小程序appId
     * @return true为在列表中
     */
    public boolean isAppSuspended(String appId) {
        // Called for its side effect of filling cachedAppSuspensions before the scan.
        getAppSuspensions();
        for (MiniApp appInfo : cachedAppSuspensions) {
            // TextUtils.equals treats two nulls as equal, so a null appId matches an entry whose
            // appId is null.
            if (TextUtils.equals(appId, appInfo.getAppId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取保存的小程序列表
     *
     * @return 小程序列表
     */
    public List<MiniApp> getAppSuspensions() {
        // The setting is read only once; later calls return the same list object, so changes made
        // through it by any caller are shared.
        if (cachedAppSuspensions == null) {
            String suspensionSetting = getStringSetting(APP_INFOS_SUSPENSION);
            JsonArray suspensionArray = JsonUtils.parseArray(suspensionSetting);
            cachedAppSuspensions = new ArrayList<>();
            // When parseArray yields no array, the cache stays an empty list.
            if (suspensionArray != null) {
                List<MiniApp> appInfos = JsonUtils.fromJsonArray(suspensionArray, MiniApp.LIST_TYPE);
                cachedAppSuspensions.addAll(appInfos);
            }
        }
        return cachedAppSuspensions;
    }

    /**
     * 保存小程序的设置
     *
     * @param appInfo 小程序信息
     * @param toggle  标志
     */
    public boolean updateAppSuspension(MiniApp appInfo, boolean toggle) {
        //添加
        if (toggle) {
            //最多十个
            if (cachedAppSuspensions.size() >= 10) {
                // With 10 entries already cached, the add is refused and nothing is saved, e.g. an
                // 11th app returns false.
                return false;
            }
            // Works on the cache that getAppSuspensions loads.
            cachedAppSuspensions.add(appInfo);
        } else {
            for (MiniApp one : cachedAppSuspensions) {
                if (TextUtils.equals(one.getAppId(), appInfo.getAppId())) {
                    // Only the first entry with a matching appId is removed, and the loop exits at
                    // once, so the for-each iterator is never advanced after the list changes.
                    cachedAppSuspensions.remove(one);
                    break;
                }
            }
        }
        //保存结果
        JsonArray arrayJson = new JsonArray();
        // The whole list is rewritten as a JSON array after every change, including a removal that
        // matched nothing; true is returned in that case too.
        for (MiniApp one : cachedAppSuspensions) {
            arrayJson.add(one.toJson());
        }
        putStringSetting(APP_INFOS_SUSPENSION, arrayJson.toString());
        return true;
    }

    /**
     * No state to release; the cached list stays with the object.
     */
    @Override
    public void release() {

    }
}
