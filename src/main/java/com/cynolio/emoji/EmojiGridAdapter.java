/*
 * Fills one page of an emoji grid from the shared list in EmojiManager, starting at startIndex; a
 * full page shows 27 emoji cells plus a delete cell, and each cell's tag carries its emoji text or
 * "/DEL" so a click handler can tell them apart.
 */
package com.cynolio.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynolio.R;

public class EmojiGridAdapter extends BaseAdapter {
    
    private Context context;
    private int startIndex;
    
    public EmojiGridAdapter(Context context, int startIndex) {
        this.context = context;
        this.startIndex = startIndex;
    }
    
    @Override
    public int getCount() {
        // Counts the cells left from startIndex plus one delete cell, capped at 28. With 100
        // emojis and startIndex 81, min(20, 28) gives 20 cells: 19 emojis and the delete cell.
        return Math.min(EmojiManager.getEmojiCount() - startIndex + 1, 28);
    }
    
    @Override
    public Object getItem(int arg0) {
        return null;
    }
    
    @Override
    public long getItemId(int arg0) {
        return startIndex + arg0;
    }
    
    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        View emoji_grid =
                LayoutInflater.from(context).inflate(R.layout.im_widget_emoji_keyboard_item, null);
        TextView tv = (TextView) emoji_grid;
        String text = null;
        
        int grid_Count = EmojiManager.getEmojiCount();
        int index = startIndex + arg0;
        // Position 27 on a full page, or the first index past the list on the last page, becomes
        // the delete cell.
        if (arg0 == 27 || index == grid_Count) {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.im_emoji_del, 0, 0, 0);
            text = "/DEL";
        }
        else if (index < grid_Count) {
            text = EmojiManager.getEmoji(index);
            tv.setText(text);
        }
        tv.setTag(text);
        return emoji_grid;
    }
}
