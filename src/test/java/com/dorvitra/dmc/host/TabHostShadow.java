package com.dorvitra.dmc.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host adapter: replaces Robolectric's TabHost shadow so that the real TabHost runs. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
