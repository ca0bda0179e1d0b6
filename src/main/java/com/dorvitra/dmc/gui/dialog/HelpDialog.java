package com.dorvitra.dmc.gui.dialog;

import android.app.Activity;

/**
 * The how-to screen.
 */
public class HelpDialog extends Activity {
}
