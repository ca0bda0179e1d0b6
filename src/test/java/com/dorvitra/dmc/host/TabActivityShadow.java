/*
 * Makes Robolectric's TabActivity run its own getTabHost, called directly through the reflector so
 * any shadow is bypassed, and answer getCurrentActivity from its LocalActivityManager. The tab's
 * shown activity therefore comes from that manager.
 */
package com.dorvitra.dmc.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Host adapter: lets the real TabActivity find the TabHost of its own layout. */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {

	@RealObject
	private TabActivity real;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, real).getTabHost();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return real.getLocalActivityManager().getCurrentActivity();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}
}
