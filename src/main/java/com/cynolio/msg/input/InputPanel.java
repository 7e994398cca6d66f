/*
 * Runs a chat input bar that switches between typed text and hold-to-record audio, and opens or
 * closes an emoji picker and an actions panel that is built on first use. Typed text and
 * recordings become Message2 objects that are handed to host.pageController.shouldHandle. Typed
 * text passes through a wrapping TextWatcher that caps its size before forwarding to any external
 * watcher. Touches on the record hint drive AudioRecorder, and its callbacks update the recording
 * view and build the audio message. Keyboard height is measured once, saved in the message repo
 * and reused to size both panels. The flags audioMode and focusRequested, and the recording flags,
 * are shared by the click, touch and recorder paths.
 */
package com.cynolio.msg.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import com.cynolio.R;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.util.FileNames;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.Logger;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.inputfilter.FileUtil;
import com.cynolio.emoji.EmoticonDataSource;
import com.cynolio.emoji.EmoticonPickerView;
import com.cynolio.media.audio.AudioFormat;
import com.cynolio.media.audio.AudioRecordListener;
import com.cynolio.media.audio.AudioRecorder;
import com.cynolio.msg.MessageSession;
import com.cynolio.msg.action.InputAction;
import com.cynolio.msg.listener.InputPanelListener;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.AudioAttachment;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.widget.AudioRecordNew;

import java.io.File;
import java.util.List;

public class InputPanel implements EmoticonDataSource, AudioRecordListener, InputPanelListener {
    private static final String TAG = "MsgSendLayout";
    /**
     * Recordings shorter than this many milliseconds are not sent when released normally, and sent
     * durations below it are raised to it.
     */
    public static final int MIN_RECORD_DURATION_MS = 1000;
    /**
     * Turned into pixels as minKeyboardHeight, the smallest measured shift that counts as a
     * keyboard height.
     */
    public static final int DEFAULT_KEYBOARD_HEIGHT_DP = 238;

    /**
     * 字节数（utf8)
     */
    public static final int MAX_MESSAGE_BYTES = 5000;

    /// 最大录音时长，单位秒
    public static final int MAX_RECORD_SECONDS = 120;
    /**
     * Optional listener that receives every text event after the internal watcher handles it; null
     * means no forwarding.
     */
    private TextWatcher externalTextWatcher;
    /**
     * Pixel form of DEFAULT_KEYBOARD_HEIGHT_DP, set in initKeyboardHeight and passed to the emoji
     * pager as its lower size bound.
     */
    private int minKeyboardHeight;

    /**
     * Created once and reused, so each delayed hide posts the same Runnable instance.
     */
    private Runnable hidePanelTask;

    protected MessageSession host;
    protected View rootView;
    protected Handler handler;
    /**
     * Null until the more-functions button first opens the panel, so every use checks for null.
     */
    protected View actionsLayout;

    public LinearLayout inputContainer;

    protected EditText messageEditText;
    protected TextView audioRecordHint;
    protected FrameLayout switchLayout;
    protected View textMessageLayout;
    protected View textMessageButton;
    protected View audioMessageButton;
    protected View moreFunctionButton;
    protected View sendMessageButton;
    protected View emojiButton;

    protected EmoticonPickerView emoticonPickerView;
    protected AudioRecorder audioRecorder;

    protected View audioPlayLayout;
    private AudioRecordNew audioPlayAnimation;

    private TextView cancelTip;
    /**
     * Set true once the recorder reports it is prepared and false when recording finishes;
     * slide-to-cancel tips only update while it is true.
     */
    private boolean recordFinished = false;
    /**
     * Last cancel state shown to the user, used so the tip text is only rewritten when the finger
     * crosses the boundary.
     */
    private boolean recordCancelled = false;
    /**
     * True while the finger is down on the record hint; if the recorder becomes ready after
     * release, the recording view is not shown.
     */
    private boolean recordPressed = false;

