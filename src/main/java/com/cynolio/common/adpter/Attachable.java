/*
 * Holder-side hook that BaseRecyclerAdapter calls when a holder's view is attached to or detached
 * from the window.
 */
package com.cynolio.common.adpter;

public interface Attachable {

	void onViewAttached();

	void onViewDetached();

}
