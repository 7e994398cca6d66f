/*
 * Base for chat-settings screens. onCreate fetches view models, sets the subclass layout, reads
 * "session_id", wires the clear button and title bar, then calls initData, observeSession and
 * setupItems in that order. Subclasses fill items with setting rows, which the lookup helpers find
 * by view id. Each loaded session sets the top_chat switch from flag 1. Toggling that switch marks
 * or clears the flag and saves the session; the no_disturb switch is handed to onItemToggled. The
 * clear button asks for confirmation, clears the session, shows a toast and finishes.
 */
package com.cynolio.activity.vm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.util.EntityFlags;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.FriendViewModel;
import com.cynolio.service.viewmodel.SessionViewModel;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageSettingVM extends TeamActivityVM implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

  public final static String TAG = "MessageSettingVM";

  public final static int ITEM_TYPE_SWITCH = 0x0066;
  public final static int ITEM_TYPE_TEXT = 0x0069;
  public final static int ITEM_TYPE_TOGGLE = 0x006B;

  public static final int ITEM_TYPE_COUNT = 0x5;
  /**
   * Stays 0 when the intent has no "session_id" extra.
   */
  protected long sessionId;
  protected TextView cleanButton;
  protected SessionViewModel sessionRepository;
  protected FriendViewModel friendRepository;
  protected RecentContact currentSession;

  /**
   * Filled by the subclass in setupItems; the helpers below scan it in order and act on the first
   * row whose view id matches.
   */
  protected List<SettingItem> items = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.sessionVM = getViewModel(ContactViewModel.class);
    this.sessionRepository = getViewModel(SessionViewModel.class);
    this.friendRepository = getViewModel(FriendViewModel.class);
    // The layout must be set before initCleanView, whose findViewById needs it.
    int layoutId = getLayoutId();
    setContentView(layoutId);
    readSessionId();
    initCleanView();
    bindCleanListener();
    initToolBar();
    initData();
    observeSession();
    setupItems();
  }

  protected abstract void setupItems();

  protected abstract int getLayoutId();

  protected abstract void onItemToggled(CompoundButton buttonView, boolean isChecked);

  protected void initCleanView() {
    this.cleanButton = findViewById(R.id.clean_content);
  }

  protected void bindCleanListener() {
    this.cleanButton.setOnClickListener(this);
  }

  protected void readSessionId() {
    sessionId = getIntent().getLongExtra("session_id", 0L);
  }

  private void initToolBar() {
    TitleOptions options = new TitleOptions();
    initTitle(R.id.tool_bar, options);
  }

  public abstract void initData();

  public void observeSession() {
    LiveData<RecentContact> sessionLiveData = sessionRepository
        .loadSession(sessionId, getSessionType());
    // A LiveData observer added in onCreate gets values only once the activity starts, so
    // setupItems has already filled items when onSessionChanged first runs.
    sessionLiveData.observe(this, this::onSessionChanged);
  }

  private void onSessionChanged(RecentContact session) {
    if (session == null) {
      return;
    }
    this.currentSession = session;
    // setCheckedValue stores the value in liveValue before checking the toggle, so the toggle
    // callback sees no change and does not save the session again.
    setItemValue(R.id.top_chat, EntityFlags.isFlag1(session));
  }

  protected abstract SessionType getSessionType();

  /**
   * An id with no matching row is silently ignored; getItemValue returns null in that case.
   */
  public void setItemValue(int id, Object value) {
    for (SettingItem item : items) {
      if (item.view.getId() == id) {
        item.setValue(value);
        return;
      }
    }
  }

  public Object getItemValue(int id) {
    for (SettingItem item : items) {
      if (item.view.getId() == id) {
        return item.getValue();
      }
    }
    return null;
  }

  public void setItemText(int id, String value) {
    for (SettingItem item : items) {
      if (item.view.getId() == id) {
        item.setText2(value);
        return;
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.clean_content) {
      LiveData<Boolean> clickLive = DialogUtils.confirm(this,
          getString(R.string.sure_clear_message), null);
      clickLive.observe(this, this::onClearConfirmed);
    }
  }

  private void onClearConfirmed(Boolean confirmed) {
    if (confirmed == null || !confirmed) {
      return;
    }

    sessionRepository.clearSession(sessionId, getSessionType());
    ToastUtils.showShort(this, R.string.clear_team_chat_success);
    finish();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The listener is given the inner SwitchCompat, so the row is found through its parent view's
    // id.
    int parentId = ((View) buttonView.getParent()).getId();
    if (parentId == R.id.no_disturb) {
      onItemToggled(buttonView, isChecked);
    } else if (parentId == R.id.top_chat) {
      // currentSession is null until the first non-null session arrives, so an early toggle only
      // shows a failure toast.
      if (currentSession == null) {
        ToastUtils.show(this, getString(R.string.set_chat_top_fail));
        return;
      }

      if (isChecked) {
        EntityFlags.markFlag1(currentSession);
      } else {
        EntityFlags.clearFlag1(currentSession);
      }
      saveSession(currentSession);
    }
  }

  /**
   * Does the same as the top_chat branch, but returns silently when no session has loaded yet.
   */
  public void setChatTop(boolean newValue) {
    if (this.currentSession == null) {
      return;
    }

    if (newValue) {
      EntityFlags.markFlag1(this.currentSession);
    } else {
      EntityFlags.clearFlag1(this.currentSession);
    }

    saveSession(this.currentSession);
  }

  public void saveSession(RecentContact item) {
    sessionRepository.saveSession(item);
  }

  /**
   * Switch row whose liveValue holds the current state; the toggle listener passes on only real
   * changes.
   */
  public static class SwitchItem extends SettingItem {

    public MutableLiveData<Boolean> liveValue;
    private TextView messageView;
    private SwitchCompat toggle;

    @Override
    public void setValue(Object value) {
      setCheckedValue(((Boolean) value));
    }

    @Override
    public Object getValue() {
      return getCheckedValue();
    }

    @Override
    public boolean equals(Object obj) {
      return super.equals(obj);
    }

    public SwitchItem(View view, String title, MutableLiveData<Boolean> liveValue,
        CompoundButton.OnCheckedChangeListener listener) {
      super(view, title);
      this.view.setVisibility(View.VISIBLE);
      this.liveValue = liveValue;
      toggle = (SwitchCompat) this.view.findViewById(R.id.item_toggle);
      messageView = this.view.findViewById(R.id.item_msg);
      toggle.setOnCheckedChangeListener((buttonView, isChecked) ->
          onToggleChanged(liveValue, listener, buttonView, isChecked));
    }

    private void onToggleChanged(MutableLiveData<Boolean> liveValue,
        CompoundButton.OnCheckedChangeListener listener, CompoundButton buttonView,
        boolean isChecked) {
      // A null value counts as false. For example, if liveValue is true and the user turns the
      // switch off, false differs from true, so liveValue becomes false and the listener is
      // called.
      boolean oldValue = getCheckedValue() != null ? getCheckedValue() : false;
      if (oldValue == isChecked) {
        return;
      }
      liveValue.setValue(isChecked);
      if (listener != null) {
        listener.onCheckedChanged(buttonView, isChecked);
      }
    }

    public void setCheckedValue(Boolean value) {
      liveValue.setValue(value);
      toggle.setChecked(value);
    }

    @Override
    public void setText2(String text) {
      messageView.setText(text);
      // Empty or null text hides the message line instead of leaving a blank gap.
      messageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public Boolean getCheckedValue() {
      return liveValue.getValue();
    }
  }

  /**
   * Base row that sets its title from item_title in the given view. The value and text methods do
   * nothing by default, and getValue returns null.
   */
  static class SettingItem<T> {

    public View view;
    public String title;

    public SettingItem(View view, String title) {
      this.view = view;
      this.title = title;
      TextView titleView = this.view.findViewById(R.id.item_title);
      titleView.setText(title);
    }

    public void setValue(T value) {

    }

    public T getValue() {
      return null;
    }

    public void setText2(String value) {

    }

    @Override
    public boolean equals(Object obj) {
      // Two rows are equal when their views have the same id.
      return view.getId() == ((SettingItem) obj).view.getId();
    }
  }

}