    /**
     * Stops focusAndShowKeyboard from running twice in a row; hideKeyboard clears it.
     */
    private boolean focusRequested = false;
    /**
     * Wall-clock start of the current recording, compared in finishRecording against
     * MIN_RECORD_DURATION_MS.
     */
    private long recordStartTime = 0L;

    private List<InputAction> actions;
    private SessionType sessionType;

    /// 是否为语音消息
    private boolean audioMode = false;

    // 键盘高度，-1 表示尚未测得
    private int keyboardHeight = -1;

    /**
     * Kept so a new measuring listener can remove the previous one before it has fired.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardHeightListener;

    /**
     * One shared listener for the five bar buttons, routing by view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == textMessageButton) {
                showTextInput();
            } else if (v == sendMessageButton) {
                sendText();
            } else if (v == audioMessageButton) {
                showAudioInput();
            } else if (v == moreFunctionButton) {
                toggleMoreFunctions();
            } else if (v == emojiButton) {
                toggleEmojiPicker();
            }
        }
    };

    /**
     * Posted 50 ms after the keyboard is requested while a panel is open, so the panel is hidden
     * only once the keyboard can take its place; the resize mode is restored at the same time.
     */
    Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            hideEmojiPicker();
            hideMoreFunctions();
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            KeyboardUtils.showKeyboard(messageEditText);
        }
    };

    public InputPanel(MessageSession host, final View rootView, SessionType sessionType,
                      List<InputAction> actions) {
        this.host = host;
        this.rootView = rootView;
        this.actions = actions;
        handler = new Handler();
        this.sessionType = sessionType;
        initialize();
    }

    /**
     * Ends an active recorder with cancel set, so the recording is discarded rather than sent.
     */
    public void stopRecording() {
        if (audioRecorder != null) {
            finishRecording(true);
        }
    }

    /**
     * Releases the recorder without running finishRecording, so the recording view and hint text
     * are left as they are.
     */
    public void cancelRecording() {
        if (audioRecorder != null) {
            audioRecorder.release();
        }
    }

    /**
     * Returns whether the emoji picker or the actions panel was visible before the hide was
     * scheduled; hiding happens after the double-tap timeout unless immediate is true.
     */
    public boolean hidePanels(boolean immediate) {
        boolean shown = ((emoticonPickerView != null) && emoticonPickerView.getVisibility() == View.VISIBLE)
                || ((actionsLayout != null && actionsLayout.getVisibility() == View.VISIBLE));

        scheduleHidePanels(immediate);
        return shown;
    }

    public void setTextWatcher(TextWatcher externalWatcher) {
        externalTextWatcher = externalWatcher;
    }

    /**
     * Order matters: views must be found before listeners bind, and restoreAudioMode may call
     * showAudioInput, which needs the views.
     */
    private void initialize() {
        findViews();
        bindClickListeners();
        bindTextListeners();
        initRecordTouch();
        bindActions();
        restoreAudioMode();
        initKeyboardHeight();
    }

    private void initKeyboardHeight() {
        minKeyboardHeight = DensityUtils.dpToPx(DEFAULT_KEYBOARD_HEIGHT_DP);
        // A stored value of 0 is treated as never measured and becomes -1, which makes the next
        // keyboard show measure it.
        keyboardHeight = host.getTeamRepo().getMessageRepo().getKeyboardHeight();
        if (keyboardHeight == 0) {
            keyboardHeight = -1;
        }
    }

    private void bindActions() {
        // Each action gets its list index as request base; dispatchActionResult later maps results
        // back by the same position.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setRequestBase(i);
            actions.get(i).attachPanel(host);
            actions.get(i).bind(host.fragment, host.listener);
        }
    }

    private void findViews() {
        inputContainer = rootView.findViewById(R.id.inputContainer);
        textMessageLayout = rootView.findViewById(R.id.textMessageLayout);
        textMessageButton = rootView.findViewById(R.id.buttonTextMessage);
        audioMessageButton = rootView.findViewById(R.id.buttonAudioMessage);
        moreFunctionButton = rootView.findViewById(R.id.more_function);
        emojiButton = rootView.findViewById(R.id.emoji_button);
        sendMessageButton = rootView.findViewById(R.id.buttonSendMessage);
        messageEditText = rootView.findViewById(R.id.editTextMessage);
        audioRecordHint = rootView.findViewById(R.id.audioRecord);

        audioPlayLayout = rootView.findViewById(R.id.layoutPlayAudio);
        audioPlayAnimation = rootView.findViewById(R.id.play_animation);
        cancelTip = rootView.findViewById(R.id.cancel_tip);
        emoticonPickerView = rootView.findViewById(R.id.emoticon_picker_view);

        // Starts in text mode: the audio switch is offered and the text switch hidden.
        textMessageButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);
        switchLayout = rootView.findViewById(R.id.switchLayout);
        switchLayout.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        textMessageButton.setOnClickListener(clickListener);
        audioMessageButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        sendMessageButton.setOnClickListener(clickListener);
        moreFunctionButton.setOnClickListener(clickListener);
    }

    private void bindTextListeners() {
        messageEditText.setOnTouchListener(this::onEditTextTouch);
        messageEditText.setOnFocusChangeListener(this::onEditFocusChange);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (externalTextWatcher != null) {
                    externalTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (externalTextWatcher != null) {
                    externalTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendButton();
                // Holds the selection end (an index from the start, not the end). Characters are
                // removed one at a time just before it until the UTF-8 byte length is at most
                // MAX_MESSAGE_BYTES. A paste that pushes 5003 bytes with the cursor after it drops
                // trailing pasted characters; if the cursor reaches 0 the loop stops.
                int cursorOffsetFromEnd = messageEditText.getSelectionEnd();

                // Detached so the deletions below do not re-enter this method; it is reattached
                // afterwards.
                messageEditText.removeTextChangedListener(this);
                while (FileNames.getByteLength(s.toString()) > MAX_MESSAGE_BYTES && cursorOffsetFromEnd > 0) {
                    s.delete(cursorOffsetFromEnd - 1, cursorOffsetFromEnd);
                    cursorOffsetFromEnd--;
                }
                messageEditText.setSelection(cursorOffsetFromEnd);

                messageEditText.addTextChangedListener(this);

                if (externalTextWatcher != null) {
                    externalTextWatcher.afterTextChanged(s);
                }
            }
        });

        MessageRepo messageRepo = host.getTeamRepo().getMessageRepo();
        // A stored draft is put back into the field once and then cleared in the repo, so it is
        // not restored twice.
        String draft = messageRepo.getDraft(host.sessionId);
        if (!TextUtils.isEmpty(draft)) {
            messageEditText.setText(draft);
            messageRepo.saveDraft(host.sessionId, "");
        }
        refreshSendButton();
    }

    private boolean onEditTextTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showTextInput();
        }

        // Returning false lets the EditText still handle the touch itself for cursor placement and
        // focus.
        return false;
    }

    private void onEditFocusChange(View v, boolean hasFocus) {
        // Any focus change, gained or lost, clears the hint and rechecks which of send or more is
        // shown.
        messageEditText.setHint("");
        refreshSendButton();
    }

    // 恢复该会话上次的文本或录音输入状态
    private void restoreAudioMode() {
        // A true value from the repo means the session was last left in audio input.
        audioMode = host.getTeamRepo().getMessageRepo().isInputMode(host.sessionId);
        if (audioMode) {
            showAudioInput();
        }
    }

    private void showTextInput() {
        audioMode = false;
        audioRecordHint.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        textMessageButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);

        // With a panel open, the window is set to ADJUST_NOTHING first so the layout does not jump
        // while the keyboard rises over the panel; showKeyboardTask then hides the panels and
        // restores resize.
        if ((emoticonPickerView.getVisibility() == View.VISIBLE)
                || (actionsLayout != null && actionsLayout.getVisibility() == View.VISIBLE)) {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            // 延迟跟随软键盘弹出的时间隐藏各个面板
            focusAndShowKeyboard(messageEditText);
            handler.postDelayed(showKeyboardTask, 50);
        } else {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            focusAndShowKeyboard(messageEditText);
        }
    }

    /**
     * Text is cleared only when the page controller accepts the message, so refused text stays in
     * the field.
     */
    private void sendText() {
        Message2 message = buildTextMessage(messageEditText.getText().toString());
        if (host.pageController.shouldHandle(message)) {
            clearInput(true);
        }
    }

    /**
     * Overridable so subclasses can build a different message type from the same text.
     */
    protected Message2 buildTextMessage(String text) {
        return MessageFactory.createTextMessage(host.sessionId, host.sessionType, text);
    }

    private void showAudioInput() {
        audioMode = true;
        messageEditText.setVisibility(View.GONE);
        audioRecordHint.setVisibility(View.VISIBLE);
        audioMessageButton.setVisibility(View.GONE);
        textMessageButton.setVisibility(View.VISIBLE);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideKeyboard();
        hideEmojiPicker();
        hideMoreFunctions();
    }

    private void toggleMoreFunctions() {
        // A null layout means the panel was never built, which counts as hidden.
        if (actionsLayout == null || actionsLayout.getVisibility() == View.GONE) {
            showMoreFunctions();
        } else {
            hideMoreFunctions();
        }
    }

    private void toggleEmojiPicker() {
        if (emoticonPickerView.getVisibility() == View.GONE) {
            showEmojiPicker();
        } else {
            hideEmojiPicker();
        }
    }

    private void hideEmojiPicker() {
        emoticonPickerView.setVisibility(View.GONE);
    }

    private void hideMoreFunctions() {
        moreFunctionButton.setSelected(false);
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        focusRequested = false;
        KeyboardUtils.hideKeyboard(messageEditText);
    }

    /**
     * Unlike showTextInput, this leaves the text switch visible and the audio switch hidden, and
     * does not touch the keyboard or audioMode.
     */
    private void resetToTextMode() {
        audioRecordHint.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        textMessageButton.setVisibility(View.VISIBLE);
        audioMessageButton.setVisibility(View.GONE);
    }

    private void showEmojiPicker() {
        audioMode = false;

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        resetToTextMode();
        hideMoreFunctions();

        // Focus is requested before the keyboard is hidden, so emoticons still insert at the
        // cursor while the picker takes the keyboard's place.
        messageEditText.requestFocus();
        emoticonPickerView.setVisibility(View.VISIBLE);
        hideKeyboard();

        emoticonPickerView.setDataSource(this);
        host.pageController.onInputPanelExpand();

        applyEmoticonHeight();
    }

    /**
     * Inflates the actions layout into inputContainer on first use only, binds the actions to it
     * and sizes it to the known keyboard height.
     */
    private void ensureActionsInflated() {
        if (actionsLayout == null) {
            View.inflate(host.activity, R.layout.im_message_activity_actions_layout, inputContainer);
            actionsLayout = rootView.findViewById(R.id.actionsLayout);
            ActionsBinder.bind(rootView, actions);
            applyActionsHeight();
        }
    }

    public void setSoftInputMode(int mode) {
        // Skipped when the activity is finishing; otherwise the window attributes are written only
        // when the mode actually changes.
        if (host.activity.isFinishing()) {
            return;
        }

        WindowManager.LayoutParams params = host.activity.getWindow().getAttributes();
        if (params.softInputMode != mode) {
            params.softInputMode = mode;
            host.activity.getWindow().setAttributes(params);
        }
    }

    private void focusAndShowKeyboard(EditText editText) {
        if (focusRequested) {
            return;
        }

        focusRequested = true;
        // The bar's window Y is captured before the keyboard opens; after layout, a rise of more
        // than 500 px counts as the keyboard. For example, 1700 before and 950 after gives 750.
        // That is stored only if it is larger than minKeyboardHeight and differs from the current
        // value, and panels are then resized.
        if (keyboardHeight == -1) { // 键盘高度未知时，根据输入栏的位移测量键盘高度
            int[] positionBefore = new int[2];
            textMessageLayout.getLocationInWindow(positionBefore);
            if (keyboardHeightListener != null) {
                textMessageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardHeightListener);
            }
            textMessageLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] positionAfter = new int[2];
                    textMessageLayout.getLocationInWindow(positionAfter);
                    if (positionBefore[1] - positionAfter[1] > 500) { // 键盘弹出才获取
                        // Removed as soon as a real keyboard shift is seen, so measuring happens
                        // at most once per listener.
                        textMessageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int newKeyboardHeight = positionBefore[1] - positionAfter[1];
                        if (keyboardHeight != newKeyboardHeight && newKeyboardHeight > minKeyboardHeight) {
                            keyboardHeight = newKeyboardHeight;
                            host.getTeamRepo().getMessageRepo().setKeyboardHeight(keyboardHeight);
                            updatePanelHeights();
                        }
                    }
                }
            });
        }

        // The cursor is moved to the end of the text before the keyboard opens.
        editText.setSelection(editText.getText().length());
        KeyboardUtils.showKeyboard(editText);

        host.pageController.onInputPanelExpand();
    }

    private void updatePanelHeights() {
        applyEmoticonHeight();
        applyActionsHeight();
    }

    /**
     * Does nothing until a keyboard height is known, so the picker keeps its layout height until
     * then.
     */
    private void applyEmoticonHeight() {
        if (keyboardHeight == -1) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = emoticonPickerView.getLayoutParams();
        layoutParams.height = keyboardHeight;
        emoticonPickerView.setPagerLayout(layoutParams, minKeyboardHeight);
    }

    private void applyActionsHeight() {
        if (actionsLayout == null || keyboardHeight == -1) {
            return;
        }

        ViewGroup.LayoutParams params = actionsLayout.getLayoutParams();
        params.height = keyboardHeight;
        actionsLayout.setLayoutParams(params);
    }

    private void showMoreFunctions() {
        moreFunctionButton.setSelected(true);

        hideEmojiPicker();
        ensureActionsInflated();

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        hideKeyboard();

        actionsLayout.setVisibility(View.VISIBLE);
        host.pageController.onInputPanelExpand();
    }

    private void clearInput(boolean clearText) {
        if (clearText) {
            messageEditText.setText("");
        }

        refreshSendButton();
    }

    private void refreshSendButton() {
        // The send button replaces the more button only when the trimmed text is non-empty and the
        // field has focus.
        boolean hasContent = !TextUtils.isEmpty(FileNames.trimText(messageEditText.getText().toString()));
        boolean sendMode = hasContent && messageEditText.hasFocus();
        if (sendMode) {
            moreFunctionButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
        } else {
            sendMessageButton.setVisibility(View.GONE);
            moreFunctionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void insertEmoticon(String emoticon) {
        messageEditText.requestFocus();
        Editable editable = messageEditText.getText();
        // The picker's delete marker is turned into a DEL key event, so the EditText deletes as
        // the hardware key would.
        if (emoticon.equals("/DEL")) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            // A negative selection (no cursor) is treated as 0, which inserts at the start.
            start = (start < 0 ? 0 : start);
            editable.replace(start, (end < 0 ? 0 : end), emoticon);
        }

        refreshSendButton();
    }

    @Override
    public void logStickerSelection(String name, String description) {
        Log.i("InputPanel", "onStickerSelected, category =" + name + ", sticker =" + description);
    }

    @Override
    public void insertText(String text, int startEdit, int endEdit) {
        // When the field is already visible and the picker is closed, only focus and the keyboard
        // are needed; otherwise the full switch to text input runs first.
        if ((messageEditText.getVisibility() == View.VISIBLE)
                && (emoticonPickerView.getVisibility() != View.VISIBLE)) {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            focusAndShowKeyboard(messageEditText);
        } else {
            showTextInput();
        }
        messageEditText.getEditableText().insert(startEdit, text);
    }

    @Override
    public void deleteText(int startDelete, int endDelete) {
        if (messageEditText.getVisibility() != View.VISIBLE) {
            showTextInput();
        } else {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            focusAndShowKeyboard(messageEditText);
        }
        messageEditText.getEditableText().replace(startDelete, (startDelete + endDelete - 1), "");
    }

    /**
     * Uses the double-tap timeout as the delay unless immediate, letting a quick follow-up tap
     * arrive before the panels close.
     */
    private void scheduleHidePanels(boolean immediately) {
        if (hidePanelTask == null) {
            hidePanelTask = this::hideAllPanels;
        }
        handler.postDelayed(hidePanelTask, (immediately ? 0 : ViewConfiguration.getDoubleTapTimeout()));
    }

    private void hideAllPanels() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideKeyboard();
        hideMoreFunctions();
        hideEmojiPicker();
    }

    private void initRecordTouch() {
        audioRecordHint.setOnTouchListener(new View.OnTouchListener() {
            // Decided on ACTION_DOWN and reused for the later move, up and cancel events of the
            // same gesture.
            private boolean recordable;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LiveData<Boolean> audioEnabled = host.listener.isAudioEnabled();
                    // A null LiveData value counts as disabled, so no recording starts.
                    recordable = audioEnabled.getValue() != null && audioEnabled.getValue();
                    if (recordable) {
                        recordPressed = true;
                        startRecording();
                        // Returning true on down is what delivers the later move and up events to
                        // this listener.
                        return true;
                    }
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    if (recordable) {
                        recordPressed = false;
                        // Releasing outside the button, or the gesture being cancelled there, ends
                        // the recording as cancelled.
                        finishRecording(isTouchOutsideRecord(v, event));
                    }
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (recordable) {
                        recordPressed = true;
                        updateCancelState(isTouchOutsideRecord(v, event));
                    }
                    return false;
                }

                return false;
            }
        });
    }

    /**
     * Outside means left or right of the button, or more than 60 px above its top; a finger below
     * the button still counts as inside.
     */
    private static boolean isTouchOutsideRecord(View recordButton, MotionEvent event) {
        int[] l = new int[2];
        recordButton.getLocationOnScreen(l);
        return event.getRawX() < l[0] || event.getRawX() > l[0] + recordButton.getWidth()
                || event.getRawY() < l[1] - 60;
    }

    /**
     * Built on first recording only, with AAC, a MAX_RECORD_SECONDS limit and this panel as
     * listener; the animation view is tied to the same recorder.
     */
    private void ensureRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(host.activity, AudioFormat.AAC, MAX_RECORD_SECONDS, this);
            audioPlayAnimation.setAudioRecorder(audioRecorder);
        }
    }

    private void startRecording() {
        ensureRecorder();

        recordStartTime = System.currentTimeMillis();
        host.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        // Cleared after the start so the first move can set the tip for the current finger
        // position.
        recordCancelled = false;
    }

    /**
     * @param cancel 是否取消发送录音
     */
    private void finishRecording(boolean cancel) {
        long recordTime = System.currentTimeMillis() - recordStartTime;
        // A normal release before MIN_RECORD_DURATION_MS is turned into a cancel with a toast; for
        // example, 700 ms becomes a cancel, 1200 ms is kept.
        if (!cancel && recordTime < MIN_RECORD_DURATION_MS) {
            cancel = true;
            ToastUtils.showToast(host.activity, host.activity.getString(R.string.record_duration_time_too_short));
        }

        recordFinished = false;
        // Passing 0 with the keep-screen-on mask clears only that flag.
        host.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(cancel);

        audioRecordHint.setText(R.string.record_audio);
        audioRecordHint.setSelected(false);

        hideRecordingView();
    }

    private void updateCancelState(boolean cancel) {
        // Ignores moves until the recorder is prepared, and repeated moves on the same side of the
        // boundary.
        if (!recordFinished) {
            return;
        }

        if (recordCancelled == cancel) {
            return;
        }

        recordCancelled = cancel;
        showCancelTip(cancel, true);
    }

    /**
     * animate is accepted but the tip text and selected state are set the same way either way.
     */
    private void showCancelTip(boolean tipCancel, boolean animate) {
        if (tipCancel) {
            cancelTip.setText(R.string.recording_cancel_tip);
            cancelTip.setSelected(true);
        } else {
            cancelTip.setText(R.string.recording_cancel);
            cancelTip.setSelected(false);
        }
    }

    private void showRecordingView() {
        audioPlayLayout.setVisibility(View.VISIBLE);
        audioPlayAnimation.start();
    }

    private void hideRecordingView() {
        audioPlayLayout.setVisibility(View.GONE);
        audioPlayAnimation.stop();
    }

    @Override
    public void onRecordPrepared(File audioFile, AudioFormat format) {
        // Marks the recorder ready before checking the press, so later moves and errors see it
        // even if the finger is already up.
        recordFinished = true;
        if (!recordPressed) {
            return;
        }

        audioRecordHint.setText(R.string.record_audio_end);
        audioRecordHint.setSelected(true);

        showCancelTip(false, false);
        showRecordingView();
    }

    @Override
    public void onRecordFinished(File audioFile, long audioLength, AudioFormat format) {
        AudioAttachment audioAttachment = new AudioAttachment();
        audioAttachment.setPath(audioFile.getPath());
        // Durations between 1 and 999 ms are raised to MIN_RECORD_DURATION_MS; for example, 640
        // becomes 1000, while 0 is left as 0.
        audioAttachment.setDuration(audioLength > 0 && audioLength < MIN_RECORD_DURATION_MS ? MIN_RECORD_DURATION_MS : audioLength);
        audioAttachment.setSize(audioFile.length());
        audioAttachment.setExtension(FileUtil.getExtension(audioFile.getName()));

        Message2 message2 = MessageFactory.createAudioMessage(host.sessionId, host.sessionType, audioAttachment);
        host.pageController.shouldHandle(message2);
    }

    @Override
    public void onRecordError() {
        // The error toast is shown only once the recorder has reported it is prepared.
        if (recordFinished) {
            Toast.makeText(host.activity, R.string.recording_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRecordTimeLimit(int expectedTimeLimitSeconds) {
        // The recording view is hidden first, then a confirm dialog is shown; its result is
        // observed on the activity's lifecycle.
        hideRecordingView();
        DialogUtils.confirm(host.activity, 0, R.string.recording_max_time)
                .observe(host.activity, confirm -> onTimeLimitReached(expectedTimeLimitSeconds, confirm));
    }

    private void onTimeLimitReached(int expectedTimeLimitSeconds, Boolean confirm) {
        // Only a non-null true answer ends the recording with the reported limit; a decline or
        // null leaves the recorder as is.
        if (confirm != null && confirm) {
            audioRecorder.handleEndRecord(true, expectedTimeLimitSeconds);
        }
    }

    public boolean isRecording() {
        return audioRecorder != null && audioRecorder.isRecording();
    }

    public void dispatchActionResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Shifting left 16 then right 24 extracts bits 8 to 15 as a signed byte, which holds the
        // action's position plus one. For example, 0x0203 gives 2, so action index 1 receives
        // inner code 3; 0 means the code is not from an action.
        int index = (requestCode << 16) >> 24;
        if (index != 0) {
            index--;
            if (index < 0 || index >= actions.size()) {
                Logger.d(TAG, "request code out of actions' range");
                return;
            }

            InputAction action = actions.get(index);
            if (action != null) {
                // The low 8 bits are the action's own request code.
                int resultCodeOnly = (requestCode & 0x000000FF);
                action.onActivityResult(resultCodeOnly, resultCode, data);
            }
        }
    }

    public String getInputText() {
        // Trimmed, unlike the text the send button builds a message from.
        return messageEditText.getText().toString().trim();
    }

    public boolean isAudioMode() {
        return audioMode;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }
}
