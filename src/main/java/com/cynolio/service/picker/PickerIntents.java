/*
 * Builds launch Intents for one configurable picker Activity, each carrying an ActionRequest that
 * selects the action, and reads that request back on the receiving side. setActivityClass stores
 * the target in a static field that every newPick* method uses, so it has to be set first. Each
 * factory calls one ActionRequest factory method and passes the result to buildPickIntent, which
 * stores it under EXTRA_KEY_PICK_BIZ. A second key carries an initial request alongside it.
 */
package com.cynolio.service.picker;

import android.content.Context;
import android.content.Intent;

import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.SelectionModel;

import java.util.List;

/**
 * 选择器
 */
public class PickerIntents {

    /**
     * Because this is static, the last class set applies to every later builder call in the
     * process.
     */
    private static Class activityClass;

    /**
     * 设置启动的activity class
     */
    public static void setActivityClass(Class activityClass) {
        PickerIntents.activityClass = activityClass;
    }

    /**
     * The newPickIntent overloads differ only in their parameter lists, and each list selects a
     * different ActionRequest action, so changing an argument's type can silently switch the
     * action.
     */
    public static Intent newPickIntent(Context context, int type, int field, int limit, String title) {
        return buildPickIntent(context, ActionRequest.startTeamTalk(type, field, limit, title));
    }

    public static Intent newPickIntentAlt(Context context, int type, int field, int limit, String title) {
        return buildPickIntent(context, ActionRequest.createNewTalk(type, field, limit, title));
    }

    /**
     * The default selection list is turned into a SelectionModel key before it is handed to
     * addTeamMember.
     */
    public static Intent newPickIntent(Context context, int type, int field, int limit, String title,
                                              List<Long> defaultSource) {
        return buildPickIntent(context,
                ActionRequest.addTeamMember(type, field, limit, title, SelectionModel.SelectionKey.ofList(defaultSource)));
    }

    public static Intent newPickIntent(Context context, int type, int field, int limit, String title, long uid) {
        return buildPickIntent(context,
                ActionRequest.removeTeamMember(type, field, limit, title, Long.valueOf(uid)));
    }

    public static Intent newPickIntent(Context context, int type, int field, int limit, long uid, List<Long> defaultSource) {
        return buildPickIntent(context,
                ActionRequest.muteTeamMember(type, field, limit, Long.valueOf(uid), defaultSource));
    }

    /**
     * Four ints after the context, e.g. newPickIntent(ctx, 1, 2, 3, 4), resolve here because the
     * last one widens to long. Appending a List<Long> resolves to the muteTeamMember overload
     * above instead.
     */
    public static Intent newPickIntent(Context context, int type, int field, int limit, long uid) {
        return buildPickIntent(context,
                ActionRequest.atTeamMember(type, field, limit, SelectionModel.SelectionKey.of(uid)));
    }

    /**
     * The same atTeamMember action as above, reached through its overload without field and limit.
     */
    public static Intent newPickIntent(Context context, int type, long uid) {
        return buildPickIntent(context,
                ActionRequest.atTeamMember(type, SelectionModel.SelectionKey.of(uid)));
    }

    /**
     * Takes the same arguments as the atTeamMember overload above; only the Alt name routes it to
     * transferTeam.
     */
    public static Intent newPickIntentAlt(Context context, int type, long uid) {
        return buildPickIntent(context,
                ActionRequest.transferTeam(type, SelectionModel.SelectionKey.of(uid)));
    }

    public static Intent newPickIntent(Context context,
                                              int type) {
        return buildPickIntent(context,
                ActionRequest.pickFriend(type));
    }

    public static Intent newPickIntentAlt(Context context,
                                              int type) {
        return buildPickIntent(context,
                ActionRequest.atFriend(type));
    }

    public static Intent newPickIntentCompact(Context context,
                                                     int type) {
        return buildPickIntent(context,
                ActionRequest.pickTeam(type));
    }

    /**
     * Takes the same parameters as the addTeamMember overload; the Alt name routes it to addBlack.
     */
    public static Intent newPickIntentAlt(Context context, int type, int field, int limit, String title,
                                              List<Long> defaultSource) {
        return buildPickIntent(context,
                ActionRequest.addBlack(type, field, limit, title, SelectionModel.SelectionKey.ofList(defaultSource)));
    }


    public static Intent newPickIntentDefault(Context context,
                                                     int type) {
        return buildPickIntent(context,
                ActionRequest.forward(type));
    }

    public static Intent newPickIntentExtra(Context context,
                                                   int type) {
        return buildPickIntent(context,
                ActionRequest.sendCard(type));
    }

    public static Intent newPickIntentCompact(Context context, int type, int field, int limit, String title) {
        return buildPickIntent(context,
                ActionRequest.sendTeamCard(type, field, limit, title));
    }


    /**
     * picker args
     */
    public static final String EXTRA_KEY_PICK_BIZ = "EXTRA_PICK_BIZ";
    public static ActionRequest getBiz(Intent intent) {
        return readBiz(intent);
    }

    public static ActionRequest getBizAlt(Intent intent) {
        return readBiz(intent);
    }

    /**
     * Yields null for a null intent or when no request is stored; getBiz and getBizAlt both
     * delegate here.
     */
    private static ActionRequest readBiz(Intent intent) {
        if (intent == null) {
            return null;
        }
        return (ActionRequest) intent.getSerializableExtra(EXTRA_KEY_PICK_BIZ);
    }

    /**
     * Builds an Intent with no component that carries just the request, under the same key readBiz
     * reads, so a receiver can recover it with getBiz.
     */
    public static Intent bizIntent(ActionRequest biz) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEY_PICK_BIZ, biz);
        return intent;
    }
    private static Intent buildPickIntent(Context context, ActionRequest biz) {
        Intent i = new Intent(context, activityClass);
        i.putExtra(EXTRA_KEY_PICK_BIZ, biz);
        return i;
    }

    /**
     * A separate key lets an initial request travel next to the current one on the same Intent;
     * the given intent is returned for chaining.
     */
    public static Intent putInitialBiz(Intent intent, ActionRequest request) {
        intent.putExtra(EXTRA_KEY_PICK_BIZ_INITIAL, request);
        return intent;
    }

    public static final String EXTRA_KEY_PICK_BIZ_INITIAL = "EXTRA_PICK_BIZ_INITIAL";

    /**
     * Unlike readBiz, this expects a non-null intent; it returns null when no initial request was
     * stored.
     */
    public static ActionRequest getInitialBiz(Intent intent) {
        return (ActionRequest) intent.getSerializableExtra(EXTRA_KEY_PICK_BIZ_INITIAL);
    }

}
