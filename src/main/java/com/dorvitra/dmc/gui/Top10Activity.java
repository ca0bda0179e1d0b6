/*
 * Loads a list of Top10Item entries through Top10Processor and shows them in a three-column grid.
 * Tapping an entry opens VideoDetailActivity with its id, title and thumbnail. doRefresh clears
 * the adapter and starts an async query. The listener callbacks hop to the UI thread through
 * MainActivity.INSTANCE to show or dismiss the progress dialog and fill the adapter.
 */
package com.dorvitra.dmc.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.adapter.Top10Item;
import com.dorvitra.dmc.gui.adapter.Top10ItemArrayAdapter;
import com.dorvitra.dmc.gui.video.VideoDetailActivity;
import com.dorvitra.dmc.processor.impl.Top10ProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.Top10Processor;

import java.util.List;

public class Top10Activity extends Activity {

	private GridView m_listView;
	private Top10ItemArrayAdapter m_adapter;
	private Top10Processor m_top10Processor;
	private ProgressDialog m_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cv_top10);

		m_listView = findViewById(R.id.listView);
		// Built with resource id 0, and empty until a query result is added.
		m_adapter = new Top10ItemArrayAdapter(this, 0);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(m_itemClick);
		m_listView.setNumColumns(3);

		m_top10Processor = new Top10ProcessorImpl();
		m_progress = new ProgressDialog(MainActivity.INSTANCE);
		m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_progress.setMessage(getString(R.string.loading));
		m_progress.setCancelable(true);
		m_progress.setCanceledOnTouchOutside(false);
		// Loads once at creation; go_refresh reloads on demand.
		doRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}



	public void go_menu(View v) {
		MainActivity.INSTANCE.call_slide(0);
	}

	public void go_refresh(View v) {
		doRefresh();
	}
	private void doRefresh(){
		// Clearing first keeps stale entries from showing while the new query runs.
		m_adapter.clear();
		m_top10Processor.executeQueryAsync("", m_top10Listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.checkAndsetDMR();
	}

	private Top10Processor.ITop10ProcessorListener m_top10Listener = new Top10Processor.ITop10ProcessorListener() {
		@Override
		public void onStartPorcess() {
			MainActivity.INSTANCE.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Top10Activity.this.m_progress.show();
				}});
		}

		@Override
		public void onSearchComplete(final List<Top10Item> result) {
			if (Top10Activity.this.m_progress.isShowing()) {
				MainActivity.INSTANCE.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Top10Activity.this.m_progress.dismiss();
						// Cleared again so the grid holds exactly the returned list.
						m_adapter.clear();
						for(Top10Item item : result) {
							m_adapter.add(item);
						}
						m_listView.smoothScrollToPosition(0);
					}});
			}
		}

		@Override
		public void onFail(Exception ex) {
			// A failure dismisses the dialog and shows a timeout toast on the UI thread; toast
			// errors are only printed.
			MainActivity.INSTANCE.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					Top10Activity.this.m_progress.dismiss();
					try {
						Toast.makeText(MainActivity.INSTANCE, getString(R.string.getdatatimeout), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		}

		@Override
		public void onGetLinkComplete(Top10Item result) {
			
		}
	};

	private AdapterView.OnItemClickListener m_itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			Top10Item object = m_adapter.getItem(position);
			// Marks the tapped item as current, then redraws the grid and scrolls to it before
			// leaving the screen.
			m_adapter.setCurrentItem(object);
			validateListView(object);
			
			
			Intent intent = new Intent();
			intent.setClass(MainActivity.INSTANCE, VideoDetailActivity.class);//跳到专辑详情首页
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity in the task, closing
			// anything above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The keys vid, vtitle and vimgurl are how the detail screen receives the chosen item.
			intent.putExtra("vid", object.getId());
			intent.putExtra("vtitle", object.getTitle());
			intent.putExtra("vimgurl", object.getThumbnail());
			startActivity(intent);
		}
	};

	private void validateListView(Top10Item item) {
		m_adapter.notifyDataSetChanged();
		int pos = m_adapter.getPosition(item);
		m_listView.smoothScrollToPosition(pos);
	}

	@Override
	public void onBackPressed() {
		// Falls back to tab 3 when go_pre has nothing to return to.
		if (!MainActivity.INSTANCE.go_pre())
			MainActivity.INSTANCE.setTab(3);
	}
}
