/*
 * One category tab of the panel, supplying a normal icon bitmap and a selected icon bitmap.
 */
package com.cynolio.emoji;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 表情面板底部的一个分类标签
 */
public interface EmoticonTab {

    Bitmap getIcon(Context context);

    Bitmap getSelectedIcon(Context context);
}
