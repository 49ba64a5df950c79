// Stand-in for the analytics SDK's tracker: it records and sends nothing.
package unnamed;

import android.content.Context;

public class AnalyticsTracker {
	public AnalyticsTracker(Context context, String appId, String appKey, byte mode) {
	}

	public void onFirstLaunch() {
	}

	public void onLaunch() {
	}

	public void sendEvent(String name) {
	}

	public void trackEvent(String category, String value) {
	}
}
