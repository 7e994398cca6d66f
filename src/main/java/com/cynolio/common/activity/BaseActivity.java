/*
 * Base activity that wires three helpers into the lifecycle: an activity result store, a
 * permission helper and a back-press interceptor registry. Results reaching onActivityResult are
 * pushed into the store. The store's "permission" subscription, made in onCreate, hands them to
 * the permission helper, which then calls the overridable onPermissionResult. Back presses go
 * first to the interceptors, then to the child back stacks of attached fragments, and only after
 * that to the default handling.
 */
package com.cynolio.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.cynolio.base.permission.PermissionHelper;
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.common.ui.DefaultInterceptorRegistry;
import com.cynolio.common.ui.InterceptorHost;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements InterceptorHost {

	private ActivityResultStore resultStore = new ActivityResultStore();

	/**
	 * An anonymous subclass, so every permission outcome also reaches this activity's
	 * onPermissionResult after the helper's own handling.
	 */
	private final PermissionHelper permissionHelper = new PermissionHelper(this) {
		@Override
		protected void onPermissionResult(int requestCode, boolean ok) {
			super.onPermissionResult(requestCode, ok);
			BaseActivity.this.onPermissionResult(requestCode, ok);
		}
	};

	private final DefaultInterceptorRegistry backPressHelper = new DefaultInterceptorRegistry();

	@Override
	public InterceptorRegistry getRegistry() {
		return getBackPressHelper();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//订阅系统权限申请结果
		resultStore.observeResult("permission", this, new Observer() {
			@Override
			public void onChanged(Object o) {
				ActivityResultStore.ActivityResult result = (ActivityResultStore.ActivityResult) o;
				permissionHelper.onResult(result.requestCode(), result.resultCode(), result.data());
			}
		});
	}


	/**
	 * Scoped to this activity, so repeated calls with the same class return the same instance
	 * until the activity finishes.
	 */
	public final <T extends ViewModel> T getViewModel(Class<T> clazz) {
		return ViewModelProviders.of(this).get(clazz);
	}

	protected final LiveData<Boolean> observePermission(int requestCode, String permission) {
		return permissionHelper.observe(requestCode, permission);
	}

	/**
	 * 替换Fragment。
	 *
	 * @param containId 布局Id。
	 * @param fragment  Fragment对象。
	 */
	protected final void replaceFragment(int containId, BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(containId, fragment).commit();
	}

	protected final void replaceFragment(int containId, BaseFragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction().replace(containId, fragment, tag).commit();
	}

	/**
	 * 替换Fragment，并加入回退栈。
	 *
	 * @param containId 布局Id。
	 * @param fragment  Fragment对象。
	 */
	protected final void replaceFragmentWithBackStack(int containId, BaseFragment fragment) {
		// The fragment's simple class name becomes the back stack entry name, so entries of the
		// same class share one name.
		getSupportFragmentManager().beginTransaction().replace(containId, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
	}

	/**
	 * 添加Fragment。
	 *
	 * @param containId 布局Id。
	 * @param fragment  Fragment对象。
	 */
	protected final void addFragment(int containId, BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction().add(containId, fragment).commit();
	}

	/**
	 * 添加Fragment，并加入回退栈。
	 *
	 * @param containId 布局Id。
	 * @param fragment  Fragment对象。
	 */
	protected final void addFragmentWithBackStack(int containId, BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction().add(containId, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the store whatever its request code.
		resultStore.dispatchResult(requestCode, resultCode, data);
	}

	protected void onPermissionResult(int requestCode, boolean ok) {
	}

	public final DefaultInterceptorRegistry getBackPressHelper() {
		return backPressHelper;
	}

	@Override
	public void onBackPressed() {
		// 返回键被消费
		if (backPressHelper.hasActiveInterceptor()) {
			return;
		}

		boolean consume = false;
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments == null) {
			super.onBackPressed();
			return;
		}
		// Pops one entry from each top-level fragment that has a child back stack, so with two
		// such fragments a single press pops both. The activity's own back handling runs only when
		// no fragment had an entry.
		for (Fragment item : fragments) {
			if (item != null && item.getChildFragmentManager().getBackStackEntryCount() > 0) {
				item.getChildFragmentManager().popBackStack();
				consume = true;
			}
		}
		if (!consume) {
			super.onBackPressed();
		}
	}

	public ActivityResultStore getResultStore() {
		return resultStore;
	}

}
