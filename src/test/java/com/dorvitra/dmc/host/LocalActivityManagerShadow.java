package com.dorvitra.dmc.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host adapter: starts a tab's child activity once, through Robolectric, and hands out its window;
 * as on a device, switching tabs pauses the shown child and resumes the chosen one, and all end
 * with the tab host's activity.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (id.equals(currentId)) {
			return children.get(id).get().getWindow();
		}
		if (currentId != null) {
			children.get(currentId).pause();
		}
		ActivityController<? extends Activity> child = children.get(id);
		if (child == null) {
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				child = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			children.put(id, child);
		}
		child.resume();
		currentId = id;
		return child.get().getWindow();
	}

	/** The tab host's activity ends: so do its children, the shown one paused first. */
	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (Map.Entry<String, ActivityController<? extends Activity>> child : children.entrySet()) {
			if (child.getKey().equals(currentId)) {
				child.getValue().pause();
			}
			child.getValue().stop().destroy();
		}
		children.clear();
		currentId = null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}
}
