/*
 * Shows the dl_help layout as a screen of its own and finishes it when its close button is tapped.
 */
package com.dorvitra.dmc.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorvitra.dmc.R;

/**
 * The how-to screen.
 */
public class HelpDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dl_help);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
