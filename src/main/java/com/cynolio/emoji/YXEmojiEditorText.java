/*
 * An edit text whose key listener and input connection both pass through an androidx
 * EmojiEditTextHelper, so the helper's emoji handling covers typed keys and input method edits.
 */
package com.cynolio.emoji;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.emoji.widget.EmojiEditTextHelper;

import com.cynolio.common.keyboard.YXEditText;

public class YXEmojiEditorText extends YXEditText {
    
    private EmojiEditTextHelper emojiHelper;
    
    public YXEmojiEditorText(Context context) {
        super(context);
    }
    
    public YXEmojiEditorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public YXEmojiEditorText(
         Context context,
         AttributeSet attrs,
         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onInitView() {
        // Wraps whatever key listener the base class installed during its own setup.
        super.setKeyListener(getEmojiEditTextHelper().getKeyListener(this.getKeyListener()));
    }
    
    @Override
    public void setKeyListener(KeyListener keyListener) {
        super.setKeyListener(getEmojiEditTextHelper().getKeyListener(keyListener));
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        return getEmojiEditTextHelper().onCreateInputConnection(ic, outAttrs);
    }
    
    /**
     * Created on first use rather than in a field initializer: TextView's constructor can call
     * setKeyListener before this class's fields are initialized. Because emojiHelper has no
     * initializer, a helper made during that call is kept.
     */
    private EmojiEditTextHelper getEmojiEditTextHelper() {
        if (emojiHelper == null) {
            emojiHelper = new EmojiEditTextHelper(this);
        }
        return emojiHelper;
    }
}
