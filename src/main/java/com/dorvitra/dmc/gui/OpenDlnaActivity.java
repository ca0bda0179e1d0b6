/*
 * Lets the user pick a UPnP media renderer and send it one item that another app handed over by a
 * view or send intent. onCreate binds the shared UPnP processor, wires the renderer list and seek
 * bar, and turns the incoming intent into m_playToURI, a local file path or an http URL. Renderer
 * add and remove callbacks keep the list adapter current on the UI thread. Tapping a renderer
 * makes it current, registers the playback listener and plays m_playToURI on it, or shows a dialog
 * that ends the activity when there is nothing playable. Playback callbacks then drive the seek
 * bar and time labels.
 */
package com.dorvitra.dmc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.adapter.DeviceArrayAdapter;
import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.gui.adapter.Top10Item;
import com.dorvitra.dmc.processor.impl.UpnpProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor;
import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;
import com.dorvitra.dmc.processor.upnp.LocalContentDirectoryService;
import com.dorvitra.dmc.utility.Utility;

import java.net.URLDecoder;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.types.UDN;
import org.jupnp.support.model.DIDLObject;

public class OpenDlnaActivity extends Activity implements
		UpnpProcessor.UpnpProcessorListener {
	/**
	 * Public and static, so it always holds the processor made by the latest onCreate; onDestroy
	 * unbinds through it.
	 */
	public static UpnpProcessor UPNP_PROCESSOR = null;

	private ProgressDialog m_progress;
	private DeviceArrayAdapter m_dmrAdapter;
	private ListView m_dmrList;

	/**
	 * Empty means nothing to play; written only by handleExternalPlayingIntent and read when a
	 * renderer is tapped.
	 */
	private String m_playToURI = "";

	private TextView m_tv_max, m_tv_current;
	private LinearLayout m_ll_conrtol;
	private SeekBar m_sb_duration;
	/**
	 * True while the user drags the seek bar, so onUpdatePosition stops moving the thumb under the
	 * finger.
	 */
	private boolean m_isSeeking = false;

	private static String m_title;

	/**
	 * Message 1000 dismisses the progress dialog; refresh posts it one second after it relists
	 * renderers.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// refresh finished: hide the progress dialog
			case 1000:
				m_progress.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dmrlist);

		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		UPNP_PROCESSOR = new UpnpProcessorImpl(this);
		// The outcome arrives later through onStartComplete or onStartFailed, which fill the list
		// or end the activity.
		UPNP_PROCESSOR.bindUpnpService();

		m_dmrList = findViewById(R.id.dmrList);
		m_dmrAdapter = new DeviceArrayAdapter(this, 0);
		m_dmrList.setOnItemClickListener(this.onDMRClick);
		m_dmrList.setAdapter(m_dmrAdapter);

		m_progress = new ProgressDialog(this);
		m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_progress.setMessage(getString(R.string.waitting));
		m_progress.setCancelable(true);
		m_progress.setCanceledOnTouchOutside(false);

		m_tv_current = findViewById(R.id.tv_current);
		m_ll_conrtol = findViewById(R.id.ll_conrtol);
		m_tv_max = findViewById(R.id.tv_max);
		m_sb_duration = findViewById(R.id.sb_duration);
		m_sb_duration.setOnSeekBarChangeListener(this.onSeekLineListener);

		Intent intent = getIntent();

		// Only the launching intent is read here; onNewIntent handles the ones that arrive while
		// the activity is alive.
		handleExternalPlayingIntent(intent);

	}

	public void wifi_refresh(View view) {
		m_progress.show();
		refresh();
	}

	public void onCloseClick(View view) {
		callStopAndQuit();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d("BDA", "onNewIntent() ---> Enter");
		handleExternalPlayingIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UPNP_PROCESSOR.unbindUpnpService();
	}
	
	/**
	 * Clears the list and records which renderer is current, then re-adds every known renderer;
	 * addDMR posts each add to the UI thread, so rows appear after this returns.
	 */
	private void refresh() {
		synchronized (m_dmrAdapter) {
			m_dmrAdapter.clear();
			// With no current renderer an empty UDN is set, so no previously selected device stays
			// marked.
			if (UPNP_PROCESSOR.getCurrentDMR() != null)
				m_dmrAdapter.setCurrentDeviceUDN(UPNP_PROCESSOR.getCurrentDMR()
						.getIdentity().getUdn().getIdentifierString());
			else
				m_dmrAdapter.setCurrentDeviceUDN("");
		}
		for (Device device : UPNP_PROCESSOR.getDMRList()) {
			addDMR(device);
		}
		handler.sendEmptyMessageDelayed(1000, 1000);
	}

	/**
	 * Every adapter change is posted through runOnUiThread, so the device callbacks can call this
	 * from any thread.
	 */
	private void addDMR(Device device) {

		final Device curDevice = device;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Any device whose display string does not start with "Microsoft" sets the title
				// to the tap prompt; this already runs on the UI thread, so the inner
				// runOnUiThread runs at once.
				if (!curDevice.getDisplayString()
						.startsWith("Microsoft")) {
					OpenDlnaActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							OpenDlnaActivity.this.setTitle(getString(R.string.playclick));
						}
					});
				}

				synchronized (m_dmrAdapter) {
					// The app's own LocalDevice is never listed, even if the processor reports it.
					if (!(curDevice instanceof LocalDevice)) {
						m_dmrAdapter.add(curDevice);
					}
				}

			}
		});
	}

	private void removeDMR(final Device device) {
		runOnUiThread(new Runnable() {
			public void run() {
				synchronized (m_dmrAdapter) {
					m_dmrAdapter.remove(device);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		callStopAndQuit();
	}

	/**
	 * Fills the list once the bound service reports that it has started.
	 */
	@Override
	public void onStartComplete() {
		for (Device device : UPNP_PROCESSOR.getDMRList()) {
			addDMR(device);
		}
	}

	private void callStopAndQuit() {
		try {
			// A failure to stop, including a missing renderer processor, is ignored so finish
			// always runs.
			UPNP_PROCESSOR.getDMRProcessor().stop();
		} catch (Exception e) {
		}
		finish();
	}

	@Override
	public void onStartFailed() {
		new AlertDialog.Builder(this)
				.setMessage(
						R.string.cannot_start_upnp_service_please_try_again_later)
				.setTitle(getString(R.string.unableservice))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setCancelable(false).create().show();
	}

	@Override
	public void onNetworkChanged() {
	}

	@Override
	public void onRouterError(String cause) {
	}

	@Override
	public void onRouterEnabledEvent() {
	}

	@Override
	public void onRouterDisabledEvent() {
	}

	@Override
	public void onDeviceAdded(Device device) {
		// Only devices of the standard MediaRenderer type reach the list; every other device type
		// is ignored.
		if (device.getType().getNamespace()
				.equals("schemas-upnp-org")
				&& device.getType().getType()
						.equals("MediaRenderer")) {
			addDMR(device);
		}
	}

	@Override
	public void onDeviceRemoved(Device device) {
		if (device.getType().getNamespace()
				.equals("schemas-upnp-org")
				&& device.getType().getType()
						.equals("MediaRenderer")) {
			removeDMR(device);
		}
	}

	/**
	 * Selecting a renderer registers the playback listener and scans local media before
	 * m_playToURI is resolved against it.
	 */
	private ListView.OnItemClickListener onDMRClick = new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			if (UPNP_PROCESSOR != null) {
				UPNP_PROCESSOR.addDMRListener(OpenDlnaActivity.this.m_dmrListener);
				LocalContentDirectoryService
						.scanMedia(OpenDlnaActivity.this);
			}
			Device device = m_dmrAdapter.getItem(position);
			UDN udn = device.getIdentity().getUdn();

			UPNP_PROCESSOR.setCurrentDMR(udn);

			synchronized (m_dmrAdapter) {
				m_dmrAdapter.setCurrentDeviceUDN(udn.getIdentifierString());
				// The new current UDN is set and the list redrawn so the chosen row is marked.
				m_dmrAdapter.notifyDataSetChanged();
			}

			Log.d("BDA", " call itemclick m_playToURI = " + m_playToURI);
			if ((m_playToURI != null) && !m_playToURI.isEmpty()) {
				if (m_playToURI.startsWith("http://")) {
					Top10Item top10item = new Top10Item(m_playToURI,
							getString(R.string.thridapp));
					PlaylistItem item = PlaylistItem.createTop10PlaylistItem(top10item);
					playItemAndClose(item);
				} else {
					DIDLObject didlObj = LocalContentDirectoryService
							.getDIDLObjectFromPath(m_playToURI);
					if (didlObj != null) {
						PlaylistItem item = UPNP_PROCESSOR.getPlaylistProcessor()
								.addDIDLObject(didlObj);

						playItemAndClose(item);
					} else {
						closeActivity();
					}
				}
			} else {
				closeActivity();
			}

		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekLineListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			m_isSeeking = false;
			DMRProcessor dmrProcessor = UPNP_PROCESSOR.getDMRProcessor();
			if (dmrProcessor != null) {
				// The thumb position uses the same units as the positions from onUpdatePosition
				// and is sent to the renderer as a time string.
				dmrProcessor.seek(Utility.getTimeString(seekBar.getProgress()));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			m_isSeeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			DMRProcessor dmrProcessor = UPNP_PROCESSOR.getDMRProcessor();
			if (dmrProcessor != null) {
				// Updates the current-time label on every change, including drags, whenever a
				// renderer processor exists.
				m_tv_current.setText(Utility.getTimeString(m_sb_duration
						.getProgress()));
			}
		}
	};

	private DMRProcessor.DMRProcessorListner m_dmrListener = new DMRProcessor.DMRProcessorListner() {

		@Override
		public void onPlaying() {
			OpenDlnaActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The control bar stays hidden until the first onPlaying report.
					if (m_ll_conrtol.getVisibility() == View.GONE) {
						m_ll_conrtol.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		@Override
		public void onStoped() {
			OpenDlnaActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_sb_duration.setProgress(0);
				}
			});
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onUpdatePosition(final long current, final long max) {
			if (!m_isSeeking) {
				final String currentText = Utility
						.getTimeString(current);
				final String maxText = Utility.getTimeString(max);
				OpenDlnaActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						m_tv_current.setText(currentText);
						m_tv_max.setText(maxText);
						// The maximum is set before the progress because a seek bar clamps
						// progress to its current maximum.
						m_sb_duration.setMax((int) max);
						m_sb_duration.setProgress((int) current);
						m_sb_duration.invalidate();
					}
				});
			}
		}

		@Override
		public void onErrorEvent(String error) {
		}

		@Override
		public void onActionFail(final Action actionCallback,
				UpnpResponse operation, final String defaultMsg) {
		}

		@Override
		public void onCheckURLStart() {
		}

		@Override
		public void onCheckURLEnd() {
		}

	};

	/**
	 * Shows the cannot-play dialog; the activity finishes only through its OK button.
	 */
	private void closeActivity() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.sorry_this_item_cannot_be_played_)
				.setTitle(R.string.cannot_play_item)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}

	/**
	 * Stores the title, shows a toast and sends the item to the current renderer; any exception is
	 * swallowed and the activity stays open.
	 */
	private void playItemAndClose(PlaylistItem item) {
		try {
			m_title = item.getTitle();
			Toast.makeText(this,
					m_title + OpenDlnaActivity.this.getString(R.string.push),
					Toast.LENGTH_SHORT).show();
			UPNP_PROCESSOR.getDMRProcessor().setURIandPlay(item);
		} catch (Exception e) {
		}

	}

	private void handleExternalPlayingIntent(Intent intent) {

		try {
			// An intent with any other action leaves m_playToURI unchanged, so a value from an
			// earlier intent is kept.
			if (intent != null) {
				if (Intent.ACTION_VIEW.equals(intent.getAction())) {
					// A content URI is resolved to a file path through the MediaStore DATA column.
					if (intent.getDataString().startsWith("content://")) {
						Log.d("BDA", " 情况0");
						Uri uri = intent.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						@SuppressWarnings("deprecation")
						Cursor actualimagecursor = managedQuery(uri, proj,
								null, null, null);

						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();

						m_playToURI = actualimagecursor
								.getString(actual_image_column_index);
					} else {
						if (intent.getDataString().startsWith("http://")) {
							m_playToURI = intent.getDataString();
						} else {
							Log.d("BDA", " 情况1.2");
							// strip the "file://" prefix
							m_playToURI = URLDecoder.decode(intent.getDataString().substring(7),"UTF-8");
						}

					}
				} else if (Intent.ACTION_SEND.equals(intent.getAction())) {
					// Shared plain text is taken whole as the URI, for example a link.
					if (intent.getType().equals("text/plain")) {
						Log.d("BDA", " 情况2");
						m_playToURI = intent.getExtras()
								.get(Intent.EXTRA_TEXT).toString();
					} else {
						Uri uri = (Uri) intent.getExtras().get(
								Intent.EXTRA_STREAM);

						if (uri.toString().startsWith("content://")) {
							String[] proj = { MediaStore.Images.Media.DATA };
							@SuppressWarnings("deprecation")
							Cursor actualimagecursor = managedQuery(uri, proj,
									null, null, null);

							int actual_image_column_index = actualimagecursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							actualimagecursor.moveToFirst();

							m_playToURI = actualimagecursor
									.getString(actual_image_column_index);
							Log.d("BDA", " 情况3");
						} else {
							m_playToURI = ((Uri) intent.getExtras().get(
									Intent.EXTRA_STREAM)).getPath();
							Log.d("BDA", " 情况4");
						}
					}
				}
			}
			Log.d("BDA", " m_playToURI ==" + m_playToURI);
		} catch (Exception e) {
			e.printStackTrace();
			closeActivity();
		}
	}
}
