/*
 * Runs SecretChatSession as a TextWatcher on a bare EditText, with a headless fragment to start
 * the picker from. Typing "@" starts PickBizActivity for a member, and the test answers through
 * onActivityResult as the picker would. The session edits the text only through the bound
 * InputPanelListener, whose insertText and deleteText write into the same EditText, so that
 * listener must be bound before the watcher is added. The test then checks that a mention's stored
 * range moves with text typed before it.
 */
package com.cynolio.msg.secret;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cynolio.activity.PickBizActivity;
import com.cynolio.msg.listener.InputPanelListener;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.picker.PickerIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * T4: "@" in a team chat's input picks a member, and the mention's place in the text is kept for
 * sending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MentionInputTest {

    @Test
    public void typedAtPicksAMemberAndTheMentionFollowsTheEdits() {
        // commitNow attaches the fragment at once, so it can start an activity for result as soon
        // as "@" is typed.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "chat").commitNow();
        EditText input = new EditText(activity);
        SecretChatSession mentions = new SecretChatSession(fragment, 300);
        mentions.bindInputPanel(new InputPanelListener() {
            @Override
            public void insertText(String text, int startEdit, int endEdit) {
                // Inserts at startEdit; endEdit is not used by this listener.
                input.getText().insert(startEdit, text);
            }

            @Override
            public void deleteText(int startDelete, int length) {
                input.getText().replace(startDelete, startDelete + length - 1, "");
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onResume() {
            }
        });
        // The watcher is added only after the listener is bound, so the edits it asks for already
        // have somewhere to go.
        input.addTextChangedListener(mentions);

        input.getText().append("hi ");
        // Appending "@" on its own is what starts the picker, checked by the next activity started
        // for a result.
        input.getText().append("@");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickBizActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(ActionRequest.ActionType.AtTeamMember, PickerIntents.getBiz(pick).getType());
        // The picked member has key 5 and display name "Bob".
        ActionRequest bob = new ActionRequest.PeerAction(ActionRequest.ActionType.AtTeamMember,
                SelectionModel.SelectionKey.of(5), new SelectionModel.SelectionExtra(null, "Bob"));
        mentions.onActivityResult(SecretChatSession.REQUEST_AT_MEMBER, Activity.RESULT_OK, PickerIntents.bizIntent(bob));
        // The mention is written after the "@" with a trailing space, so "@Bob" takes indices 3 to
        // 7 of "hi @Bob ".
        assertEquals("hi @Bob ", input.getText().toString());

        // Three characters at the front shift the mention from 3–7 to 6–10; the substring check
        // below proves the range moved with them.
        input.getText().insert(0, "oh ");
        assertEquals(List.of(5L), mentions.getMessageIds());
        SecretMessageInfo info = mentions.getMessageInfo(5);
        assertEquals("Bob", info.content);
        assertEquals("@Bob", input.getText().toString().substring(info.ranges.get(0).start, info.ranges.get(0).end));

        // a backspace into the mention removes all of it
        input.getText().delete(9, 10);
        // Deleting index 9 (the final "b") leaves "oh hi @Bo "; the session then removes "@Bo" as
        // well, leaving two spaces and no mention ids.
        assertEquals("oh hi  ", input.getText().toString());
        assertEquals(List.of(), mentions.getMessageIds());
    }
}
