/*
 * A factory for TypedItem lists that uses each item's stored type as its view type, and that
 * shares header, item, footer and empty type constants offset from one common base.
 */
package com.cynolio.common.adpter;

public abstract class ViewTypeResolver extends ViewHolderFactory<TypedItem> {
    private static final int TYPE_BASE = 569100;
    public static final int TYPE_HEADER = TYPE_BASE + 1;
    public static final int TYPE_ITEM = TYPE_BASE + 2;
    public static final int TYPE_FOOTER = TYPE_BASE + 3;
    public static final int TYPE_EMPTY = TYPE_BASE + 4;


    @Override
    public int getItemType(TypedItem item, int position) {
        return item.getType();
    }
}
