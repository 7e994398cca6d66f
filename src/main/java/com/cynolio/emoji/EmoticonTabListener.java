package com.cynolio.emoji;

public interface EmoticonTabListener {

    /** 翻页到了第 tabIndex 个标签的页面 */
    void onTabSelected(int tabIndex);
}
