/*
 * Shows the phone's address book as a letter-indexed list once READ_CONTACTS is granted.
 * onViewCreated finds the views, builds the title bar, letter index and adapter, and only then
 * asks for the permission. A grant reveals the content and calls loadDefault. A refusal shows the
 * permission view, whose setup button opens the system settings and finishes the activity. Loaded
 * sections return through onResult, which hides the loading view and fills the adapter. Row taps
 * go to the listener built by createItemListener.
 */
package com.cynolio.ui.contacts.book;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.BusinessCardActivity;
import com.cynolio.adapter.AddressBookAdapter;
import com.cynolio.base.permission.PermissionUtil;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.widget.LetterIndexView;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.inputfilter.ContactIntents;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.model.ContactSection;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.model.SearchCandidate;
import com.cynolio.service.viewmodel.FriendViewModel;
import com.cynolio.team.base.BaseSearchFragment;

public class AddressBookFragment extends BaseSearchFragment {
    private static final int CONTACTS_PERMISSION_REQUEST = 0x1234;
    private static final int LETTER_OFFSET = DensityUtils.dp2px(10.0F);

    public View contentView;
    public View permissionView;
    public View emptyView;
    public View loadingView;
    public RecyclerView recyclerView;
    public LetterIndexView letterIndexView;
    public TextView hitLetterView;


    /**
     * Kept as a field because onQueryChanged scrolls it long after initList returns.
     */
    private LinearLayoutManager layoutManager;
    private AddressBookAdapter adapter;

    private String lastLetter = "";

    public static AddressBookFragment newInstance(boolean friendAssociated) {
        AddressBookFragment fragment = new AddressBookFragment();
        fragment.setFriendAssociated(friendAssociated);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addr_books, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        // initList runs before the permission request so the adapter exists before any load can
        // reach onResult.
        initList();
        requestContactsPermission();
    }

    private void requestContactsPermission() {
        // The answer arrives as LiveData observed by this fragment, so onPermissionResult runs on
        // the main thread.
        requestPermission(CONTACTS_PERMISSION_REQUEST,Manifest.permission.READ_CONTACTS)
                .observe(this,this::onPermissionResult);
    }

    private void onPermissionResult(Boolean result) {
        // On a grant the loading view stays visible until onResult hides it. On a refusal no load
        // starts, so it is hidden here.
        if (result) {
            contentView.setVisibility(View.VISIBLE);
            loadDefault();
        } else {
            permissionView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        contentView = getView().findViewById(R.id.content);
        permissionView = getView().findViewById(R.id.permission);
        emptyView = getView().findViewById(R.id.empty);
        loadingView = getView().findViewById(R.id.loading);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        letterIndexView = (LetterIndexView) getView().findViewById(R.id.liv_index);
        hitLetterView = (TextView) findViewById2(R.id.hit_letter);
        getView().findViewById(R.id.setup).setOnClickListener(this::onSetupClick);
    }

    private void onSetupClick(View view) {
        PermissionUtil.openPermissionSettings(getContext());
        // The activity is finished right after the settings screen is opened, so this refusal view
        // is not shown again on return.
        finishActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResult(ContactSection result, boolean keyword) {
        loadingView.setVisibility(View.GONE);
        adapter.submitResult(result);
        if (!keyword) {
            // INVISIBLE rather than GONE keeps the empty view's space in the layout.
            emptyView.setVisibility(adapter.isEmpty2() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void initList() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.fragment_addr_books_title);
        initTitleBarFromId(R.id.tool_bar, options);
        initLetterIndex();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the base class's query LiveData and the FriendViewModel, and row taps
        // go to the listener from createItemListener.
        adapter = new AddressBookAdapter(getContext(), this,
                getViewModel(FriendViewModel.class),getQueryLive(), createItemListener());
        recyclerView.setAdapter(adapter);
    }

    private void initLetterIndex() {
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                hitLetterView.setVisibility(View.VISIBLE);
                hitLetterView.setText(s);
                // The bubble updates on every callback; repeated letters are filtered only inside
                // onQueryChanged.
                onQueryChanged(s);
            }

            @Override
            public void onTouchReleased() {
                hitLetterView.setVisibility(View.INVISIBLE);
                lastLetter = "";
            }
        });
        letterIndexView.setLetters(R.array.letters_fun_at_abc);
    }

    /**
     * lastLetter starts empty, so the first touch always scrolls. It is reset on release, so
     * touching the same letter again in a later gesture scrolls again. A letter with no section is
     * still recorded.
     */
    private void onQueryChanged(String s) {
        // Skip when the same letter is touched again
        if (lastLetter.equals(s)) {
            return;
        }
        lastLetter = s;
        // This fixed entry jumps to the first row with no offset instead of looking up a section.
        if (s.equals("\u2191")) {
            layoutManager.scrollToPositionWithOffset(0, 0);
            return;
        }
        // -1 means no section exists for the letter, so the list stays where it is.
        final int position = adapter.findPosition(s);
        if (position == -1) return;
        layoutManager.scrollToPositionWithOffset(position, -LETTER_OFFSET);
    }

    private OnItemClickListener createItemListener() {
        return new EmptyItemListener() {
            @Override
            public void onItemClick(View v, int position, Object item) {
                // Any item that is not a SearchCandidate is ignored, so only candidate rows react
                // to a tap.
                if (!(item instanceof SearchCandidate)) return;
                SearchCandidate candidate = (SearchCandidate) item;
                AddressBook addressBook = candidate.getAddressBook();
                // Entries with a user id open that user's card, with 0 when there is no address
                // book. Other entries send an SMS invite to the address-book mobile, with the
                // user's name formatted into the text.
                if (candidate.hasUserId()) {
                    long userId = addressBook != null ? addressBook.getUserId() : 0L;
                    BusinessCardActivity.start(getActivity(), userId);
                } else {
                    String mobile = (addressBook != null) ? addressBook.getMobile() : null;
                    ContactIntents.sendSms(getActivity(), mobile, String.format("\u597d\u53cb%s\u9080\u8bf7\u60a8\u52a0\u5165Trust\u804a\u5929,download.example", getSearchViewModel().getUserName()));
                }

            }
        };
    }

}
