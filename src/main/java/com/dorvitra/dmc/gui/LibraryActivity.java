/*
 * Shows one media server container as a grid and sends tapped items to the current renderer.
 * onResume browses MainActivity.INSTANCE.browseId through the DMS processor. m_listener fills the
 * adapter page by page and rebuilds the playlist from it. play, doNext and doPrev hand a
 * PlaylistItem to the DMR processor. m_dmrListener watches the renderer's position and, when
 * playback stops at the end with auto next on, plays the next playlist item. m_loadMore,
 * m_position and m_max are shared between the click handler, both listeners and play.
 */
package com.dorvitra.dmc.gui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.abstractactivity.UpnpListenerActivity;
import com.dorvitra.dmc.gui.actionbar.RendererControlView;
import com.dorvitra.dmc.gui.adapter.ImageObjectArrayAdapter;
import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor;
import com.dorvitra.dmc.processor.interfaces.DMSProcessor;
import com.dorvitra.dmc.processor.interfaces.PlaylistProcessor;

import java.util.List;
import java.util.Map;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.item.Item;

/**
 * The Library tab: the music ("0/1") or video ("0/2") of the phone's own media server; a tap
 * plays the item on the renderer, with auto next the following item plays when one ends.
 */
public class LibraryActivity extends UpnpListenerActivity {

