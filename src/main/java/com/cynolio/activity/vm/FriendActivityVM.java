/*
 * Base for screens that add friends, built on two view models fetched in onCreate. Each public
 * request first checks the network. When offline, it shows a toast and returns a LiveData already
 * holding false, or a failed Result. When online, the repository's LiveData is wrapped with
 * Transformations.map, so a handler turns each Result into a Boolean and shows the matching toast.
 * The mapping runs only while the caller observes the returned LiveData. The repositories are
 * assigned in onCreate, so no request method may be called before it.
 */
package com.cynolio.activity.vm;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.R;
import com.cynolio.activity.VerifyFriendActivity;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.MergedContact;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.StatusInfo;
import com.cynolio.service.viewmodel.FriendViewModel;
import com.cynolio.service.viewmodel.SessionViewModel;

import java.util.List;

/**
 * 该基类用于，添加好友的场景
 *
 */

public abstract class FriendActivityVM extends TitleActivity {

    /**
     * Both stay null until onCreate runs; any request before that would fail on the null
     * repository.
     */
    protected SessionViewModel sessionRepository;
    protected FriendViewModel friendRepository;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionRepository = getViewModel(SessionViewModel.class);
        friendRepository = getViewModel(FriendViewModel.class);
    }

    // 发起好友请求
    public LiveData<Boolean> addFriend(long account, String alias, FriendSource source) {

        boolean avail = NetworkUtils.isNetworkAvailable(getApplication());
        if (!avail) {
            ToastUtils.showShort(getApplication(), R.string.network_is_not_available);
            return LiveDataHelper.valueOf(false);
        }

        // The raw cast lets the repository's result be treated as LiveData<Result>; this path
        // passes null as the last argument, while addFriendDirect passes true.
        LiveData<Result> addLive = (LiveData) friendRepository.addFriend(account, alias, source, null);

        // Mapping is lazy: handleAddResult runs once for each emitted Result, and only while
        // someone observes the returned LiveData.
        return Transformations.map(addLive, (Result result) -> handleAddResult(account, source,
                result));
    }

    /**
     * Results map to three values. Success and already-friend give true. Need-apply opens
     * VerifyFriendActivity and gives null, so observers can tell it apart from success and
     * failure. Self, not-exist and other codes show a toast and give false.
     */
    private Boolean handleAddResult(final long account, FriendSource source, Result result) {
        if (result.isSuccess()) {
            return true;
        }
        int errorCode = result.getCode();
        if (errorCode == ErrorCode.FRIEND_ADD_NEED_APPLY.getCode()) {
            // 需要对方同意
            VerifyFriendActivity.start(this, account, source);
            return null;
        } else if (errorCode == ErrorCode.FRIEND_ADD_SELF.getCode()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .cannot_add_self));
        } else if (errorCode == ErrorCode.FRIEND_ALREADY.getCode()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .peer_already_friend));
            return true;
        } else if (errorCode == ErrorCode.FRIEND_NOT_EXIST.getCode()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .friend_account_not_exist));
        } else {
            // 其他错误
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .request_send_fail));
        }

        return false;
    }

    /**
     * 直接加好友
     */
    public LiveData<Boolean> addFriendDirect(long account, String alias, FriendSource source) {

        boolean avail = NetworkUtils.isNetworkAvailable(getApplication());
        if (!avail) {
            ToastUtils.showShort(getApplication(), R.string.network_is_not_available);
            return LiveDataHelper.valueOf(false);
        }

        LiveData<Result> liveResult = (LiveData) friendRepository.addFriend(account, alias, source, true);

        return Transformations.map(liveResult, (Result result) -> handleDirectAddResult(result));
    }

    /**
     * Unlike handleAddResult, success shows a toast here, and a need-apply code has no branch of
     * its own, so it falls into the generic failure toast and false.
     */
    private Boolean handleDirectAddResult(Result result) {
        if (result.isSuccess()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string.add_friend_success));
            return true;
        }
        int errorCode = result.getCode();
        if (errorCode == ErrorCode.FRIEND_ALREADY.getCode()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .peer_already_friend));
            return true;
        } else if (errorCode == ErrorCode.FRIEND_NOT_EXIST.getCode()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .friend_account_not_exist));
        } else {
            // 其他错误
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .request_send_fail));
        }
        return false;
    }

    // 发起好友请求
    public LiveData<Boolean> sendVerifyRequest(long account, String message, String alias, FriendSource source) {

        boolean avail = NetworkUtils.isNetworkAvailable(getApplication());
        if (!avail) {
            ToastUtils.showShort(getApplication(), R.string.network_is_not_available);
            return LiveDataHelper.valueOf(false);
        }

        // Sends the verification message together with the alias and source.
        LiveData<Result> liveResult = (LiveData) friendRepository.applyFriend(account, message, alias, source);

        return Transformations.map(liveResult, (Result result) -> handleVerifyResult(result));
    }

    private Boolean handleVerifyResult(Result result) {
        if (result.isSuccess()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string.verify_friend_send_success));
            return true;
        }
        int errorCode = result.getCode();
        // Need-apply counts as success with no toast, while already-friend returns false here,
        // unlike the two add handlers.
        if (errorCode == ErrorCode.FRIEND_ADD_NEED_APPLY.getCode()) {
            return true;
        } else if (errorCode == ErrorCode.FRIEND_ALREADY.getCode()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .peer_already_friend));
        } else if (errorCode == ErrorCode.FRIEND_NOT_EXIST.getCode()) {
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .friend_account_not_exist));
        } else {
            // 其他错误
            ToastUtils.show(getApplication(), getApplication().getString(R.string
                    .request_send_fail));
        }
        return false;
    }

    /**
     * When offline it returns false; otherwise it hands back the LiveData from
     * friendRepository.deleteFriend for this account without mapping it.
     */
    public LiveData<Boolean> queryFriend(long account) {
        boolean avail = NetworkUtils.isNetworkAvailable(getApplication());
        if (!avail) {
            ToastUtils.showShort(getApplication(), R.string.network_is_not_available);
            return LiveDataHelper.valueOf(false);
        }

        return friendRepository.deleteFriend(account);
    }

    public LiveData<Result<UserInfo>> queryUserInfo(String account) {
        boolean avail = NetworkUtils.isNetworkAvailable(this.getApplication());
        if (!avail) {
            ToastUtils.showShort(getApplication(), R.string.network_is_not_available);
            // Offline callers still get a Result, carrying the NET_UNAVAILABLE code, so they
            // handle a single type.
            return LiveDataHelper.valueOf(new Result<UserInfo>(new StatusInfo(ErrorCode.NET_UNAVAILABLE.getCode())));
        }

        return friendRepository.searchUser(account);
    }

    public final LiveData<List<MergedContact>> getFriendList() {
        return this.friendRepository.getMergedContacts();
    }
}
