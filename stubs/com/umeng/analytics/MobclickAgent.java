/*
 * Stand-in for the Umeng analytics SDK (not served by any registry): the calls the app makes, doing
 * nothing but counting, as no analytics are sent from here.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static int resumed;

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		resumed--;
	}
}
