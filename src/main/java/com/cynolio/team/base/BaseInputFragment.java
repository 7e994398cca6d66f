/*
 * Base fragment for text-input screens that turns a shared text LiveData into onTextChanged
 * callbacks and a type LiveData into onTypeChanged callbacks for subclasses. The type is read from
 * the fragment arguments in onCreate. The two view models are fetched in onViewCreated, so
 * createAdapter and searchFriends need both steps to have run. Text values reach onTextChanged
 * directly with filtered false, and again through the stream from LiveDataHelper.debounce with
 * filtered true. putArgs writes the arguments under the same keys the three getters read back.
 */
package com.cynolio.team.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.adapter.SearchResultAdapter;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.service.sync.SyncRequest;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.MergedDataViewModel;

public class BaseInputFragment extends BaseFragment {

    /**
     * Passed unchanged to every SearchResultAdapter that createAdapter builds.
     */
    private static final int PREVIEW_LIMIT = 3;

    /**
     * Subclasses write to this through getTextLive. Its current value is also read when the type
     * changes, so onTypeChanged gets the latest text.
     */
    private final MutableLiveData<String> textLive = new MutableLiveData<>();
    /**
     * Shared with the adapter from createAdapter. Values set on it reach onTypeChanged together
     * with the current text.
     */
    private final MutableLiveData<Integer> typeLive = new MutableLiveData<>();

    protected ContactViewModel userService;
    protected MergedDataViewModel friendService;
    protected int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached once at creation. Later changes to the arguments do not update it, and
        // createAdapter and searchFriends use this cached value.
        this.type = getType();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned here rather than in onCreate, so createAdapter and searchFriends must not be
        // called before the view exists.
        friendService = getActivityViewModel(MergedDataViewModel.class);
        userService = getActivityViewModel(ContactViewModel.class);

        // Observing with the view lifecycle owner stops callbacks when the view is destroyed. It
        // also avoids piling up observers when the view is recreated.
        textLive.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                notifyTextChanged(s);
            }

            public void notifyTextChanged(@Nullable String s) {
                onTextChanged(s, false);
            }
        });

        // A second stream derived from textLive. Its values reach onTextChanged with filtered set
        // to true, so subclasses can tell these from the raw edits.
        LiveData<String> filteredText = LiveDataHelper.debounce(textLive);

        filteredText.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                notifyDebouncedText(s);
            }

            public void notifyDebouncedText(@Nullable String s) {
                onTextChanged(s, true);
            }
        });

        typeLive.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                notifyTypeChanged(integer);
            }

            public void notifyTypeChanged(Integer o) {
                // Values posted to typeLive must be non-null, because the Integer is unboxed into
                // onTypeChanged's int parameter. The text may be null if nothing has been set yet.
                onTypeChanged(o, textLive.getValue());
            }
        });
    }

    protected final MutableLiveData<String> getTextLive() {
        return textLive;
    }

    protected final SearchResultAdapter createAdapter() {
        return new SearchResultAdapter(getContext(), userService,
                type, PREVIEW_LIMIT, typeLive);
    }

    protected final LiveData<SyncRequest> searchFriends(String query) {
        // Needs onViewCreated to have run, since friendService is assigned there. Uses the type
        // cached in onCreate.
        return friendService.query(type, 4, query);
    }

    protected void onTypeChanged(int type, String text) {

    }

    protected void onTextChanged(String text, boolean filtered) {

    }

    /**
     * The keys must match those read by getType, getText and isAutoFocusDisabled.
     */
    protected static void putArgs(Bundle bundle, int type, String text, boolean disableAutoFocus) {
        bundle.putInt("type", type);
        bundle.putString("text", text);
        bundle.putBoolean("disableAutoFocus", disableAutoFocus);
    }

    protected final int getType() {
        Bundle bundle = getArguments();
        // Returns 0 both when there are no arguments and when the type key is absent. For example,
        // a fragment created without putArgs gets type 0.
        return bundle != null ? bundle.getInt("type", 0) : 0;
    }

    protected final String getText() {
        Bundle bundle = getArguments();
        // Null when there are no arguments or no text key.
        return bundle != null ? bundle.getString("text") : null;
    }

    protected final boolean isAutoFocusDisabled() {
        Bundle bundle = getArguments();
        // False when the arguments or the key are absent.
        return bundle != null && bundle.getBoolean("disableAutoFocus");
    }


}
