package com.dorvitra.dmc.gui;

import com.dorvitra.dmc.gui.abstractactivity.UpnpListenerActivity;

/**
 * The Library tab: the music or video of the phone's own media server.
 */
public class LibraryActivity extends UpnpListenerActivity {

	public void doNext() {
	}

	public void doPrev() {
	}
}
