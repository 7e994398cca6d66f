/*
 * Base for the buttons in the chat input panel's extension area. A subclass supplies its icon and
 * title. After attachPanel and bind, onSelect either runs execute directly or, when permissions
 * are listed, goes through observePermission. Results come back through onActivityResult, and
 * messages leave through sendMessage to the panel's page controller.
 */
package com.cynolio.msg.action;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.cynolio.common.activity.BaseActivity;
import com.cynolio.msg.MessageSession;
import com.cynolio.msg.input.InputStates;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.msg.SessionType;

import java.io.Serializable;

public abstract class InputAction implements Serializable {
	
	/**
	 * owner, viewModel, requestBase and panel are transient, so after deserialization only the
	 * icon and title survive; attachPanel, bind and setRequestBase must run again.
	 */
	protected transient LifecycleOwner owner;
	
	protected transient InputStates viewModel;
	
    private int iconRes;
    
	private int titleRes;
    
    private transient int requestBase;
    
    private transient MessageSession panel;

    protected InputAction(int iconResId, int titleResId) {
        this.iconRes = iconResId;
        this.titleRes = titleResId;
    }

    /**
     * These accessors read through panel and throw NullPointerException if no panel is attached.
     */
    public BaseActivity getActivity() {
        return panel.activity;
    }

    public Fragment getFragment() {
        return panel.fragment;
    }

    public long getSessionId() {
        return panel.sessionId;
    }

    public SessionType getSessionType() {
        return panel.sessionType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public MessageSession getPanel() {
        return panel;
    }

    protected void sendMessage(Message2 msg) {
        panel.pageController.shouldHandle(msg);
    }

    // Upper bits identify the action, the lower 8 bits carry the caller's request code
    protected int makeRequestCode(int requestCode) {
        // With requestBase 0 and code 2 this returns (1 << 8) + 2 = 258. A code above 255, or a
        // negative one, is rejected.
        int type = ((requestBase + 1) << 8);
        int innerCode = requestCode & 0xff;
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return type + innerCode;
    }

    public void attachPanel(MessageSession panel) {
        this.panel = panel;
        if (panel == null) {
            return;
        }
    }

    public void setRequestBase(int requestBase) {
        this.requestBase = requestBase;
    }

    /**
     * 执行：需要先检验权限
     */
    @androidx.annotation.CallSuper
	public void onSelect() {
    	requestPermissionsAndRun();
    }
    
    protected void requestPermissionsAndRun() {
    	// Without a panel nothing runs, so selecting an unattached action does nothing.
    	if (panel == null) {
    		return;
    	}
    	
    	String[] premission = getRequiredPermissions();
    	if (premission == null || premission.length == 0) {
    		execute();
    		return;
    	}
    	
		// The default observePermission is empty, so a subclass that lists permissions must
		// override it, or execute is never reached.
		observePermission();
	}
    
    /**
     * 初始化事件处理
     */
    public void bind(LifecycleOwner owner, InputStates states) {
    	this.owner = owner;
    	this.viewModel = states;
    }
    
    protected abstract void execute();
    
    /**
     * 获取权限
     */
    protected String[] getRequiredPermissions() {
		return null;
	}
    
    /**
     * 观察相关权限的允许状态
     */
    protected void observePermission() {
	}
    
    /**
     * 回调结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
