/*
 * Singleton ActionHandler for the "exposure" bridge action. It fires an Exposured WebEvent to the
 * view's listeners, collects the viewid strings from the request, and reports them to
 * ReportManager with the view's position id, ad position and position. Banner positions are
 * reported only when the view is shown and lies fully on screen; other positions are reported
 * without that check. Any Throwable is logged through GDTLogger.report rather than thrown.
 */
package com.qq.e.v2.plugin.webview.exposure;

import android.view.View;

import com.qq.e.v2.managers.GDTADManager;
import com.qq.e.v2.plugin.ad.AdPosition;
import com.qq.e.v2.plugin.report.ReportManager;
import com.qq.e.v2.plugin.webview.VisibleWebView;
import com.qq.e.v2.plugin.webview.event.EventType;
import com.qq.e.v2.plugin.webview.event.WebEvent;
import com.qq.e.v2.plugin.webview.bridge.JsRequest;
import com.qq.e.v2.util.GDTLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExposureHandler implements ActionHandler {

	/**
	 * The nested holder builds the instance on the first getInstance call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	final static class Holder {
		final static ExposureHandler INSTANCE = new ExposureHandler();
	}

	public final static ExposureHandler getInstance() {
		return Holder.INSTANCE;
	}

	private ExposureHandler() {

	}

	@Override
	public final String getAction() {
		return "exposure";
	}

	@Override
	public final void handle(final VisibleWebView bannerWebView, JsRequest jsRequest) {
		JSONObject data = jsRequest.getParams();
		try {

			if (data != null) {

				// The event fires before the banner check, so listeners see Exposured even when
				// the report is later skipped.
				bannerWebView.dispatchEvent(new WebEvent(EventType.Exposured, data));
				JSONArray jsonArray = data.optJSONArray("viewid");

				List<String> list = new ArrayList<String>();
				// optString gives each entry in string form, e.g. ["a", 5] becomes "a", "5".
				for (int i = 0; i < jsonArray.length(); ++i) {
					list.add(jsonArray.optString(i));
				}
				String posId = bannerWebView.getConfig().getPosId();
				AdPosition adPosition = bannerWebView.getConfig().getAdPosition();
				if (adPosition == AdPosition.BANNER) {
					// a banner only counts as exposed while it is shown in the foreground and fully on screen
					boolean visible = false;
					String appName = GDTADManager.getInstance().getAppStatus().getAPPName();
					// As in VisibleWebView, the app name com.example.game drops the window-focus
					// requirement.
					if ("com.example.game".equals(appName)) {
						if (bannerWebView.getVisibility() == View.VISIBLE && bannerWebView.getWindowVisibility() == View.VISIBLE) {
							 visible = true;
						}
					} else {
						if (bannerWebView.hasWindowFocus() && bannerWebView.getVisibility() == View.VISIBLE && bannerWebView.getWindowVisibility() == View.VISIBLE) {
							visible = true;
						}
					}
					if (visible) {
						int[] location = new int[2];
						bannerWebView.getLocationOnScreen(location);
						// The whole view must fit inside the display in pixels. On a 720-wide
						// screen, x=0 with width 720 passes, x=1 with width 720 fails, and any
						// negative coordinate fails.
						boolean isInScreen = location[0] >= 0
								&& location[0] + bannerWebView.getWidth() <= bannerWebView.getContext()
										.getResources().getDisplayMetrics().widthPixels
								&& location[1] >= 0
								&& location[1] + bannerWebView.getHeight() <= bannerWebView.getContext().getResources()
										.getDisplayMetrics().heightPixels;
						visible = isInScreen;
						if (!visible)
							GDTLogger.w("BannerADView is out of screen");
					}

					// A hidden or partly off-screen banner returns here without a report.
					if (!visible)
						return;
				}
				String position = bannerWebView.getConfig().getPosition();
				ReportManager.getInstance().report(list, new ReportManager.ReportInfo(posId, adPosition, position), null);
			}
		} catch (Throwable e) {
			GDTLogger.report("Exception occurred ", e);
		}
	}

}
