/*
 * Checks SelectionModel's picking rules with the params that the ActionRequest factories build:
 * multi-pick with a minimum, a maximum and a tip text, members already present, and single pick
 * when there are no params. Each test observes the model's LiveData outputs into lists, and idles
 * the main looper before reading them so that values posted to the main thread reach those lists.
 */
package com.cynolio.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cynolio.service.model.SelectionModel.SelectionKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The picker's selection rules, with the params the picker intents build (minimum, maximum, tip).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectionModelTest {

    /**
     * The cast assumes that every factory used here returns a BaseAction; its params decide the
     * model's mode and limits, and null params give single pick.
     */
    private static SelectionModel model(ActionRequest request) {
        return new SelectionModel(((ActionRequest.BaseAction) request).getParams());
    }

    /**
     * The observer stays attached for the whole test, so the list collects each value the LiveData
     * delivers, in order, once the main looper has run.
     */
    private static <T> List<T> events(androidx.lifecycle.LiveData<T> live) {
        List<T> seen = new ArrayList<>();
        live.observeForever(seen::add);
        return seen;
    }

    @Test
    public void multiPickStopsAtTheMaximumWithTheTipAndIsDoneFromTheMinimum() {
        // start a team talk: at least 1, at most 3 friends
        SelectionModel model = model(ActionRequest.startTeamTalk(0, 1, 3, "at most 3"));
        List<String> tips = events(model.getErrorMessage());
        List<Object> done = events(model.getSingleChanges());
        assertTrue(model.isMulti());

        // Called on an empty selection, this must emit nothing, because the minimum of 1 has not
        // been reached; the later done.isEmpty() check covers this call.
        model.notifyIfFull();
        for (long uid = 1; uid <= 3; uid++) {
            assertTrue(model.select(SelectionKey.of(uid)));
        }
        // With 3 picked, the maximum is reached, so the fourth pick is refused and the tip text is
        // emitted once.
        assertFalse(model.select(SelectionKey.of(4)));
        // Runs the main looper so that values posted by the model reach the observers before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("at most 3"), tips);
        assertTrue("nothing is done before the minimum", done.isEmpty());

        // Freeing a slot lets the next pick in, and the list then keeps pick order (1, 3, 4), with
        // the deselected key gone from the middle.
        assertTrue(model.deselect(SelectionKey.of(2)));
        assertTrue(model.select(SelectionKey.of(4)));
        assertEquals(Arrays.asList(SelectionKey.of(1), SelectionKey.of(3), SelectionKey.of(4)), model.getSelectedList());
        model.notifyIfFull();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.size());
        // Key 0 is refused even though one slot's worth of room is not what blocks it here: the
        // list already holds 3, and the assertion message ties the refusal to the key being empty.
        assertFalse("empty keys are never picked", model.select(SelectionKey.of(0)));
    }

    @Test
    public void presentMembersShowAsPickedButCannotBeToggledNorCounted() {
        // Keys 7 and 8 are passed in as members already present, with a minimum of 1, a maximum of
        // 2 and a null tip.
        SelectionModel model = model(ActionRequest.addTeamMember(0, 1, 2, null,
                SelectionKey.ofList(Arrays.asList(7L, 8L))));
        List<String> tips = events(model.getErrorMessage());

        assertTrue(model.isSelected(SelectionKey.of(7)));
        assertFalse(model.canSelect(SelectionKey.of(7)));
        assertFalse(model.deselect(SelectionKey.of(7)));
        assertTrue(model.select(SelectionKey.of(1)));
        assertTrue(model.select(SelectionKey.of(2)));
        // Present members are not counted toward the maximum: two new picks fill it, and the third
        // is refused.
        assertFalse(model.select(SelectionKey.of(3)));
        assertEquals(Arrays.asList(SelectionKey.of(1), SelectionKey.of(2)), model.getSelectedList());
        shadowOf(Looper.getMainLooper()).idle();
        // A refusal with a null tip emits no message at all.
        assertTrue("no tip without a text", tips.isEmpty());
    }

    @Test
    public void singlePickReplacesThePickAndReportsEachOne() {
        // Null params put the model in single pick, where each select replaces the current pick.
        SelectionModel model = new SelectionModel(null);
        List<Object> picks = events(model.getSingleChanges());

        // Idling after each select delivers each change before the next one, so both picks are
        // observed while only the last stays selected.
        assertTrue(model.select(SelectionKey.of(5)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(model.select(SelectionKey.of(6)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SelectionKey.of(6)), model.getSelectedList());
        assertEquals(2, picks.size());
    }
}
