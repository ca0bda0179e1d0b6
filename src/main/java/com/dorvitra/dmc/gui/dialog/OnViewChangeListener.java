/*
 * Callback that reports a change of view, identified by an int code.
 */
package com.dorvitra.dmc.gui.dialog;

public interface OnViewChangeListener {
	public void onViewChange(int view);

}
