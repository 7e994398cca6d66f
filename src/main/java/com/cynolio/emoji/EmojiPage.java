/*
 * Describes one page of a paged emoji grid over a shared list. setup gives the page its index, the
 * page total and the grid size; the page maps local positions to list entries by an offset; and
 * subclasses create and bind its view once, after which it is cached.
 */
package com.cynolio.emoji;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class EmojiPage {
    
    private List<String> emojis;
    private int rows;
    private int columns;
    private int pageIndex;     //从0开始
    private int pageCount;     //总页数
    
    private View view;
    
    protected EmojiPage() {}
    
    protected final void setup(
         int pageIndex,
         int pageCount,
         List<String> emojis,
         int columns,
         int rows) {
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.emojis = emojis;
        this.columns = columns;
        this.rows = rows;
    }
    
    private int getPageOffset() {
        return rows * columns * pageIndex;
    }
    
    /**
     * Full pages hold rows*columns items and the last page holds the rest: for 50 emojis on a 3x7
     * grid over 3 pages, the last page has 50 - 21*2 = 8.
     */
    public int getItemCount() {
        int itemCount;
        if (pageIndex == pageCount - 1) {
            itemCount = emojis.size() - rows * columns * (pageCount - 1);
        }
        else {
            itemCount = rows * columns;
        }
        return itemCount;
    }
    
    public String getEmojiAt(int index) {
        return emojis.get(getPageOffset() + index);
    }
    
    public View getView() {
        return view;
    }
    
    /**
     * The view is created and bound only on the first call; later calls return the cached view
     * even when position differs.
     */
    public final View obtainView(ViewGroup parent, int position) {
        if (view == null) {
            view = createView(parent, position);
            bindView(view, position);
        }
        return view;
    }
    
    public int getColumns() {
        return columns;
    }
    
    public int getRows() {
        return rows;
    }
    
    protected abstract View createView(ViewGroup parent, int position);
    
    protected abstract void bindView(View view, int position);
}
