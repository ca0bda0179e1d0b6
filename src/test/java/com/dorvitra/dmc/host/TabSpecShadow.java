package com.dorvitra.dmc.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host adapter: replaces Robolectric's TabSpec shadow so that the real TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
