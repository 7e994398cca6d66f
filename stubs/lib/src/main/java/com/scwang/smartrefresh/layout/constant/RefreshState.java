// Stand-in for the pull-to-refresh library's state enum (its 1.x release is served by no registry),
// with the state the code names: None, the layout at rest.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None
}
