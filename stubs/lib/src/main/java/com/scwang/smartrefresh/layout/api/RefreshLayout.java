// Stand-in for the pull-to-refresh library's layout interface (its 1.x release is served by no
// registry): the layout that hands itself to a header's callbacks. The code calls none of its members.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
