// Stand-in for the Baidu game channel SDK's analytics (not rebuilt): records nothing.
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {

	public ActivityAnalytics(Activity activity) {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
