/*
 * Builds the typed requests that a picker screen receives and returns, and makes sure every
 * payload stays Serializable. The position-based factories create a BaseAction that carries a
 * position, an optional ActionParams, a key and indices. SelectionModel reads that ActionParams
 * for its cap, its error text and its fixed keys. The key-based factories wrap chosen
 * SelectionKeys and their SelectionExtras into PeerAction, PersonAction, SingleTargetAction,
 * MultiUidAction or MultiTargetAction. The asX helpers call withType, which every subclass
 * overrides to copy its payload under a new type, and then flag the copy. Collections are stored
 * through the copy helpers so that the whole object can be serialized.
 */
package com.cynolio.service.model;

import androidx.arch.core.util.Function;

import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.service.entity.msg.SessionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionRequest implements Serializable {
    /**
     * The same constant can ride on different subclasses: Forward can be a BaseAction, PeerAction,
     * PersonAction or SingleTargetAction. Check the runtime class as well as the type before
     * casting.
     */
    public enum ActionType {
        StartTeamTalk,
        CreateNewTalk,
        AddTeamMember,
        RemoveTeamMember,
        AtTeamMember,
        MuteTeamMember,
        TransferTeam,
        PickFriend,
        AtFriend,
        PickTeam,
        AddBlack,
        Forward,
        SendCard,
        PickFriendSearch,
        PickSearch,
        PickTeamMemberSearch,
        PickMultiSearch,
        SendTeamCard,
    }

    /**
     * The type is fixed at construction. Getting a different type always means a new object from
     * withType.
     */
    public final ActionType type;
    /**
     * This starts false on every constructed object and only markFlagged sets it. The copy
     * constructors used by withType do not carry it over, so only the object returned by an asX
     * helper is flagged.
     */
    private boolean flagged;

    public ActionRequest(ActionType type) {
        this.type = type;
    }

    /**
     * This base version returns a bare ActionRequest with no payload. Each subclass overrides it
     * to copy its own fields, so asX keeps the runtime class of the request it is given.
     */
    public ActionRequest withType(ActionType type) {
        return new ActionRequest(type);
    }

    public final ActionType getType() {
        return type;
    }

    /**
     * This mutates the object and returns this. It is only ever applied to the fresh object from
     * withType, so the request passed to asX stays unflagged.
     */
    private ActionRequest markFlagged() {
        this.flagged = true;
        return this;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    /**
     * ActionParams gets teamId in its first slot and limit in its second. SelectionModel reads the
     * second slot through getFirstCode() as its selection cap.
     */
    public static ActionRequest startTeamTalk(int position,
                                              int teamId, int limit, String text) {
        // setPosition returns BaseAction, which lets setParams chain. The result is widened to
        // ActionRequest, so readers must cast back to BaseAction to reach getParams or
        // getPosition.
        return new BaseAction(ActionType.StartTeamTalk)
                .setPosition(position).setParams(new ActionParams(teamId, limit, text));
    }

    /**
     * Every chosen key becomes a plain uid target, and the extras later supply the display names
     * kept in MultiUidAction.names.
     */
    public static ActionRequest startTeamTalk(List<SelectionModel.SelectionKey> fixedKeys,
                                              Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> fixedExtras) {
        return new MultiUidAction(ActionType.StartTeamTalk, fixedKeys, fixedExtras);
    }

    public static ActionRequest sendTeamCard(int position,
                                             int teamId, int limit, String text) {
        return new BaseAction(ActionType.SendTeamCard)
                .setPosition(position).setParams(new ActionParams(teamId, limit, text));
    }

    public static ActionRequest sendTeamCard(List<SelectionModel.SelectionKey> fixedKeys,
                                             Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> fixedExtras) {
        // Unlike startTeamTalk, this builds a MultiTargetAction, which casts every key to
        // SessionKey. Callers must therefore pass SessionKey instances in both the list and the
        // map.
        return new MultiTargetAction(ActionType.SendTeamCard, fixedKeys, fixedExtras);
    }

    /**
     * The result keeps the runtime class and the payload of request, only retyped and flagged. For
     * example, a MultiUidAction of StartTeamTalk becomes a MultiUidAction of SendTeamCard, not a
     * MultiTargetAction.
     */
    public static ActionRequest asSendTeamCard(ActionRequest request) {
        return request.withType(ActionType.SendTeamCard)
                .markFlagged();
    }

    /**
     * This follows the same rule as asSendTeamCard: same subclass, shared payload, new type,
     * flagged.
     */
    public static ActionRequest asStartTeamTalk(ActionRequest request) {
        return request.withType(ActionType.StartTeamTalk)
                .markFlagged();
    }

    public static ActionRequest createNewTalk(int position,
                                              int limit, int topFlag, String teamName) {
        // The argument order here is limit, topFlag, teamName, whereas other factories pass
        // teamId, limit, text. The same ActionParams getter therefore yields a different field
        // depending on the type.
        return new BaseAction(ActionType.CreateNewTalk)
                .setPosition(position).setParams(new ActionParams(limit, topFlag, teamName));
    }

    public static ActionRequest createNewTalk(List<SelectionModel.SelectionKey> fixedKeys,
                                              Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> fixedExtras) {
        return new MultiUidAction(ActionType.CreateNewTalk, fixedKeys, fixedExtras);
    }

    /**
     * This follows the same rule as asSendTeamCard, with CreateNewTalk as the new type.
     */
    public static ActionRequest asCreateNewTalk(ActionRequest request) {
        return request.withType(ActionType.CreateNewTalk)
                .markFlagged();
    }

    public static ActionRequest pickFriend(int position) {
        return new BaseAction(ActionType.PickFriend)
                .setPosition(position);
    }

    /**
     * PeerAction turns the key into a session key of type C when getSessionKeys is asked.
     */
    public static ActionRequest pickFriend(SelectionModel.SelectionKey key,
                                           SelectionModel.SelectionExtra extra) {
        return new PeerAction(ActionType.PickFriend, key, extra);
    }

    public static ActionRequest atFriend(int position) {
        return new BaseAction(ActionType.AtFriend)
                .setPosition(position);
    }

    /**
     * When transform is non-null it is applied to extra once, at construction, and the result
     * replaces extra.getName() as the stored name.
     */
    public static ActionRequest atFriend(SelectionModel.SelectionKey key,
                                         SelectionModel.SelectionExtra extra,
                                         Function<SelectionModel.SelectionExtra, String> transform) {
        return new PeerAction(ActionType.AtFriend, key, extra, transform);
    }

    public static ActionRequest pickTeam(int position) {
        return new BaseAction(ActionType.PickTeam)
                .setPosition(position);
    }

    /**
     * This builds a position-only BaseAction for any type, without params or key.
     */
    public static ActionRequest forType(ActionType type, int position) {
        return new BaseAction(type)
                .setPosition(position);
    }

    /**
     * The primitive id is wrapped as a UidKey through SelectionKey.of. PersonAction maps it to a
     * session key of type T.
     */
    public static ActionRequest pickTeam(long teamId, SelectionModel.SelectionExtra extra) {
        return new PersonAction(ActionType.PickTeam, SelectionModel.SelectionKey.of(teamId), extra);
    }

    /**
     * The keys become ActionParams' fixed list. SelectionModel reports them as selected and
     * refuses to toggle them.
     */
    public static ActionRequest addTeamMember(int position,
                                              int teamId, int limit, String text,
                                              List<SelectionModel.SelectionKey> keys) {
        return new BaseAction(ActionType.AddTeamMember)
                .setPosition(position).setParams(new ActionParams(teamId, limit, text, keys));
    }

    public static ActionRequest addTeamMember(List<SelectionModel.SelectionKey> fixedKeys,
                                              Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> fixedExtras) {
        return new MultiUidAction(ActionType.AddTeamMember, fixedKeys, fixedExtras);
    }

    public static ActionRequest removeTeamMember(int position,
                                                 int teamId, int limit, String text,
                                                 Long keys) {
        // keys is unboxed into SelectionKey.of(long), so a null Long throws NullPointerException.
        // The key is stored on the BaseAction, not in the params.
        return new BaseAction(ActionType.RemoveTeamMember)
                .setPosition(position).setParams(new ActionParams(teamId, limit, text))
                .setKey(SelectionModel.SelectionKey.of(keys));
    }

    public static ActionRequest removeTeamMember(List<SelectionModel.SelectionKey> fixedKeys,
                                                 Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> fixedExtras) {
        return new MultiUidAction(ActionType.RemoveTeamMember, fixedKeys, fixedExtras);
    }

    public static ActionRequest muteTeamMember(List<SelectionModel.SelectionKey> fixedKeys,
                                               Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> fixedExtras) {
        return new MultiUidAction(ActionType.MuteTeamMember, fixedKeys, fixedExtras);
    }

    /**
     * keys goes through SelectionKey.ofList into UidKeys as the fixed list, and a null list fails
     * inside ofList. No text is passed, so SelectionModel posts no error message when the cap is
     * hit.
     */
    public static ActionRequest muteTeamMember(int position,
                                               int teamId, int limit, Long key, List<Long> keys) {
        return new BaseAction(ActionType.MuteTeamMember)
                .setPosition(position)
                .setParams(new ActionParams(teamId, limit, SelectionModel.SelectionKey.ofList(keys)))
                .setKey(SelectionModel.SelectionKey.of(key));
    }

    public static ActionRequest atTeamMember(List<SelectionModel.SelectionKey> fixedKeys,
                                             Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> fixedExtras,
                                             Function<SelectionModel.SelectionExtra, String> transform) {
        return new MultiUidAction(ActionType.AtTeamMember, fixedKeys, fixedExtras, transform);
    }

    /**
     * The params carry no text, so reaching the cap in SelectionModel fails silently.
     */
    public static ActionRequest atTeamMember(int position,
                                             int teamId, int limit, SelectionModel.SelectionKey key) {
        return new BaseAction(ActionType.AtTeamMember)
                .setPosition(position).setParams(new ActionParams(teamId, limit))
                .setKey(key);
    }

    /**
     * params stays null here. A SelectionModel built from null params runs in single mode, where
     * each select replaces the previous one.
     */
    public static ActionRequest atTeamMember(int position, SelectionModel.SelectionKey key) {
        return new BaseAction(ActionType.AtTeamMember)
                .setPosition(position).setKey(key);
    }

    public static ActionRequest atTeamMember(SelectionModel.SelectionKey key,
                                             SelectionModel.SelectionExtra extra,
                                             Function<SelectionModel.SelectionExtra, String> transform) {
        return new PeerAction(ActionType.AtTeamMember, key, extra, transform);
    }

    /**
     * This is position plus the single key; there are no params.
     */
    public static ActionRequest transferTeam(int position, SelectionModel.SelectionKey key) {
        return new BaseAction(ActionType.TransferTeam)
                .setPosition(position).setKey(key);
    }

    public static ActionRequest transferTeam(SelectionModel.SelectionKey key,
                                             SelectionModel.SelectionExtra extra) {
        return new PeerAction(ActionType.TransferTeam, key, extra);
    }

    /**
     * This has the same shape as addTeamMember: the keys become ActionParams' fixed list.
     */
    public static ActionRequest addBlack(int position,
                                         int teamId, int limit, String text,
                                         List<SelectionModel.SelectionKey> keys) {
        return new BaseAction(ActionType.AddBlack)
                .setPosition(position).setParams(new ActionParams(teamId, limit, text, keys));
    }

    public static ActionRequest addBlack(List<SelectionModel.SelectionKey> fixedKeys,
                                         Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> fixedExtras) {
        return new MultiUidAction(ActionType.AddBlack, fixedKeys, fixedExtras);
    }

    public static ActionRequest forward(int position) {
        return new BaseAction(ActionType.Forward)
                .setPosition(position);
    }

    /**
     * sessionType 1 gives a PeerAction (session type C), 2 gives a PersonAction (type T), and 3
     * gives a SingleTargetAction with no session-key methods.
     */
    public static ActionRequest forwardTo(int sessionType,
                                          SelectionModel.SelectionKey key, SelectionModel.SelectionExtra extra) {
        switch (sessionType) {
            case 1:
                return new PeerAction(ActionType.Forward, key, extra);
            case 2:
                return new PersonAction(ActionType.Forward, key, extra);
            case 3:
                return new SingleTargetAction(ActionType.Forward, key, extra);
        }
        // Any other sessionType returns null, so callers must check the result before using it.
        return null;
    }

    /**
     * This follows the same rule as asSendTeamCard, with Forward as the new type.
     */
    public static ActionRequest asForward(ActionRequest request) {
        return request.withType(ActionType.Forward)
                .markFlagged();
    }

    public static ActionRequest sendCard(int position) {
        return new BaseAction(ActionType.SendCard)
                .setPosition(position);
    }

    public static ActionRequest sendCard(SelectionModel.SelectionKey key,
                                         SelectionModel.SelectionExtra extra) {
        return new PeerAction(ActionType.SendCard, key, extra);
    }

    // 普通的操作过来
    public static class BaseAction extends ActionRequest {
        /**
         * This is stored and handed back through getPosition. ActionRequest itself never reads it.
         */
        private int position;
        private ActionParams params;
        private SelectionModel.SelectionKey key;
        /**
         * No factory fills this; only setIndices does. withType copies the array reference, so
         * copies share the same array.
         */
        private int[] indices;

        public BaseAction(ActionType type) {
            super(type);
        }

        /**
         * Every field is shared by reference, so the params, key and indices array are the same
         * objects in the copy.
         */
        private BaseAction(ActionType type, BaseAction ref) {
            super(type);
            this.position = ref.position;
            this.params = ref.params;
            this.key = ref.key;
            this.indices = ref.indices;
        }

        @Override
        public ActionRequest withType(ActionType type) {
            return new BaseAction(type, this);
        }

        /**
         * All four setters are final, mutate this object and return it for chaining.
         */
        public final BaseAction setPosition(int position) {
            this.position = position;
            return this;
        }

        public final BaseAction setParams(ActionParams params) {
            this.params = params;
            return this;
        }

        public final BaseAction setKey(SelectionModel.SelectionKey key) {
            this.key = key;
            return this;
        }

        public final BaseAction setIndices(int[] indices) {
            this.indices = indices;
            return this;
        }

        public final int getPosition() {
            return position;
        }

        public final ActionParams getParams() {
            return params;
        }

        public final SelectionModel.SelectionKey getKey() {
            return key;
        }

        public final int[] getIndices() {
            return indices;
        }
    }

    /**
     * This is an immutable bundle of two int codes, an optional text and an optional list of fixed
     * keys. What each code means depends on the factory that built it.
     */
    public static final class ActionParams implements Serializable {
        private final int firstCode;
        private final int secondCode;
        private final String text;
        private final List<SelectionModel.SelectionKey> keys;

        /**
         * The missing text and keys default to null. A null keys list makes containsKey false and
         * excludesKey true for every key.
         */
        public ActionParams(int firstCode, int secondCode) {
            //noinspection ConstantConditions
            this(firstCode, secondCode, null, null);
        }

        public ActionParams(int firstCode, int secondCode, String text) {
            //noinspection ConstantConditions
            this(firstCode, secondCode, text, null);
        }

        public ActionParams(int firstCode, int secondCode,
                            List<SelectionModel.SelectionKey> keys) {
            //noinspection ConstantConditions
            this(firstCode, secondCode, null, keys);
        }

        public ActionParams(int firstCode, int secondCode,
                            String text, List<SelectionModel.SelectionKey> keys) {
            this.firstCode = firstCode;
            this.secondCode = secondCode;
            this.text = text;
            // copyKeyList keeps the caller's list itself when it is Serializable, so later changes
            // to that list show through here. Any other list is copied into an ArrayList.
            this.keys = copyKeyList(keys);
        }

        /**
         * This reads the field filled from the second constructor argument. For example,
         * ActionParams(5, 20, "msg") gives getFirstCode() = 20 and getSecondCode() = 5.
         */
        public final int getFirstCode() {
            return secondCode;
        }

        public final String getText() {
            return text;
        }

        public final int getSecondCode() {
            return firstCode;
        }

        /**
         * Matching uses the key's equals, so a UidKey and a SessionKey with the same id do not
         * match.
         */
        public final boolean containsKey(SelectionModel.SelectionKey key) {
            return keys != null && keys.contains(key);
        }

        /**
         * This is the negation of containsKey, including on a null list: with no fixed keys, every
         * key is excluded.
         */
        public final boolean excludesKey(SelectionModel.SelectionKey key) {
            return keys == null || !keys.contains(key);
        }
    }

    /**
     * This holds one target and a name resolved at construction. Unlike PeerAction and
     * PersonAction, it offers no session keys, and its getId returns a primitive long.
     */
    public static final class SingleTargetAction extends ActionRequest {
        private final SelectionModel.SelectionKey key;
        private final SelectionModel.SelectionExtra extra;
        private final String name;

        public SingleTargetAction(ActionType type,
                                  SelectionModel.SelectionKey key, SelectionModel.SelectionExtra extra) {
            //noinspection ConstantConditions
            this(type, key, extra, null);
        }

        public SingleTargetAction(ActionType type,
                                  SelectionModel.SelectionKey key, SelectionModel.SelectionExtra extra,
                                  Function<SelectionModel.SelectionExtra, String> transform) {
            super(type);
            this.key = key;
            this.extra = extra;
            // Without a transform, extra must be non-null, because extra.getName() is called here.
            this.name = transform != null ? transform.apply(extra) : extra.getName();
        }

        private SingleTargetAction(ActionType type, SingleTargetAction ref) {
            super(type);
            this.key = ref.key;
            this.extra = ref.extra;
            this.name = ref.name;
        }

        @Override
        public ActionRequest withType(ActionType type) {
            // The copy shares key and extra and reuses the already-resolved name, so transform is
            // not applied again.
            return new SingleTargetAction(type, this);
        }

        public final long getId() {
            return key.getId();
        }

        public final String getName() {
            return name;
        }
    }

    /**
     * This holds one target whose session keys always carry SessionType.C.
     */
    public static final class PeerAction extends ActionRequest {
        private final SelectionModel.SelectionKey key;
        private final SelectionModel.SelectionExtra extra;
        private final String name;

        public PeerAction(ActionType type,
                          SelectionModel.SelectionKey key, SelectionModel.SelectionExtra extra) {
            //noinspection ConstantConditions
            this(type, key, extra, null);
        }

        public PeerAction(ActionType type,
                          SelectionModel.SelectionKey key, SelectionModel.SelectionExtra extra,
                          Function<SelectionModel.SelectionExtra, String> transform) {
            super(type);
            this.key = key;
            this.extra = extra;
            this.name = transform != null ? transform.apply(extra) : extra.getName();
        }

        private PeerAction(ActionType type, PeerAction ref) {
            super(type);
            this.key = ref.key;
            this.extra = ref.extra;
            this.name = ref.name;
        }

        @Override
        public ActionRequest withType(ActionType type) {
            return new PeerAction(type, this);
        }

        /**
         * This returns a boxed Long, unlike SingleTargetAction's primitive long.
         */
        public final Long getId() {
            return key.getId();
        }

        public final String getName() {
            return name;
        }

        /**
         * Each call returns a new mutable single-element list, so callers may change it without
         * affecting this action.
         */
        public List<SelectionModel.SessionKey> getSessionKeys() {
            List<SelectionModel.SessionKey> keys = new ArrayList<>();
            keys.add(toSessionKey(key));
            return keys;
        }

        /**
         * Each call builds a new one-entry HashMap that pairs the type C session key with the
         * stored extra.
         */
        public Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> getSessionExtras() {
            Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> extras = new HashMap<>();
            extras.put(toSessionKey(key), extra);
            return extras;
        }

        /**
         * This is static so that MultiUidAction can reuse it for every one of its keys.
         */
        private static SelectionModel.SessionKey toSessionKey(SelectionModel.SelectionKey key) {
            return new SelectionModel.SessionKey(key.getId(), SessionType.C);
        }
    }

    /**
     * This mirrors PeerAction exactly, except that its session keys carry SessionType.T.
     */
    public static final class PersonAction extends ActionRequest {
        private final SelectionModel.SelectionKey key;
        private final SelectionModel.SelectionExtra extra;
        private final String name;

        public PersonAction(ActionType type,
                            SelectionModel.SelectionKey key, SelectionModel.SelectionExtra extra) {
            //noinspection ConstantConditions
            this(type, key, extra, null);
        }

        public PersonAction(ActionType type,
                            SelectionModel.SelectionKey key, SelectionModel.SelectionExtra extra,
                            Function<SelectionModel.SelectionExtra, String> transform) {
            super(type);
            this.key = key;
            this.extra = extra;
            this.name = transform != null ? transform.apply(extra) : extra.getName();
        }

        private PersonAction(ActionType type, PersonAction ref) {
            super(type);
            this.key = ref.key;
            this.extra = ref.extra;
            this.name = ref.name;
        }

        @Override
        public ActionRequest withType(ActionType type) {
            return new PersonAction(type, this);
        }

        public final Long getId() {
            return key.getId();
        }

        public final String getName() {
            return name;
        }

        public List<SelectionModel.SessionKey> getSessionKeys() {
            List<SelectionModel.SessionKey> keys = new ArrayList<>();
            keys.add(toSessionKey(key));
            return keys;
        }

        public Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> getSessionExtras() {
            Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> extras = new HashMap<>();
            extras.put(toSessionKey(key), extra);
            return extras;
        }

        /**
         * This is an instance method, unlike PeerAction's static one, so other classes cannot
         * reuse it.
         */
        private SelectionModel.SessionKey toSessionKey(SelectionModel.SelectionKey key) {
            return new SelectionModel.SessionKey(key.getId(), SessionType.T);
        }
    }

    // 多个转发到相应会话，key里面包含了会话类型
    public static final class MultiTargetAction extends ActionRequest {
        /**
         * These hold the caller's SessionKeys, which carry their own session types, rather than
         * deriving a type as PeerAction does.
         */
        private final List<SelectionModel.SessionKey> keys;
        private final Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> extras;

        public MultiTargetAction(ActionType type,
                                 List<SelectionModel.SelectionKey> keys,
                                 Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> extras) {
            super(type);
            // The lambda casts each SelectionKey to SessionKey before copySessionKeys keeps or
            // copies the list, and the map keys are converted the same way below.
            this.keys = copySessionKeys(
                    CollectionUtils.mapNotNull(keys, key -> (SelectionModel.SessionKey) key));
            this.extras = copySessionExtras(
                    CollectionUtils.mapKeys(extras, key -> (SelectionModel.SessionKey) key));
        }


        /**
         * The copy shares the same list and map objects as ref.
         */
        private MultiTargetAction(ActionType type, MultiTargetAction ref) {
            super(type);
            this.keys = ref.keys;
            this.extras = ref.extras;
        }

        /**
         * This returns the stored map itself, which is also shared with any copy made by withType.
         */
        public Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> getExtras() {
            return extras;
        }

        @Override
        public ActionRequest withType(ActionType type) {
            return new MultiTargetAction(type, this);
        }

        public List<SelectionModel.SessionKey> getKeys() {
            return keys;
        }
    }

    /**
     * This holds several plain uid targets. Session keys are derived on demand, always with type
     * C.
     */
    public static final class MultiUidAction extends ActionRequest {
        private final List<SelectionModel.SelectionKey> keys;
        private final Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> extras;
        private final Map<Long, String> names;

        public MultiUidAction(ActionType type,
                              List<SelectionModel.SelectionKey> keys,
                              Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> extras,
                              Function<SelectionModel.SelectionExtra, String> transform) {
            super(type);
            this.keys = copyKeyList(keys);
            this.extras = copyExtras(extras);
            // names maps each id to a display name. For example, {UidKey(7) → extra named "Ann"}
            // with no transform gives {7L → "Ann"}, while a transform replaces getName for every
            // entry.
            this.names = CollectionUtils.mapKeys(
                    CollectionUtils.mapValues(extras,
                            transform != null ? transform : SelectionModel.SelectionExtra::getName),
                    SelectionModel.SelectionKey::getId);
        }

        public MultiUidAction(ActionType type,
                              List<SelectionModel.SelectionKey> keys,
                              Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> extras) {
            //noinspection ConstantConditions
            this(type, keys, extras, null);
        }

        /**
         * The keys, extras and names are all shared with ref, not copied.
         */
        private MultiUidAction(ActionType type, MultiUidAction ref) {
            super(type);
            this.keys = ref.keys;
            this.extras = ref.extras;
            this.names = ref.names;
        }

        @Override
        public ActionRequest withType(ActionType type) {
            return new MultiUidAction(type, this);
        }

        /**
         * The ids are returned in the same order as the stored keys.
         */
        public final List<Long> getIds() {
            return CollectionUtils.mapNotNull(keys, SelectionModel.SelectionKey::getId);
        }

        /**
         * Each key passes through PeerAction.toSessionKey, so every resulting SessionKey has type
         * C whatever the original key was.
         */
        public List<SelectionModel.SessionKey> getSessionKeys() {
            return CollectionUtils.mapNotNull(keys, MultiUidAction::toPeerKey);
        }

        private static SelectionModel.SessionKey toPeerKey(SelectionModel.SelectionKey key) {
            return PeerAction.toSessionKey(key);
        }

        /**
         * This uses the same type C conversion as getSessionKeys, applied to the extras map's
         * keys.
         */
        public Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> getSessionExtras() {
            return CollectionUtils.mapKeys(extras, MultiUidAction::toPeerKeyForMap);
        }

        private static SelectionModel.SessionKey toPeerKeyForMap(SelectionModel.SelectionKey key) {
            return PeerAction.toSessionKey(key);
        }

        public final Map<Long, String> getNames() {
            return names;
        }
    }

    private static List<Long> toIdList(List<SelectionModel.SelectionKey> keys) {
        List<Long> ret = new ArrayList<>(keys.size());
        for (SelectionModel.SelectionKey key : keys) {
            ret.add(key.getId());
        }
        return ret;
    }

    private static Map<Long, String> toIdStringMap(Map<SelectionModel.SelectionKey, String> keyStrings) {
        Map<Long, String> ret = new HashMap<>();
        for (Map.Entry<SelectionModel.SelectionKey, String> entry : keyStrings.entrySet()) {
            ret.put(entry.getKey().getId(), entry.getValue());
        }
        return ret;
    }

    private static List<SelectionModel.SelectionKey> copyKeys(List<SelectionModel.SelectionKey> keys) {
        if (keys == null) return null;
        if (keys instanceof Serializable) {
            return keys;
        }
        ArrayList<SelectionModel.SelectionKey> ret = new ArrayList<>();
        ret.addAll(keys);
        return ret;
    }

    /**
     * A Serializable map is kept by reference; any other map is copied into a HashMap. null passes
     * through unchanged.
     */
    private static Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> copyExtras(
            Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> keys) {
        if (keys == null) return null;
        if (keys instanceof Serializable) {
            return keys;
        }
        Map<SelectionModel.SelectionKey, SelectionModel.SelectionExtra> ret = new HashMap<>();
        ret.putAll(keys);
        return ret;
    }

    /**
     * The rule is the same as copyKeyList, applied to SessionKey lists that come from
     * MultiTargetAction's cast.
     */
    private static List<SelectionModel.SessionKey> copySessionKeys(List<SelectionModel.SessionKey> keys) {
        if (keys == null) return null;
        if (keys instanceof Serializable) {
            return keys;
        }
        ArrayList<SelectionModel.SessionKey> ret = new ArrayList<>();
        ret.addAll(keys);
        return ret;
    }

    /**
     * The rule is the same as copyExtras, for SessionKey-keyed maps.
     */
    private static Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> copySessionExtras(
            Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> keys) {
        if (keys == null) return null;
        if (keys instanceof Serializable) {
            return keys;
        }
        Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> ret = new HashMap<>();
        ret.putAll(keys);
        return ret;
    }

    /**
     * null stays null, and a Serializable list is returned as is. Any other list is copied into an
     * ArrayList so that the holding object can still be serialized.
     */
    private static List<SelectionModel.SelectionKey> copyKeyList(List<SelectionModel.SelectionKey> keys) {
        if (keys == null) return null;
        if (keys instanceof Serializable) {
            return keys;
        }
        ArrayList<SelectionModel.SelectionKey> ret = new ArrayList<>();
        ret.addAll(keys);
        return ret;
    }

    private static Map<SelectionModel.SelectionKey, String> copyKeyStrings(
            Map<SelectionModel.SelectionKey, String> values) {
        if (values == null) return null;
        if (values instanceof Serializable) {
            return values;
        }
        Map<SelectionModel.SelectionKey, String> ret = new HashMap<>();
        ret.putAll(values);
        return ret;
    }
}
