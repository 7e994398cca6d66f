/*
 * Base for prefix-based uri handlers: constructing one stores the router and lets the subclass
 * register its prefixes there.
 */
package com.cynolio.common.link;

import android.content.Context;
import android.net.Uri;

/**
 * Desc: 针对不同类型的Uri的处理方式
 */

public abstract class UriHandler {
    protected UriRouter registry;

    public UriHandler(UriRouter registry) {
        this.registry = registry;
        // register runs before subclass instance fields are initialised, so it should rely only on
        // its argument and static state.
        register(registry);
    }

    protected abstract void register(UriRouter registry);

    public abstract boolean handle(Context context, Uri uri, boolean force);
}
