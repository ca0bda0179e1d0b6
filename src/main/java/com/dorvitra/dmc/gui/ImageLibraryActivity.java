/*
 * Lists the pictures of a media-server container in a grid, shows the chosen one large, and can
 * send it to a renderer or save a rotated copy. onResume calls browseRootContainer, which asks the
 * DMS processor for a listing; m_listener then fills m_adapter on the UI thread and hands the new
 * rows to addAllItem, which copies them into the playlist. A grid click, doNext or doPrev sets
 * current and calls draw_album, which loads the picture from a local path and, while the share box
 * is checked, pushes it through playItem. The rotate buttons move rotateStep between -1 and 1.
 * Shared state lives in MainActivity's static fields: UPNP_PROCESSOR, browseId and browseOldId,
 * and mIp.
 */
package com.dorvitra.dmc.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.abstractactivity.UpnpListenerActivity;
import com.dorvitra.dmc.gui.actionbar.SwipeImageDetector;
import com.dorvitra.dmc.gui.actionbar.TouchImageView;
import com.dorvitra.dmc.gui.adapter.ImageObjectArrayAdapter;
import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.processor.impl.UdpProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor;
import com.dorvitra.dmc.processor.interfaces.DMSProcessor;
import com.dorvitra.dmc.processor.interfaces.PlaylistProcessor;
import com.dorvitra.dmc.processor.interfaces.UdpProcessor;
import com.dorvitra.dmc.utility.Cache;
import com.dorvitra.dmc.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.item.Item;

public class ImageLibraryActivity extends UpnpListenerActivity {

	private static final String TAG = "BDA";

	/**
	 * Holds the listed objects; while the server has more pages, the last entry is a placeholder
	 * whose id is "-1". Both current and the playlist work with these positions.
	 */
	private ImageObjectArrayAdapter m_adapter;
	private GridView m_listView;
	private Context mcontext;
	private UdpProcessor m_UdpProcessor;
	private TouchImageView m_album_pic;
	private ImageView control_imageview;
	private SwipeImageDetector m_swipeDetector;

	/**
	 * Position in m_adapter of the picture shown; -1 until one is chosen.
	 */
	private int current = -1;
	private boolean flag = false;
	/**
	 * Message code that handler answers by scrolling the grid one more step.
	 */
	private final int FLUSH = 2;
	private Scroller scroller;
	private RelativeLayout nofound_layout;

	/**
	 * Decode options the rotate buttons use to read the picture file.
	 */
	private BitmapFactory.Options bitoptions;

