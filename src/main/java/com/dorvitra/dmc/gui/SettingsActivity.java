/*
 * Preference screen whose two toggles are copied into MainActivity static flags and whose image
 * quality choice is saved and used to rebuild the photo list. The config entry opens
 * ListDirectoryActivity.
 */
package com.dorvitra.dmc.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.upnp.LocalContentDirectoryService;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener {

	private Preference mpov_dmrPreference;
	private Preference auto_nextPreference;
	private Preference config_Preference;
	
	private ListPreference image_qualitiy_Preference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys below must exist in this XML; a missing one makes the listener registration
		// throw.
		addPreferencesFromResource(R.xml.pref);

		auto_nextPreference = findPreference("auto_next");
		mpov_dmrPreference = findPreference("mpov_dmr");
		
		config_Preference = findPreference("config");
		
		image_qualitiy_Preference = (ListPreference) findPreference("image_qualitiy");
		
		config_Preference.setOnPreferenceClickListener(this);
		
		auto_nextPreference.setOnPreferenceChangeListener(this);
		mpov_dmrPreference.setOnPreferenceChangeListener(this);

		image_qualitiy_Preference.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// modify mpov dmr
		if (preference == mpov_dmrPreference) {

			MainActivity.set_mpov_dmr = (Boolean) newValue;
		}

		// modify auto next songs
		if (preference == auto_nextPreference) {
			
			MainActivity.auto_next = (Boolean) newValue;
		}
		
		// The new quality is saved at once, the browse id is reset to "-1" and photos are rebuilt
		// from the current scan directory.
		if(preference==image_qualitiy_Preference){
			
			SharedPreferences PREF = PreferenceManager.getDefaultSharedPreferences(MainActivity.INSTANCE);
			SharedPreferences.Editor eidtor = PREF.edit();
			eidtor.putString("image_qualitiy", (String)newValue);
			eidtor.commit();
			MainActivity.INSTANCE.browseOldId = "-1";
			String newPath = LocalContentDirectoryService.getScanDirectory(MainActivity.INSTANCE);
			LocalContentDirectoryService.initPhotos(MainActivity.INSTANCE, newPath);
			
		}

		// Returning true accepts every change, so the framework also stores the new value.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference==config_Preference){
			Intent intent= new Intent();
			intent.setClass(this,ListDirectoryActivity.class );
			// If ListDirectoryActivity is already in the task, the activities above it are
			// cleared.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
		// Returns false even after starting the activity, so default click handling still runs.
		return false;
	}

}
