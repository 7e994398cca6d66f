/*
 * Root of the pick fragments. It reads the pick request from the arguments in onCreate, gets
 * ForwardViewModel as pickService in onViewCreated, and turns three LiveData channels (search
 * keyword, clear event and action id) into overridable hooks. Subclasses push into those channels
 * through the getters and override onSearchTextChanged, onClearEvent and onActionEvent, which do
 * nothing here. Because pickService is set only in onViewCreated, the helpers that use it work
 * only after that point. The request travels through the fragment arguments as a Serializable
 * under one fixed key.
 */
package com.cynolio.pick.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.ActionRequest.ActionType;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.viewmodel.ForwardViewModel;

import java.io.Serializable;

public class PickBaseFragment extends TitleBarFragment {

    protected ForwardViewModel pickService;

    private final MutableLiveData<String> searchKeyword = new MutableLiveData<>();
    private final MutableLiveData<Void> clearEvent = new MutableLiveData<>();
    private final MutableLiveData<Integer> actionEvent = new MutableLiveData<>();
    protected ActionRequest pickBiz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickBiz = getArgumentBiz();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pickService = getActivityViewModel(ForwardViewModel.class);

        //listen on search content
        searchKeyword.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String text) {
                onTextChanged(text);
            }

            public void onTextChanged(@Nullable String text) {
                PickBaseFragment.this.onSearchTextChanged(text, false);
            }
        });

        // The debounced copy calls the same hook again with selfTriggered true, so subclasses see
        // each settled keyword twice and must cope with repeated work.
        LiveDataHelper.<String>debounce(searchKeyword).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String text) {
                onTextChanged(text);
            }

            public void onTextChanged(@Nullable String text) {
                PickBaseFragment.this.onSearchTextChanged(text, true);
            }
        });

        //listen on clear event
        clearEvent.observe(getViewLifecycleOwner(), new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                handleClear(aVoid);
            }

            public void handleClear(@Nullable Void aVoid) {
                PickBaseFragment.this.onClearEvent();
            }
        });

        //listen on action event
        actionEvent.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                handleAction(integer);
            }

            public void handleAction(Integer action) {
                PickBaseFragment.this.onActionEvent(action);
            }
        });
    }

    /**
     * selfTriggered is false for the immediate call and for forceUpdate, and true for the
     * debounced call.
     */
    protected void onSearchTextChanged(String text, boolean selfTriggered) {

    }

    protected void onClearEvent() {

    }

    protected void onActionEvent(int id) {

    }

    //get search keyword
    protected final MutableLiveData<String> getSearchKeyword() {
        return searchKeyword;
    }

    protected final String getKeyword() {
        return searchKeyword.getValue();
    }

    //get clear event
    protected final MutableLiveData<Void> getClearEvent() {
        return clearEvent;
    }

    //get custom action event
    protected final MutableLiveData<Integer> getActionEvent() {
        return actionEvent;
    }

    //get pick session data
    protected final SelectionModel getSessionData() {
        return pickService.getContent();
    }

    //create empty selection data that refreshes this fragment on change
    protected final SelectionModel createEmptyData() {
        SelectionModel data = new SelectionModel(null);
        data.getSingleChanges().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                forceUpdate();
            }
        });
        return data;
    }

    // runs the current search again, so the list shows the new pick states
    protected void forceUpdate() {
        // Passes the raw keyword, which is null before any text has been set.
        onSearchTextChanged(getKeyword(), false);
    }

    protected final void sendPickActionWithId(ActionType action, int result) {
        // Builds a new request from the type and result id instead of reusing pickBiz.
        ActionRequest req = ActionRequest.forType(action, result);
        pickService.postResult(req);
    }

    protected final void sendPickAction(ActionType action) {
        // pickBiz is null when the arguments hold no request, so this needs a request given at
        // creation.
        ActionRequest req = pickBiz.withType(action);
        pickService.postResult(req);
    }

    protected final ActionRequest getCurrentBiz() {
        // Comes from pickService, not from pickBiz.
        return pickService.getPendingAction();
    }

    protected final Intent buildIntent(Intent intent) {
        return PickerIntents.putInitialBiz(intent, pickService.getCurrentTarget());
    }

    private static final String EXTRA_PICK_BIZ_KEY = "EXTRA_PICK_BIZ";

    protected static void putBizToArgs(Bundle arg, ActionRequest biz) {
        arg.putSerializable(EXTRA_PICK_BIZ_KEY, biz);
    }

    protected static @Nullable
    ActionRequest getBizFromArgs(Bundle bundle) {
        Serializable obj = bundle.getSerializable(EXTRA_PICK_BIZ_KEY);
        // Anything stored under the key that is not an ActionRequest also yields null. bundle
        // itself must not be null, and getArgumentBiz passes getArguments() straight in.
        if (obj == null || !(obj instanceof ActionRequest)) {
            return null;
        } else {
            return (ActionRequest) obj;
        }
    }

    protected final ActionRequest getArgumentBiz() {
        return getBizFromArgs(getArguments());
    }


    protected final Long getTeamId() {
        // The team id comes from the request's key; the result is null when the request is missing
        // or is not a BaseAction.
        return (pickBiz != null && pickBiz instanceof ActionRequest.BaseAction)
                ? ((ActionRequest.BaseAction) pickBiz).getKey().getId() : null;
    }

    protected final int getBizTitleRes() {
        // getPosition is used as a string resource id. Zero means no title, and callers check for
        // it.
        return (pickBiz != null && pickBiz instanceof ActionRequest.BaseAction) ?
                ((ActionRequest.BaseAction) pickBiz).getPosition() : 0;
    }
}
