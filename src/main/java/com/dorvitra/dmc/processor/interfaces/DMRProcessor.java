/*
 * Commands for a renderer (load an item and play it, play, pause, stop, seek, set and read the
 * volume), with a listener through which playback state, position, errors, failed actions and URL
 * checks come back.
 */
package com.dorvitra.dmc.processor.interfaces;

import com.dorvitra.dmc.gui.adapter.PlaylistItem;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;

/**
 * Drives the current renderer's AVTransport and RenderingControl.
 */
public interface DMRProcessor {

	void setURIandPlay(PlaylistItem item);

	void play();

	void pause();

	void stop();

	/** position as "hh:mm:ss" */
	void seek(String position);

	void setVolume(int volume);

	int getVolume();

	interface DMRProcessorListner {
		/** current and max in seconds */
		void onUpdatePosition(long current, long max);

		void onPlaying();

		void onPaused();

		void onStoped();

		void onErrorEvent(String error);

		void onActionFail(Action actionCallback, UpnpResponse response, String cause);

		void onCheckURLStart();

		void onCheckURLEnd();
	}
}
