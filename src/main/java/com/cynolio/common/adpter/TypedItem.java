/*
 * Pairs a data object with an int view type so that one adapter list can hold rows of different
 * kinds. ViewTypeResolver reports this type as the row's view type.
 */
package com.cynolio.common.adpter;

public class TypedItem<T> {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_PLACEHOLDER = -2;
    public static final int TYPE_SPACER = -3;

    private int type;
    private T data;

    public TypedItem() {
        // The default constructor leaves data null and the type at TYPE_NONE.
        this.type = TYPE_NONE;
    }

    public TypedItem(int type) {
        this.type = type;
    }

    public TypedItem(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
