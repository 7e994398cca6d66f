/*
 * Loads the non-empty lines of the emoji raw resource once, when the class is first used, and
 * serves them by index. The static initializer needs AppContextHolder to already hold an
 * application context at that moment.
 */
package com.cynolio.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class EmojiManager {
    
    private static final List<String> emojis;
    
    static {
        Context context = AppContextHolder.getAppContext();
        emojis = loadEmojis(context, R.raw.emoji);
    }
    
    private static List<String> loadEmojis(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        List<String> list = new LinkedList<>();
        String line;
        
        try {
            // Each non-empty line is one entry and blank lines are skipped; a read error keeps
            // whatever was read before it.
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
            // Closing in finally releases the stream whether reading finished or failed.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return list;
    }
    
    public static final int getEmojiCount() {
        return emojis.size();
    }
    
    public static final String getEmoji(int index) {
        // Indexes outside 0 to size-1 give null rather than throwing.
        return index >= 0 && index < emojis.size() ? emojis.get(index) : null;
    }
}
