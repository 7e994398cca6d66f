/*
 * A TextWatcher that tracks @-mentions as character ranges per member uid. A typed "@" opens the
 * member picker for teamId, and the result is written into the text through the bound
 * InputPanelListener. Every later change shifts ranges that lie after it and drops any range it
 * touches. A one-character backspace into a range also queues removal of the rest, done in
 * afterTextChanged. bindInputPanel must be called before a pick result or such a backspace
 * arrives, since both write through input.
 */
package com.cynolio.msg.secret;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

import com.cynolio.activity.PickBizActivity;
import com.cynolio.msg.listener.InputPanelListener;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.picker.PickerIntents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊输入框里的 @ 成员。输入 "@" 时打开群成员选择，选中后在 "@" 后插入 "名字 "；
 * 之后跟着输入框的改动移动每段 "@名字" 的位置，改到某段内部时该段作废，退格删到某段时整段删掉。
 * 发送时 MessageFragment 取出被 @ 的成员和位置。
 */
public class SecretChatSession implements TextWatcher {

    /**
     * Only results with this request code are handled, so the hosting fragment has to forward its
     * onActivityResult here.
     */
    static final int REQUEST_AT_MEMBER = 16;

    private final Fragment fragment;
    private final long teamId;
    private InputPanelListener input;
    /**
     * Keyed by uid. A present uid always has at least one range, because onTextChanged removes
     * entries whose last range is gone.
     */
    private final Map<Long, SecretMessageInfo> infos = new LinkedHashMap<>();
    /**
     * 刚输入的 "@" 的位置，选择成员回来后在它后面插入名字。
     */
    private int atPosition = -1;
    /**
     * True while insertMember writes text, so that onTextChanged, if called for those writes,
     * neither opens the picker for an inserted "@" nor queues a deletion.
     */
    private boolean inserting;
    /**
     * -1 means no deletion is pending.
     */
    private int pendingDeleteStart = -1;
    private int pendingDeleteLength;

    public SecretChatSession(Fragment fragment, long teamId) {
        this.fragment = fragment;
        this.teamId = teamId;
    }

    public void bindInputPanel(InputPanelListener input) {
        this.input = input;
    }

    /**
     * 被 @ 的成员，按在文本中出现的先后。
     */
    public List<Long> getMessageIds() {
        List<Long> ids = new ArrayList<>(infos.keySet());
        // Sorted by the start of each member's first recorded range; ranges.get(0) relies on the
        // non-empty rule of infos.
        Collections.sort(ids, (a, b) -> Integer.compare(infos.get(a).ranges.get(0).start, infos.get(b).ranges.get(0).start));
        return ids;
    }

    public SecretMessageInfo getMessageInfo(long uid) {
        return infos.get(uid);
    }

    public void reset() {
        infos.clear();
        atPosition = -1;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AT_MEMBER) {
            return;
        }
        int at = atPosition;
        // Cleared first, so a cancelled pick leaves no stale position. at < 0 means no typed "@"
        // was waiting.
        atPosition = -1;
        if (resultCode != Activity.RESULT_OK || at < 0) {
            return;
        }
        ActionRequest result = PickerIntents.getBiz(data);
        if (result instanceof ActionRequest.PeerAction) {
            ActionRequest.PeerAction peer = (ActionRequest.PeerAction) result;
            insertMember(at, peer.getId(), peer.getName(), false);
        } else if (result instanceof ActionRequest.MultiUidAction) {
            ActionRequest.MultiUidAction multi = (ActionRequest.MultiUidAction) result;
            boolean addAt = false;
            for (Long uid : multi.getIds()) {
                // The first member reuses the typed "@" and each later one gets its own. For
                // example, "@" at 5 with Ann then Bo gives "@Ann" as range 5..9, then an "@" at 10
                // and "@Bo" as range 10..13.
                at = insertMember(at, uid, multi.getNames().get(uid), addAt);
                addAt = true;
            }
        }
    }

    /**
     * 在 at 处的 "@" 后插入 "名字 "，返回其后的位置。addAt 时先在 at 处补一个 "@"（第二位及以后的成员）。
     */
    private int insertMember(int at, long uid, String name, boolean addAt) {
        // A null name inserts only the space.
        String text = (name != null ? name : "") + " ";
        inserting = true;
        if (addAt) {
            input.insertText("@", at, at + 1);
        }
        input.insertText(text, at + 1, at + 1 + text.length());
        inserting = false;
        SecretMessageInfo info = infos.get(uid);
        if (info == null) {
            info = new SecretMessageInfo(name);
            infos.put(uid, info);
        }
        // "@名字" 不含末尾空格
        int end = at + text.length();
        info.ranges.add(new SecretMessageInfo.Range(at, end));
        // The returned position lies just after the trailing space: 9 + 1 = 10 in the Ann example.
        return end + 1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // delta is the net length change. For example, replacing 2 characters with 5 shifts later
        // ranges by 3.
        int delta = count - before;
        Iterator<Map.Entry<Long, SecretMessageInfo>> entries = infos.entrySet().iterator();
        while (entries.hasNext()) {
            SecretMessageInfo info = entries.next().getValue();
            Iterator<SecretMessageInfo.Range> ranges = info.ranges.iterator();
            while (ranges.hasNext()) {
                SecretMessageInfo.Range range = ranges.next();
                // A change ending at or before range.start shifts the range. Typing one character
                // at 2 moves range 5..9 to 6..10. A change that starts inside the range (start <
                // end) drops it. A change at or after range.end leaves it as it is, so typing
                // right after "@Ann" keeps the mention.
                if (range.start >= start + before) {
                    // 改动在这段之前
                    range.start += delta;
                    range.end += delta;
                } else if (start < range.end) {
                    // 改动碰到了这段
                    ranges.remove();
                    // A backspace on the "n" at 8 of range 5..9 gives start 8, before 1, count 0.
                    // The range is dropped and a deletion is queued with start 5 and the range's
                    // old length 4.
                    if (before == 1 && count == 0 && !inserting) {
                        // 退格删掉一个字，剩下的整段也删掉
                        pendingDeleteStart = range.start;
                        pendingDeleteLength = range.end - range.start;
                    }
                }
            }
            if (info.ranges.isEmpty()) {
                entries.remove();
            }
        }
        // The picker opens only for a single typed "@", not for pasted text or for this class's
        // own inserts; atPosition remembers where the "@" was typed.
        if (!inserting && before == 0 && count == 1 && s.charAt(start) == '@') {
            atPosition = start;
            ActionRequest request = ActionRequest.atTeamMember(0, 1, 500, SelectionModel.SelectionKey.of(teamId));
            fragment.startActivityForResult(PickerIntents.bizIntent(request)
                    .setClass(fragment.getActivity(), PickBizActivity.class), REQUEST_AT_MEMBER);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The deletion is done here because a TextWatcher must not change the text in
        // onTextChanged. The pending start is reset before deleteText, so the change that
        // deleteText causes does not repeat the deletion.
        if (pendingDeleteStart >= 0) {
            int start = pendingDeleteStart;
            pendingDeleteStart = -1;
            input.deleteText(start, pendingDeleteLength);
        }
    }
}