	/**
	 * True when the last listing was for object id "0"; upOneLevel then stays put.
	 */
	protected boolean m_isRoot;
	/**
	 * Set only once, on the first resume that finds UPNP_PROCESSOR; while it is non-null, onResume
	 * does not fetch the DMS processor again.
	 */
	private String m_currentDMSUDN;
	private DIDLObject object;
	private ProgressDialog m_progressDlg;
	private PlaylistProcessor m_playlistProcessor;
	private DMSProcessor m_dmsProcessor;
	/**
	 * Tells onBrowseComplete whether a listing is a further page to append (true) or a fresh list
	 * that replaces the grid (false).
	 */
	private boolean m_loadMore;
	private CheckBox m_btn_share;
	private DMRProcessor m_dmrProcessor;
	private Button leftRotateBtn, rightRotateBtn;
	/**
	 * Reset to null before each rotation, so the catch blocks can tell that no rotated bitmap was
	 * made.
	 */
	private Bitmap rotatedBMP;
	private ImageView rotation;
	/**
	 * Quarter turns applied to the shown picture: -1 counterclockwise, 0 none, 1 clockwise.
	 */
	private int rotateStep = 0;
	/**
	 * Local path of the shown picture; it stays empty until draw_album runs, and the rotate
	 * buttons do nothing while it is empty.
	 */
	private String filepath = "";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelibrary_activity);
		MainActivity.setMpoDMS();
		bitoptions = new BitmapFactory.Options();
		// Decodes at half width and half height: a 4000x3000 file comes out as 2000x1500.
		bitoptions.inSampleSize = 2;
		m_adapter = new ImageObjectArrayAdapter(this, 1);
		control_imageview = findViewById(R.id.control_imageview);
		control_imageview.setOnClickListener(onBtn_downup);
		rotation = findViewById(R.id.rotation);
		rotation.setOnClickListener(onBtn_rotation);

		m_listView = findViewById(R.id.lv_ServerContent);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(itemClickListener);
		
		nofound_layout =findViewById(R.id.error_rl);

		m_swipeDetector = new SwipeImageDetector(this);
		m_album_pic = findViewById(R.id.album_pic);
		m_album_pic.setDrawingCacheEnabled(false);
		m_album_pic.setMaxZoom(4f);
		m_album_pic.setOnTouchListener(m_swipeDetector);

		m_progressDlg = new ProgressDialog(this);

		m_progressDlg.setTitle(getString(R.string.loadin));
		m_progressDlg.setMessage(getString(R.string.loading));
		// If the user cancels the dialog, onBrowseComplete sees it is no longer showing and drops
		// the listing.
		m_progressDlg.setCancelable(true);

		m_loadMore = false;
		mcontext = this;

		m_btn_share = findViewById(R.id.check_share);
		m_btn_share.setOnCheckedChangeListener(onBtn_share);
		scroller = new Scroller(this);
		m_UdpProcessor = new UdpProcessorImpl();
		leftRotateBtn = findViewById(R.id.button1);
		rightRotateBtn = findViewById(R.id.button2);

		//逆时针旋转
		leftRotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is shown yet, so there is no file to rotate.
				if (filepath == null || filepath.trim().equals("")) {

					return;
				}

				try {
					// From 0 the step becomes -1 and the picture is rotated; from 1 it becomes 0
					// and the unrotated picture is drawn again.
					rotateStep--;
					if (rotateStep == -1) {
						// Hiding this button at -1 keeps the step from going below -1.
						rightRotateBtn.setVisibility(View.VISIBLE);
						leftRotateBtn.setVisibility(View.GONE);

						rotatedBMP = null;
						InputStream inStream = new FileInputStream(filepath);
						// For "/sdcard/pics/photo.jpg" this gives "_sdcard_pics_photo", a name
						// of its own for each folder's picture, and the next line gives ".jpg".
						String fileName = filepath
								.substring(0, filepath.lastIndexOf("."))
								.replace('/', '_');
						String fExtension = filepath.substring(
								filepath.lastIndexOf("."), filepath.length());
						Bitmap resBmp = BitmapFactory.decodeStream(inStream,
								null, bitoptions);
						inStream.close();

						Matrix mtx = new Matrix();
						// With rotateStep at -1 this gives -90 degrees, a counterclockwise turn.
						int degrees = rotateStep * 90;
						mtx.postRotate(degrees);
						// 旋转图像,获得原来图像的宽度，高度
						int w = resBmp.getWidth();
						int h = resBmp.getHeight();

						// 形成一个新的Bitmap对象，以保存得到的图像数据
						rotatedBMP = Bitmap.createBitmap(resBmp, 0, 0, w, h,
								mtx, true);

						BitmapDrawable srcBmp = new BitmapDrawable(rotatedBMP);
						m_album_pic.setImageDrawable(srcBmp);
						// 形成一个新的Bitmap对象，以保存得到的图像数据
						java.lang.ref.WeakReference wr2 = new java.lang.ref.WeakReference(
								Bitmap.createBitmap(resBmp, 0, 0, w, h, mtx,
										true));
						rotatedBMP = (Bitmap) wr2.get();
						// 显示要保存的图像图像
						m_album_pic.setImageBitmap(rotatedBMP);
						System.gc();

						// Counterclockwise copies get "_1": "/sdcard/pics/photo.jpg" is saved as
						// "_sdcard_pics_photo_1.jpg" under the external storage folder
						// mpov/rotate.
						String newFileName = fileName + "_1" + fExtension;
						File dirFile = new File(Environment
								.getExternalStorageDirectory() + "/mpov/rotate");
						File newFile = new File(Environment
								.getExternalStorageDirectory()
								+ "/mpov/rotate/" + newFileName);
						if (!dirFile.exists()) {

							dirFile.mkdirs();
						}

						// A copy that already exists is not rewritten, so repeated rotations of
						// the same picture keep the first saved file.
						if (!newFile.exists()) {
							FileOutputStream fos = new FileOutputStream(newFile);
							try {
								rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							} finally {
								fos.close();
							}
						}
						// While sharing is on, the saved copy's path goes to
						// MainActivity.sayWelcome.
						if (m_btn_share.isChecked()) {
							MainActivity.sayWelcome(newFile.getAbsolutePath());
						}
					} else if (rotateStep == 0) {
						rightRotateBtn.setVisibility(View.VISIBLE);
						leftRotateBtn.setVisibility(View.VISIBLE);
						// Going back to 0 redraws the adapter item at current, which also resets
						// the step and both buttons.
						DIDLObject object = m_adapter
								.getItem(current);

						draw_album(object);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A picture that could not be rotated stays shown as it was: the step and
					// the button go back with it.
					if (rotateStep == -1 && rotatedBMP == null) {
						rotateStep = 0;
						leftRotateBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		//顺时针旋转
		rightRotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filepath == null || filepath.trim().equals("")) {

					return;
				}
				try {
					rotateStep++;
					// Mirrors the left button: from 0 the step becomes 1 and the picture turns +90
					// degrees; from -1 it becomes 0 and the original is restored.
					if (rotateStep == 1) {
						leftRotateBtn.setVisibility(View.VISIBLE);
						rightRotateBtn.setVisibility(View.GONE);

						rotatedBMP = null;
						InputStream inStream = new FileInputStream(filepath);
						String fileName = filepath
								.substring(0, filepath.lastIndexOf("."))
								.replace('/', '_');
						String fExtension = filepath.substring(
								filepath.lastIndexOf("."), filepath.length());
						Bitmap resBmp = BitmapFactory.decodeStream(inStream,
								null, bitoptions);
						inStream.close();
						Matrix mtx = new Matrix();
						int degrees = rotateStep * 90;
						mtx.postRotate(degrees);
						// 旋转图像,获得原来图像的宽度，高度
						int w = resBmp.getWidth();
						int h = resBmp.getHeight();
						// 形成一个新的Bitmap对象，以保存得到的图像数据
						java.lang.ref.WeakReference wr = new java.lang.ref.WeakReference(
								Bitmap.createBitmap(resBmp, 0, 0, w, h, mtx,
										true));

						rotatedBMP = (Bitmap) wr.get();

						// 显示要保存的图像图像
						m_album_pic.setImageBitmap(rotatedBMP);
						System.gc();

						// For "/sdcard/pics/photo.jpg" this names the clockwise copy
						// "_sdcard_pics_photo1.jpg".
						String newFileName = fileName + "1" + fExtension;

						File newFile = new File(Environment
								.getExternalStorageDirectory()
								+ "/mpov/rotate/" + newFileName);
						// 检查文件夹是否存在，不存在则创建文件夹
						File dirFile = new File(Environment
								.getExternalStorageDirectory() + "/mpov/rotate");
						if (!dirFile.exists()) {

							dirFile.mkdirs();
						}

						// As on the left, an existing clockwise copy with this name is left as it
						// is.
						if (!newFile.exists()) {
							FileOutputStream fos = new FileOutputStream(newFile);
							try {
								rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							} finally {
								fos.close();
							}
						}

						if (m_btn_share.isChecked()) {
							MainActivity.sayWelcome(newFile.getAbsolutePath());
						}
					} else if (rotateStep == 0) {
						rightRotateBtn.setVisibility(View.VISIBLE);
						leftRotateBtn.setVisibility(View.VISIBLE);

						DIDLObject object = m_adapter
								.getItem(current);
						draw_album(object);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (rotateStep == 1 && rotatedBMP == null) {
						rotateStep = 0;
						rightRotateBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MainActivity.UPNP_PROCESSOR != null) {
			// The DMS and its processor are taken only on the first resume; later resumes keep
			// browsing the same server.
			if (null == m_currentDMSUDN) {
				m_currentDMSUDN = MainActivity.UPNP_PROCESSOR.getCurrentDMS()
						.getIdentity().getUdn().toString();

				m_dmsProcessor = MainActivity.UPNP_PROCESSOR.getDMSProcessor();
			}
			// Re-read on every resume and handed to the adapter.
			m_playlistProcessor = MainActivity.UPNP_PROCESSOR
					.getPlaylistProcessor();
			m_adapter.setPlaylistProcessor(m_playlistProcessor);
			MainActivity.checkAndsetDMR();
			// Paired with removeDMRListener in onPause, so renderer errors are toasted only while
			// this screen is in front.
			MainActivity.UPNP_PROCESSOR.addDMRListener(m_dmrListener);
		}
		browseRootContainer();

	}

	private void browseRootContainer() {
		Log.d(TAG, " browseOldId=" + MainActivity.INSTANCE.browseOldId
				+ " browseId=" + MainActivity.INSTANCE.browseId);

		// addAllItem copies browseId into browseOldId after a non-empty listing. The grid is
		// reloaded only when browseId is not the object stored there, so an empty listing is tried
		// again on the next resume.
		if (MainActivity.INSTANCE.browseId != MainActivity.INSTANCE.browseOldId) {
			m_adapter.clear();
			// Shows the listing as four thumbnails per row.
			m_listView.setNumColumns(4);
			browse(MainActivity.INSTANCE.browseId, 0);
			Cache.clear();
			System.gc();
			m_adapter.notifyDataSetChanged();
			m_listView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPause() {
		Log.i(TAG, "Library onPause");
		if (MainActivity.UPNP_PROCESSOR != null) {
			MainActivity.UPNP_PROCESSOR.removeListener(this);
			MainActivity.UPNP_PROCESSOR.removeDMRListener(m_dmrListener);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "Library onDestroy");
		super.onDestroy();
	}

	private void draw_album(DIDLObject object) {
		// A newly drawn picture is always unrotated, so the step and both buttons are reset.
		rotateStep = 0;
		rightRotateBtn.setVisibility(View.VISIBLE);
		leftRotateBtn.setVisibility(View.VISIBLE);

		if (m_btn_share.isChecked()) {
			playItem(current);
		}

		// The object's creator field is read as a local file path. The rotate buttons reuse it.
		filepath = object.getCreator();
		try {
			Log.d(TAG, " get from path == " + filepath);

			// If no bitmap comes back, the previous picture stays on screen.
			Bitmap bm = Utility.getBitmapFromPath(filepath, 512);
			if (bm != null)
				m_album_pic.setImageBitmap((bm));// 显示出来
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void browse(String id, int pageIndex) {
		Log.e(TAG, "Browse id = " + id);

		// The result arrives later through m_listener; browse needs m_dmsProcessor, which onResume
		// sets.
		m_progressDlg.show();
		m_loadMore = false;
		if (m_playlistProcessor != null) {
			// The playlist is emptied because the new listing refills it through addAllItem.
			m_playlistProcessor.removeAll();
		}
		m_dmsProcessor.browse(id, pageIndex, m_listener);
	}

	private void playItem(int position) {
		m_dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
		// Pushing needs a non-empty MainActivity.mIp and a renderer processor; otherwise a dialog
		// asks the user to check the settings.
		if (!MainActivity.mIp.isEmpty() && m_dmrProcessor != null) {
			DIDLObject object = m_adapter.getItem(position);

			PlaylistItem item = PlaylistItem.createFromDLDIObject(object);
			Toast.makeText(
					mcontext,
					object.getCreator() + getString(R.string.push),
					Toast.LENGTH_SHORT).show();
			try {
				m_dmrProcessor.setURIandPlay(item);
				// Records the adapter position as the playlist's current item once the renderer
				// call returns.
				m_playlistProcessor.setCurrentItem(position);
			} catch (Exception e) {
			}
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.notice))
					.setMessage(R.string.please_setting)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes this activity: it either goes back in MainActivity or switches to
		// tab 3.
		if (!MainActivity.INSTANCE.go_pre()) {
			MainActivity.INSTANCE.setTab(3);
		}
	}

	private void upOneLevel() {
		// At the root only a toast is shown; otherwise the DMS goes up one container and
		// m_listener replaces the grid.
		if (m_isRoot) {
			Toast.makeText(this, "You are in root of this data source",
					Toast.LENGTH_SHORT).show();
		} else {
			if (null != m_dmsProcessor) {
				m_progressDlg.show();
				m_loadMore = false;
				m_dmsProcessor.back(m_listener);
			}
		}
	}

	public void onButtonBackClick(View view) {

		upOneLevel();
	}

	public void onRefreshButtonClick(View view) {
	}

	/**
	 * Receives the DMS results, which may arrive off the UI thread, so each callback moves its
	 * work onto the UI thread.
	 */
	private DMSProcessor.DMSProcessorListner m_listener = new DMSProcessor.DMSProcessorListner() {
		@Override
		public void onBrowseFail(final String errMsg) {
			ImageLibraryActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_progressDlg.dismiss();
					// Confirming the error closes this activity.
					new AlertDialog.Builder(ImageLibraryActivity.this)
							.setTitle("Error occurs")
							.setMessage(errMsg)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ImageLibraryActivity.this.finish();
										}
									}).show();
				}

			});
		}

		@Override
		public void onBrowseComplete(String objectID, final boolean haveNext,
				boolean havePrev, final Map<String, List<? extends DIDLObject>> result) {
			// Set at once, before the UI update runs and even if that update later drops the
			// result.
			m_isRoot = objectID.equals("0");

			ImageLibraryActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A listing is used only while its progress dialog is still up; a cancelled
					// request is ignored.
					if (m_progressDlg.isShowing()) {
						// A further page replaces the trailing placeholder, the only thing that
						// triggers nextPage, so removing the last entry removes it.
						if (m_loadMore) {
							m_adapter.remove(m_adapter.getItem(m_adapter
									.getCount() - 1));
						} else {
							m_adapter.clear();
						}
						// Earlier pages are in the playlist already: only this page joins it.
						int first = m_adapter.getCount();
						// Example: 20 pictures plus the placeholder make 21 entries; loading more
						// removes the placeholder, first becomes 20, and 20 new pictures plus a
						// new placeholder make 41.
						for (DIDLObject object : result.get("Items")) {
							m_adapter.add(object);
						}
						// The placeholder with id "-1" marks where the next page will be loaded.
						if (haveNext) {
							Item item = new Item();
							item.setTitle(getString(R.string.loadmore));
							item.setId("-1");
							m_adapter.add(item);
						}
						m_progressDlg.dismiss();
						m_adapter.notifyDataSetChanged();
						// Covers a listing that arrives before onResume has set the playlist
						// processor.
						if (null == m_playlistProcessor) {
							m_playlistProcessor = MainActivity.UPNP_PROCESSOR
									.getPlaylistProcessor();
							m_adapter
									.setPlaylistProcessor(m_playlistProcessor);
						}
						addAllItem(first);
					}
				}

			});
		}
	};

	/** A push that the renderer refuses or fails to play is toasted after the push's own toast. */
	private DMRProcessor.DMRProcessorListner m_dmrListener = new DMRProcessor.DMRProcessorListner() {
		@Override
		public void onErrorEvent(final String error) {
			ImageLibraryActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mcontext, error, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onUpdatePosition(long current, long max) {
		}

		@Override
		public void onPlaying() {
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onStoped() {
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

	/**
	 * Adds adapter entries from position first onward to the playlist and switches between the
	 * grid and the not-found layout. Entries before first are left alone.
	 */
	public void addAllItem(int first) {

		if (m_playlistProcessor == null) {
			Toast.makeText(this, "Cannot get playlist processor",
					Toast.LENGTH_SHORT).show();
		} else {
			int count = m_adapter.getCount();
			Log.d(TAG, "count ==d" + count);
			if (count > 0) {

				m_listView.setVisibility(View.VISIBLE);
				nofound_layout.setVisibility(View.GONE);
				Log.d(TAG, "call add Allitem and set browseoldid");
				// Marks the current browseId as loaded, so browseRootContainer skips it on the
				// next resume.
				MainActivity.INSTANCE.browseOldId = MainActivity.INSTANCE.browseId;
				for (int i = first; i < count; i++) {
					DIDLObject object = m_adapter.getItem(i);

					// The placeholder and any non-Item objects, such as containers, stay out of
					// the playlist.
					if (!object.getId().equals("-1")) {
						if (object instanceof Item) {
							m_playlistProcessor.addDIDLObject(object);
							m_adapter.notifyDataSetChanged();
						}
					}
				}
			}else{ 
				// An empty listing hides the grid and shows the not-found layout.
				m_listView.setVisibility(View.GONE);
				nofound_layout.setVisibility(View.VISIBLE);
				
			}
		}
	}

	private CompoundButton.OnCheckedChangeListener onBtn_share = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Turning sharing on pushes the shown picture at once, if one has been chosen.
			if (isChecked) {
				if (current > -1 && current < m_adapter.getCount()) {
					playItem(current);
				} else {
					Toast.makeText(MainActivity.INSTANCE,
							getString(R.string.select_thumbnails),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Turning sharing off stops the renderer.
				DMRProcessor dmrProcessor = MainActivity.UPNP_PROCESSOR
						.getDMRProcessor();
				if (null != dmrProcessor)
					dmrProcessor.stop();
			}
		}
	};

	/**
	 * Moves to the next picture. From current -1 it shows the first one, and past the last entry
	 * it only shows a toast.
	 */
	public void doNext() {
		if (current < m_adapter.getCount() - 1) {
			current++;
			rotateStep = 0;
			// The next entry is the placeholder, so current moves back and the next page is
			// requested. The picture does not advance until doNext is called again after that page
			// arrives.
			if (m_adapter.getItem(current).getId().equals("-1")) {
				current--;
				m_loadMore = true;
				m_progressDlg.show();
				m_dmsProcessor.nextPage(m_listener);
			} else {
				draw_album(m_adapter.getItem(current));
			}
		} else {
			Toast.makeText(mcontext, getString(R.string.lastone),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stops at position 0; from -1 or 0 it only shows a toast.
	 */
	public void doPrev() {
		if (current > 0) {
			current--;
			draw_album(m_adapter.getItem(current));
		} else {
			Toast.makeText(mcontext, getString(R.string.firstone),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each FLUSH scrolls the grid to the scroller's current Y and posts FLUSH again until the
	 * scroller reports that it has finished.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FLUSH:
				if (scroller.computeScrollOffset()) {
					m_listView.scrollTo(0, scroller.getCurrY());
					handler.sendEmptyMessage(FLUSH);
				}
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			object = m_adapter.getItem(position);
			// Clicking the placeholder loads the next page instead of showing a picture.
			if (object.getId().equals("-1")) {
				m_loadMore = true;
				m_progressDlg.show();
				m_dmsProcessor.nextPage(m_listener);
			} else {

				current = position;
				draw_album(object);
			}
		}
	};

	private View.OnClickListener onBtn_downup = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Hides or shows the thumbnail grid and swaps the arrow image to match.
			if (m_listView.getVisibility() == View.VISIBLE) {
				m_listView.setVisibility(View.GONE);
				control_imageview
						.setImageResource(R.drawable.donw_up_btn);
			} else {
				
				control_imageview
						.setImageResource(R.drawable.up_down_btn);
				m_listView.setVisibility(View.VISIBLE);
			}
		}
	};
	private View.OnClickListener onBtn_rotation = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Asks m_UdpProcessor, using MainActivity.mIp, to rotate by 90; the picture shown here
			// does not change.
			m_UdpProcessor.imgRotation(MainActivity.mIp, 90);
			
		}
	};

	/**
	 * Does the same toggle as a click on control_imageview.
	 */
	public void toggleItemInfo() {
		if (m_listView.getVisibility() == View.VISIBLE) {
			m_listView.setVisibility(View.GONE);
			control_imageview
					.setImageResource(R.drawable.donw_up_btn);
		} else {
			
			control_imageview
					.setImageResource(R.drawable.up_down_btn);
			m_listView.setVisibility(View.VISIBLE);
		}
	}

}