	private ImageObjectArrayAdapter m_adapter;
	private GridView m_listView;
	private View nofound_layout;
	private RendererControlView m_controlView;
	private DMSProcessor m_dmsProcessor;
	private PlaylistProcessor m_playlistProcessor;
	/**
	 * True while the pending browse is a next page, to be appended after the load-more cell is
	 * dropped; false when the result replaces the whole grid.
	 */
	private boolean m_loadMore;
	/** The renderer's last position past the start, and the item's length, in seconds. */
	private long m_position, m_max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_activity);
		MainActivity.setMpoDMS();
		m_adapter = new ImageObjectArrayAdapter(this, 1);
		m_listView = findViewById(R.id.lv_ServerContent);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// "-1" is the id of the load-more cell that m_listener appends. Any other position
				// is also the item's playlist index, because the playlist is rebuilt from the
				// adapter in the same order and the cell is added after it.
				if (m_adapter.getItem(position).getId().equals("-1")) {
					m_loadMore = true;
					m_dmsProcessor.nextPage(m_listener);
				} else {
					m_playlistProcessor.setCurrentItem(position);
					play(PlaylistItem.createFromDLDIObject(m_adapter.getItem(position)));
				}
			}
		});
		nofound_layout = findViewById(R.id.error_rl);
		m_controlView = findViewById(R.id.rendererControlView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// taken once, as ImageLibraryActivity does: a new one would page the root container
		if (m_dmsProcessor == null) {
			m_dmsProcessor = MainActivity.UPNP_PROCESSOR.getDMSProcessor();
		}
		// Fetched on every resume and handed to the adapter, which highlights the playlist's
		// current index.
		m_playlistProcessor = MainActivity.UPNP_PROCESSOR.getPlaylistProcessor();
		m_adapter.setPlaylistProcessor(m_playlistProcessor);
		MainActivity.checkAndsetDMR();
		m_controlView.connectToDMR();
		MainActivity.UPNP_PROCESSOR.addDMRListener(m_dmrListener);
		// Browses only when the requested container changed; browseOldId is set only after a
		// non-empty result, so an empty container is browsed again on the next resume.
		if (!MainActivity.INSTANCE.browseId.equals(MainActivity.INSTANCE.browseOldId)) {
			m_loadMore = false;
			m_dmsProcessor.browse(MainActivity.INSTANCE.browseId, 0, m_listener);
		}
	}

	@Override
	protected void onPause() {
		// Mirrors onResume, so a paused screen gets no renderer events and its control view is
		// detached.
		m_controlView.disconnectToDMR();
		MainActivity.UPNP_PROCESSOR.removeDMRListener(m_dmrListener);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back steps to the previous screen through MainActivity; when go_pre reports there is
		// none, tab 3 is selected.
		if (!MainActivity.INSTANCE.go_pre()) {
			MainActivity.INSTANCE.setTab(3);
		}
	}

	private void play(PlaylistItem item) {
		DMRProcessor dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
		if (dmrProcessor == null) {
			new AlertDialog.Builder(this).setTitle(R.string.notice).setMessage(R.string.please_setting)
					.setPositiveButton(R.string.ok, null).show();
			return;
		}
		// Clearing m_max keeps the old item's stop from starting auto next until a new position
		// with a length has been reported.
		m_max = 0;
		m_controlView.connectToDMR(); // its Stop disconnected it
		// Redraws the grid so the highlight follows the playlist's new current index.
		m_adapter.notifyDataSetChanged();
		Toast.makeText(this, item.getTitle() + getString(R.string.push), Toast.LENGTH_SHORT).show();
		dmrProcessor.setURIandPlay(item);
	}

	public void doNext() {
		// Null means the playlist has no next item; nothing is sent to the renderer then.
		PlaylistItem item = m_playlistProcessor.next();
		if (item == null) {
			Toast.makeText(this, R.string.lastone, Toast.LENGTH_SHORT).show();
		} else {
			play(item);
		}
	}

	public void doPrev() {
		PlaylistItem item = m_playlistProcessor.previous();
		if (item == null) {
			Toast.makeText(this, R.string.firstone, Toast.LENGTH_SHORT).show();
		} else {
			play(item);
		}
	}

	private DMSProcessor.DMSProcessorListner m_listener = new DMSProcessor.DMSProcessorListner() {
		@Override
		public void onBrowseComplete(String objectID, final boolean haveNext, boolean havePrev,
				final Map<String, List<? extends DIDLObject>> result) {
			// The result may arrive on another thread, and the adapter and views must only be
			// changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_loadMore) {
						// The last cell is the load-more cell from the previous page, so it is
						// removed before appending; e.g. 20 items plus the cell, then 20 more,
						// give 40 items and a new cell if haveNext.
						m_adapter.remove(m_adapter.getItem(m_adapter.getCount() - 1));
					} else {
						m_adapter.clear();
					}
					m_adapter.addAll(result.get("Items"));
					// Rebuilt before the load-more cell is added, so the playlist holds only media
					// items, in grid order.
					m_playlistProcessor.removeAll();
					for (int i = 0; i < m_adapter.getCount(); i++) {
						m_playlistProcessor.addDIDLObject(m_adapter.getItem(i));
					}
					if (haveNext) {
						Item item = new Item();
						item.setTitle(getString(R.string.loadmore));
						item.setId("-1");
						m_adapter.add(item);
					}
					// Empty means neither items nor a load-more cell; the not-found layout then
					// replaces the grid.
					boolean empty = m_adapter.isEmpty();
					m_listView.setVisibility(empty ? View.GONE : View.VISIBLE);
					nofound_layout.setVisibility(empty ? View.VISIBLE : View.GONE);
					if (!empty) {
						MainActivity.INSTANCE.browseOldId = MainActivity.INSTANCE.browseId;
					}
				}
			});
		}

		@Override
		public void onBrowseFail(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LibraryActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
		}
	};

	/** Auto next: the renderer stopped at the end of the item, not halfway. */
	private DMRProcessor.DMRProcessorListner m_dmrListener = new DMRProcessor.DMRProcessorListner() {
		@Override
		public void onUpdatePosition(long current, long max) {
			// Reports of 0 are skipped so they never overwrite the last real position and length.
			if (current > 0) {
				m_position = current;
				m_max = max;
			}
		}

		@Override
		public void onStoped() {
			// Position is polled once a second, so the last one seen may be two short of the end.
			if (MainActivity.auto_next && m_max > 0 && m_position >= m_max - 2) {
				// Cleared before the jump so a repeated stop report cannot start a second next.
				m_max = 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// doNext changes views and shows toasts, so it is posted to the UI thread.
						doNext();
					}
				});
			}
		}

		@Override
		public void onPlaying() {
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onErrorEvent(String error) {
		}

		@Override
		public void onActionFail(Action actionCallback, UpnpResponse response, String cause) {
		}

		@Override
		public void onCheckURLStart() {
		}

		@Override
		public void onCheckURLEnd() {
		}
	};
}
