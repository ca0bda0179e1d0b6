/*
 * Lets the user pick the directory whose media is shared. A one-column grid lists the external
 * storage root and its top-level subdirectories, and tapping a row copies its path into the
 * editable title bar. The title bar starts with the saved "share_directory" preference, or the
 * storage root if none is saved. OK takes the title bar text, asks the media scanner to scan it,
 * saves it as the preference, sets MainActivity's browseOldId to "-1", runs
 * LocalContentDirectoryService.scanMedia and closes. The close button closes without saving
 * anything.
 */
package com.dorvitra.dmc.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.upnp.LocalContentDirectoryService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ListDirectoryActivity extends Activity implements AdapterView.OnItemClickListener {

	private GridView m_GridView;
	private EditText titlebar;
	private RelativeLayout titlebarlayout;
	/**
	 * Grid rows, each a map with a single "share_directory" key holding a path; row order matches
	 * grid positions.
	 */
	private ArrayList<HashMap<String, String>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listdirectory);

		m_GridView = findViewById(R.id.gridview);
		titlebar = findViewById(R.id.titlebar);
		titlebarlayout = findViewById(R.id.titlebarlayout);
		titlebarlayout.setVisibility(View.VISIBLE);
		String defaultStr = Environment.getExternalStorageDirectory().toString();
		String defaultDirectory = PreferenceManager.getDefaultSharedPreferences(ListDirectoryActivity.this).getString("share_directory", defaultStr);
		titlebar.setText(defaultDirectory);
		
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDirectoryActivity.this.finish();
			}
		});

		m_GridView.setNumColumns(1);
		File sdcard = new File(Environment.getExternalStorageDirectory().toString());

		// When storage exists, the first row is always the storage root itself, followed by its
		// subdirectories in name order.
		data  = new ArrayList<HashMap<String,String>>();
		if (sdcard.exists()) {
			HashMap<String, String> map = new HashMap<String, String>();

			// Any exception while listing or sorting is swallowed, keeping only the rows added
			// before it.
			try {
				map.put("share_directory", defaultStr);
				data.add(map);

				File[] directorys = sdcard.listFiles();

				Arrays.sort(directorys, new CompratorByName());

				// Skips plain files and any directory whose full path contains a dot, such as
				// "/sdcard/.thumbnails".
				for (File directory : directorys)
					if (directory.isDirectory() && !directory.toString().contains(".")) {
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("share_directory", directory.toString());
						data.add(map2);
					}
			} catch (Exception e) {}
		}

		m_GridView.setAdapter(new SimpleAdapter(getApplicationContext(), data,
				R.layout.img_lvitem_generic_item, new String[] { "share_directory" }, new int[] { R.id.desc }));
		m_GridView.setOnItemClickListener(this);
		
		final Button OK = findViewById(R.id.main_ok);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					String directory = titlebar.getText().toString();
					
						// The path comes from the title bar text, so a hand-typed path is accepted
						// as well as a tapped one.
						ListDirectoryActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + directory)));
						final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						final SharedPreferences.Editor p = preferences.edit();
				        p.putString("share_directory", directory);						
						// commit() writes synchronously, so the new directory is stored before
						// scanMedia runs below.
						p.commit();
					
				    MainActivity.INSTANCE.browseOldId = "-1";
				    LocalContentDirectoryService.scanMedia(ListDirectoryActivity.this);
				    
				    ListDirectoryActivity.this.finish(); 
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter was built from data, so the clicked position indexes the same row.
		String directory = data.get(position).get("share_directory"); 
		titlebar.setText(directory);
	}
	
	/**
	 * Orders files by lowercased name with hyphens removed, so "My-Music" and "mymusic" compare
	 * equal, and "b-side" (read as "bside") sorts after "bass".
	 */
	static class CompratorByName implements Comparator<File>
    {
        public int compare (String one, String two)
        {
                String s1 = one;
                String s2 = two;

                s1 = s1.replaceAll("-", "");
                s2 = s2.replaceAll("-", "");

                // Reduces the compareTo result to exactly -1, 0 or 1.
                return s1.compareTo(s2) > 0 ? 1 : s1.compareTo(s2) < 0 ? -1 : 0;
        }

        @Override
        public int compare (File one, File two)
        {
                return compare (one.getName().toLowerCase(), two.getName().toLowerCase());
        }
    }
 
}
