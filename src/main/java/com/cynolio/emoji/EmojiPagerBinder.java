/*
 * Builds a paged emoji ViewPager from a raw text resource. setupPager reads the non-empty lines,
 * splits them into EmojiPage objects that the subclass makes through createPage, and installs an
 * EmojiPagerAdapter over them. Every page shares the full list and finds its slice from its own
 * index.
 */
package com.cynolio.emoji;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RawRes;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class EmojiPagerBinder {
    
    private ViewPager viewPager;
    
    public EmojiPagerBinder(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
    
    public void setupPager(@RawRes int emojiResId, int columns, int rows) {
        Context context = viewPager.getContext();
        List<String> emojis = loadEmojiLines(context, emojiResId);
        viewPager.setAdapter(new EmojiPagerAdapter(paginate(emojis, columns, rows)));
    }
    
    private static List<String> loadEmojiLines(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        List<String> list = new LinkedList<>();
        String line;
        
        try {
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    list.add(line);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                reader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return list;
    }
    
    private List<EmojiPage> paginate(List<String> emojis, int columns, int rows) {
        // Ceiling of size over page capacity: 50 emojis at 21 per page give 49/21 + 1 = 3 pages,
        // and 42 give 2. An empty list still yields one page, since -1/21 truncates to 0;
        // columns*rows of zero throws ArithmeticException.
        int pageCount = (emojis.size() - 1) / (columns * rows) + 1;
        List<EmojiPage> emojiPages = new ArrayList<>(pageCount);
        
        for (int i = 0; i < pageCount; i++) {
            // setup runs right after creation, so each page has its index and grid before the
            // adapter asks for its view.
            EmojiPage page = createPage(i);
            page.setup(i, pageCount, emojis, columns, rows);
            emojiPages.add(page);
        }
        
        return emojiPages;
    }
    
    protected abstract EmojiPage createPage(int pageIndex);
}
