/*
 * Hosts the main tabbed screen and runs several app-wide checks tied to it. onActivityCreated
 * wires the pager, fetches the view models, registers an app lifecycle listener and passes the
 * database open state to onConnectionChanged. When that state is 2, the fragment checks the
 * password lock, starts observing badge counts for the contact and message tabs, and reports
 * whether any floating entries exist. Going to the background records the lock time, and coming
 * back starts ConfirmPwdActivity once PASSWORD_TIMEOUT_MS has passed. onDestroy removes the
 * listener and both observers.
 */
package com.cynolio.trust;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cynolio.ClipboardMonitor;
import com.cynolio.R;
import com.cynolio.adapter.MainTabPagerAdapter;
import com.cynolio.activity.ConfirmPwdActivity;
import com.cynolio.activity.SchemaParserActivity;
import com.cynolio.base.lifecycle.AppLifecycleHelper;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.common.widget.SwitchViewPager;
import com.cynolio.service.entity.SuspendedTeamClub;
import com.cynolio.service.model.BadgeCount;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.BadgeViewModel;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.SettingsViewModel;
import com.cynolio.upgrade.UpgradeManager;

import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private SwitchViewPager viewPager;
    private MainTabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    private ContactViewModel sessionViewModel;
    private BadgeViewModel messageViewModel;
    private SettingsViewModel accountViewModel;
    private AppLifecycleHelper.ClipboardListener lifecycleListener;

    /**
     * 10000 ms, so the app must stay in the background more than 10 seconds before the password
     * screen is shown.
     */
    public static final int PASSWORD_TIMEOUT_MS = 10000;

    public HomeFragment() {
        // The observers are built once so that the same instances handed to observeForever can
        // later be passed to removeObserver.
        contactObserver = badgeCount -> onContactChanged(badgeCount);
        messageObserver = badgeCount -> onMessageChanged(badgeCount);
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up before setupPager, which needs viewPager and tabLayout.
        bindViews();
        initFragment();
        setupPager();
        // The view models must be set before the listener below is registered, because its
        // callbacks use accountViewModel and sessionViewModel.
        accountViewModel = getViewModel(SettingsViewModel.class);
        messageViewModel = getViewModel(BadgeViewModel.class);
        sessionViewModel = getViewModel(ContactViewModel.class);

        lifecycleListener = new AppLifecycleHelper.ClipboardListener() {

            @Override
            public void onForeground() {
                checkPasswordLock();
                updateFloatEntry();
            }

            @Override
            public void onBackground() {
                // The time stored here is what checkPasswordLock later compares against.
                accountViewModel.recordLockTime();
                ServiceManager.getInstance().getListener().onStateChanged(false);
            }

            @Override
            public void onIdle() {

            }
        };
        AppLifecycleHelper.addListener(lifecycleListener);

        // Lock checks and badge observation wait until the database open state reaches 2.
        LiveDataHelper.observeForeverOnce(ServiceManager.getInstance().getDatabase().getOpenState(), integer -> onConnectionChanged(integer));

        // The upgrade check runs 5000 ms later, through the fragment's root view.
        getView().postDelayed(()-> initPush(), 5000);

    }

    private void onConnectionChanged(Integer integer) {
        // Other state values are ignored here.
        if (integer.intValue() == 2) {
            checkPasswordLock();
            observeMessages();
            updateFloatEntry();
        }
    }

    private void initPush() {
        UpgradeManager.getInstance().checkUpgrade(getActivity());
    }

    private void updateFloatEntry() {
        // A null or empty list reports false to the service listener; one or more entries report
        // true.
        List<SuspendedTeamClub> contacts = sessionViewModel.getAllContacts();
        if (contacts == null || contacts.size() == 0) {
            ServiceManager.getInstance().getListener().onStateChanged(false);
        } else {
            ServiceManager.getInstance().getListener().onStateChanged(true);
        }
    }

    Observer<BadgeCount> contactObserver;
    Observer<BadgeCount> messageObserver;

    private void onContactChanged(BadgeCount badgeCount) {
        dispatchUnread(MainTabPagerAdapter.TabType.CONTACT.index, badgeCount);
    }

    private void onMessageChanged(BadgeCount badgeCount) {
        dispatchUnread(MainTabPagerAdapter.TabType.MSG.index, badgeCount);
    }

    private void observeMessages() {
        // The unread count feeds the CONTACT tab and the badge total feeds the MSG tab.
        // observeForever is not tied to a lifecycle, so onDestroy must remove both observers.
        messageViewModel.getUnreadCount().observeForever(contactObserver);
        messageViewModel.getBadgeTotal().observeForever(messageObserver);
    }

    private void initFragment() {
    }

    public void dispatchUnread(int index, BadgeCount badgeCount) {
        pagerAdapter.bindTabUnread(tabLayout, index, badgeCount);
    }

    private void checkPasswordLock() {
        // When the lock is off, no timing check runs.
        if (!accountViewModel.isOpenLock()) {
            return;
        }
        long lastLockTime = accountViewModel.getLastLockTime();
        // Example: lock time 1000 and now 12000 give 11000 > 10000, so the password screen opens;
        // a gap of exactly 10000 does not.
        if (System.currentTimeMillis() - lastLockTime > PASSWORD_TIMEOUT_MS) {
            ConfirmPwdActivity.start(getActivity());
        }
    }

    private void bindViews() {
        viewPager = getView().findViewById(R.id.home_view_pager);
        tabLayout = getView().findViewById(R.id.tab_layout);
    }

    private void setupPager() {
        pagerAdapter = new MainTabPagerAdapter(getActivity(), getChildFragmentManager(), viewPager);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 keeps up to five pages on each side of the current one alive instead of
        // rebuilding them on swipe.
        viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        // The TabLayout takes its tabs from the pager first, and then setupTabs works on those
        // tabs.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.setupTabs(tabLayout);

        // The screen opens on the message tab.
        viewPager.setCurrentItem(MainTabPagerAdapter.TabType.MSG.index);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending clipboard text is taken on every resume and, when it is non-empty, passed to
        // SchemaParserActivity with 0.
        String clipboardContent = ClipboardMonitor.getInstance().consumePendingText();
        if (!TextUtils.isEmpty(clipboardContent)) {
            SchemaParserActivity.start(getActivity(), clipboardContent, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onActivityCreated and observeMessages before the
        // fragment is destroyed.
        AppLifecycleHelper.removeListener(lifecycleListener);
        messageViewModel.getUnreadCount().removeObserver(contactObserver);
        messageViewModel.getBadgeTotal().removeObserver(messageObserver);
        super.onDestroy();
    }
}
