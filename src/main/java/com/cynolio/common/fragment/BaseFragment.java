/*
 * A fragment base class that offers view-model lookup, child fragment transactions, permission
 * requests, activity interceptor registration, and tracking of whether the page is visible to the
 * user. Permission requests go through one PermissionHelper built for this fragment:
 * onActivityResult forwards to it, and its results come back through the onPermissionResult hook.
 * Visibility combines a flag that onResume sets, onPause clears and setUserVisibleHint updates,
 * with the fragment's own visibility and, recursively, that of its parent fragments. Changes made
 * through setUserVisibleHint are reported via onVisibilityChanged.
 */
package com.cynolio.common.fragment;

import android.content.Intent;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.cynolio.base.permission.PermissionHelper;
import com.cynolio.common.ui.InterceptorHost;

/**
 * Fragment基类
 */

public class BaseFragment extends Fragment {

    // 页面是否可见
    private boolean visibleToUser = false;

    /**
     * Scoped to this fragment, so each fragment instance gets its own view model.
     */
    public final <T extends ViewModel> T getViewModel(@NonNull Class<T> modelClass) {
        return ViewModelProviders.of(this).get(modelClass);
    }

    /**
     * Scoped to the host activity, so fragments of the same activity that ask for the same class
     * share one instance; this needs the fragment to be attached.
     */
    public final <T extends ViewModel> T getActivityViewModel(@NonNull Class<T> modelClass) {
        return ViewModelProviders.of(getActivity()).get(modelClass);
    }

    // Fragment切换Fragment
    protected final void replaceChildFragment(int id, BaseFragment fragment) {
        // commit schedules the change rather than running it at once, and it throws if state is
        // already saved. Note that isFragmentManagerStateSaved checks the manager holding this
        // fragment, not the child manager used here.
        getChildFragmentManager().beginTransaction().replace(id, fragment).commit();
    }

    // Fragment切换具有BackStack的Fragment
    protected final void replaceChildFragmentWithBackStack(int id, BaseFragment fragment) {
        // The back stack entry is named after the fragment's simple class name, so the entry can
        // later be found by that name.
        getChildFragmentManager().beginTransaction().replace(id, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    // Fragment添加子Fragment
    protected final void addChildFragment(int id, BaseFragment fragment) {
        getChildFragmentManager().beginTransaction().add(id, fragment).commit();
    }

    // Fragment添加具有BackStack的子Fragment
    protected final void addChildFragmentWithBackStack(int id, BaseFragment fragment) {
        getChildFragmentManager().beginTransaction().add(id, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    /**
     * Runs the helper's own result handling first, then hands the result to subclasses through
     * onPermissionResult.
     */
    private final PermissionHelper permissionHelper = new PermissionHelper(this) {
        @Override
        protected void onResult(int requestCode, boolean granted) {
            super.onResult(requestCode, granted);
            BaseFragment.this.onPermissionResult(requestCode, granted);
        }
    };

    protected final LiveData<Boolean> requestPermission(int requestCode, String permission) {
        return permissionHelper.request(requestCode, permission);
    }

    protected final LiveData<Boolean> requestPermissions(int requestCode, String[] permissions) {
        return permissionHelper.request(requestCode, permissions);
    }

    protected void onPermissionResult(int requestCode, boolean granted) {
    }

    protected final void addActivityListener(InterceptorHost.Interceptor interceptor) {
        // Interceptors are registered only when the host activity implements InterceptorHost;
        // otherwise the call does nothing.
        if (getActivity() instanceof InterceptorHost) {
            ((InterceptorHost) getActivity()).getRegistry().addInterceptor(interceptor);
        }
    }

    protected final void removeActivityListener(InterceptorHost.Interceptor interceptor) {
        if (getActivity() instanceof InterceptorHost) {
            ((InterceptorHost) getActivity()).getRegistry().removeInterceptor(interceptor);
        }
    }

    // 管理findView
    public final <T extends View> T findViewById2(@IdRes int id) {
        // Requires the fragment's view to exist, that is, between onCreateView and onDestroyView.
        return getView().findViewById(id);
    }

    // FragmentManager是否已保存状态
    protected final boolean isFragmentManagerStateSaved() {
        FragmentManager fm = getFragmentManager();
        return fm != null && fm.isStateSaved();
    }


    // finishActivity
    public final void finishActivity() {
        final FragmentActivity parent = getActivity();
        // Does nothing when the fragment is detached or the activity is already destroyed.
        if (parent == null) {
            return;
        }
        if (parent.isDestroyed()) {
            return;
        }
        parent.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    // 是否可见状态改变
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored first so that isUserVisible sees the new value when computing what to
        // report.
        this.visibleToUser = isVisibleToUser;
        onVisibilityChanged(isUserVisible());
    }

    public boolean isUserVisible() {
        // Example: a visible child whose parent BaseFragment has its flag cleared by onPause
        // returns false, because the check recurses up the chain; a parent that is not a
        // BaseFragment is checked only with isVisible.
        boolean visible = visibleToUser && getUserVisibleHint() && isVisible();
        if (visible) {
            if (getParentFragment() == null) {
                return true;
            } else if (getParentFragment() instanceof BaseFragment) {
                return ((BaseFragment) getParentFragment()).isUserVisible();
            } else {
                return getParentFragment().isVisible();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taken from isVisible rather than set to true, so a hidden fragment that resumes stays
        // not visible; onVisibilityChanged is not called here.
        visibleToUser = isVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        visibleToUser = false;
    }
}
