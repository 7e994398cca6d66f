/*
 * Shared constants for view type numbers 0 to 4.
 */
package com.cynolio.common.adpter.list;

public interface ViewTypes {
    int TYPE_0 = 0;
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    int TYPE_4 = 4;
}
