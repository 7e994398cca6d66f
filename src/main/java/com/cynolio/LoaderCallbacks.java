/*
 * Declares a nested callback interface whose single method reports that loading succeeded.
 */
package com.cynolio;

/**
 * 图片加载的回调
 */
public interface LoaderCallbacks {

    interface LoadStateListener {
        /** 加载成功 */
        void onLoaded();
    }
}
