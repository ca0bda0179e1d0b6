/*
 * Screen showing the details of one video whose id, title and image URL arrive as intent extras.
 * onCreate shows the title and any cached image at once, then asks for the details asynchronously;
 * the listener fills the text views on the UI thread, keeps the video URL and makes the play and
 * share buttons visible. Play pushes the video to the current renderer through the DMR processor,
 * opens ControlActivity and reports the view in the background. Share sends a WeChat video message
 * and closes the screen when the send succeeds. Both buttons depend on the URL set by the detail
 * callback.
 */
package com.dorvitra.dmc.gui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.ControlActivity;
import com.dorvitra.dmc.gui.MainActivity;
import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.gui.adapter.Top10Item;
import com.dorvitra.dmc.gui.adapter.VideoDetailItem;
import com.dorvitra.dmc.processor.impl.ApiProcessorImpl;
import com.dorvitra.dmc.processor.impl.Top10ProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor;
import com.dorvitra.dmc.processor.interfaces.Top10Processor;
import com.dorvitra.dmc.utility.Cache;
import com.dorvitra.dmc.utility.UpdateUtil;
import com.dorvitra.dmc.utility.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXVideoObject;

import java.util.HashMap;

public class VideoDetailActivity extends Activity {

	private TextView m_top_title;
	private TextView textViewActors;
	private TextView textViewDirector;
	private TextView textViewArea;
	private TextView textViewLan;
	private TextView textViewYear;
	private TextView textViewIntroduction;
	private ImageView videoinfo_icon;
	private Button mpov_play;
	private Button share_weixin;

	private DMRProcessor m_dmrProcessor;
	private Top10Processor m_top10Processor;
	/**
	 * These stay null when the intent carries no extras.
	 */
	private String vid = null;
	/**
	 * Set only by the detail callback; both button handlers read it.
	 */
	private String vurl = null;
	private String vtitle = null;
	private String vimgurl = null;
	private Context mcontext = null;

