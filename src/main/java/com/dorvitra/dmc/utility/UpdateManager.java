package com.dorvitra.dmc.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorvitra.dmc.R;

/**
 * Offers the download of an APK: the download button opens its URL.
 */
public class UpdateManager {

	private final Context mContext;
	private final String apkUrl;

	public UpdateManager(Context context, String url) {
		mContext = context;
		apkUrl = url;
	}

	/** The new-version dialog. */
	public void checkUpdateInfo() {
		showDialog(mContext.getString(R.string.newversion));
	}

	/** The same offer for another app, under its title. */
	public void showAppDialog(String title) {
		showDialog(title);
	}

	private void showDialog(String title) {
		new AlertDialog.Builder(mContext).setTitle(title)
				.setMessage(mContext.getString(R.string.downloadit))
				.setPositiveButton(mContext.getString(R.string.downloadnow),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
							}
						})
				.setNegativeButton(mContext.getString(R.string.cancel), null).create().show();
	}
}