	/**
	 * Written from the background thread started in playItem.
	 */
	private String macAddress;
	public final boolean isFriend = false;
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_videoinfo_content);

		Intent intent = this.getIntent();
		if (intent.getExtras() != null) {
			vid = intent.getExtras().getString("vid");
			vtitle = intent.getExtras().getString("vtitle");
			vimgurl = intent.getExtras().getString("vimgurl");
		}

		mcontext = VideoDetailActivity.this;
		
		api = WXAPIFactory.createWXAPI(mcontext, null);
		api.registerApp("YOUR_WX_APP_ID");
		
		// set the detail listener
		m_top10Processor = new Top10ProcessorImpl();
		// The callbacks post their work with runOnUiThread; when they are called from another
		// thread, that work waits until onCreate has returned, by which point the views below are
		// assigned.
		m_top10Processor.getDetailAsync(vid, m_detailListener);
		
		m_top_title = findViewById(R.id.top_title);
		m_top_title.setText(vtitle);

		textViewActors = findViewById(R.id.textViewActors);
		textViewDirector = findViewById(R.id.textViewDirector);
		textViewArea = findViewById(R.id.textViewArea);
		textViewLan = findViewById(R.id.textViewLan);
		textViewYear = findViewById(R.id.textViewYear);
		
		mpov_play = findViewById(R.id.video_mpov_play);
		mpov_play.setOnClickListener(onMpoVPlayClick);
		
		share_weixin = findViewById(R.id.video_share_weixin);
		share_weixin.setOnClickListener(onShareWeixinClick);

		videoinfo_icon = findViewById(R.id.videoinfo_icon);
		textViewIntroduction = findViewById(R.id.textViewIntroduction);
		// Placeholder text, replaced by the description when the details arrive.
		textViewIntroduction.setText("\n正在载入视频详细资料......\n");

		// The image is shown only if it is already in the shared bitmap cache; any error is
		// swallowed and the icon keeps its layout default.
		try{
			HashMap<String, Bitmap> bitmapMap = Cache.getBitmapCache();
			if(bitmapMap.containsKey(vimgurl) && bitmapMap.get(vimgurl) != null)
				videoinfo_icon.setImageBitmap(bitmapMap.get(vimgurl));
		}catch(Exception e){}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Top10Processor.ITop10DetailListener m_detailListener = new Top10Processor.ITop10DetailListener() {

		@Override
		public void onStartPorcess() {

		}

		@Override
		public void onGetDetailComplete(final VideoDetailItem result) {
			VideoDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The renderer is taken at callback time, so playback later uses the one
					// selected at that point.
					m_dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
					
					textViewActors.setText(result.getactor());
					textViewDirector.setText(result.getdirector());
					textViewArea.setText(result.getwriter());
					textViewLan.setText(result.getlanguage());
					textViewYear.setText(result.getreleaseDate());
					textViewIntroduction.setText(result.getdescription());
					// 加载视频信息
					vurl = result.geturl();
					
					// Play is made visible only when an IP is known and a renderer exists.
					if (!MainActivity.mIp.isEmpty() && m_dmrProcessor != null){
						mpov_play.setVisibility(View.VISIBLE);
					}
					
					share_weixin.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onFail(final Exception ex) {
			VideoDetailActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Every failure is reported with the same timeout text, whatever the
					// exception.
					Toast.makeText(mcontext, "获取网络数据超时!", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	};


	/**
	 * Pushes the item to the renderer, then opens the control screen, then reports the view count
	 * off the UI thread.
	 */
	private void playItem(final Top10Item top10item) {
		PlaylistItem pli = PlaylistItem.createTop10PlaylistItem(top10item);
		Toast.makeText(mcontext, pli.getTitle()+" 已推送", Toast.LENGTH_SHORT).show();
		m_dmrProcessor.setURIandPlay(pli);
		Intent it = new Intent();
		it.setClass(mcontext, ControlActivity.class);
		// If ControlActivity is already in the task, the activities above it are cleared rather
		// than a new copy being stacked.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		
		// The MAC lookup and the report run off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Selects whether a MAC address is fetched from the device at mIp or the fixed
					// label is sent.
					if(MainActivity.mpov_dmr){
						ApiProcessorImpl apiProcessor = new ApiProcessorImpl();
						macAddress = apiProcessor.getMpoVMacAddress(MainActivity.mIp);
					}else{
						macAddress = "other_device";
					}
					// The MAC address and video id are appended as query parameters of the report
					// request.
					UpdateUtil.postWeb("http://cip.vendor.example/video/ShareCmWatchCountAdd.do?mac="+macAddress+"&vid="+top10item.getId());
				} catch (Exception e) {			
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private View.OnClickListener onMpoVPlayClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Built from the URL and title currently held, with vid as the id used in the report.
			Top10Item thisone = new Top10Item(vurl,vtitle);
			thisone.setId(vid);
			playItem(thisone);
			
		}
		
	};	
	
	private View.OnClickListener onShareWeixinClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			WXVideoObject video = new WXVideoObject();
			video.videoUrl = vurl;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = video;
			msg.title = vtitle;
			msg.description = "我在V视里发现了这个不错的视频，推荐给你";
			try{
				// If the cached bitmap is missing or conversion fails, the message is sent without
				// thumbData.
				HashMap<String, Bitmap> bitmapMap = Cache.getBitmapCache();
				Bitmap thumb = bitmapMap.get(vimgurl);
				msg.thumbData = Util.bmpToByteArray(thumb, false);
			}catch(Exception e){}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video"); 
			req.message = msg;
			// Sends to a chat conversation rather than the timeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// A false result shows the toast and keeps the screen; a true result closes this
			// activity.
			if(!api.sendReq(req)){
				Toast.makeText(mcontext, "没有安装微信或者该地址过长无法通过微信传递",Toast.LENGTH_LONG).show();
			}else{
				VideoDetailActivity.this.finish();
			};
			
		}
		
	};	
	
	/**
	 * Makes a unique-ish tag from the type and the current milliseconds, e.g. "video" at 12345 ms
	 * gives "video12345"; a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
