/*
 * Holds the display and filtering options of one push, filled from an extension JSON string and
 * exported as a Bundle. parseExtJson copies caller defaults for the icons and color, then reads
 * each JSON key with a fallback. toBundle writes each field under the same key the JSON uses, plus
 * three keys for the icons and color. This lets a handler read the parsed values. PushNotifier
 * creates one per incoming push and passes toBundle results to its handler at each decision point.
 */
package kr.co.sysavan.sspush;

import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUSH메시지를 담는 컨테이너 클래스
 *
 */
public class PushMessage {

	public int largeIconResId = 0;
	public int smallIconResId = 0;
	public int smallIconColor = -1;
	/**
	 * PushNotifier acts on txt, bigtxt or bigpic; parseExtJson forces txt below API 16.
	 */
	public String style = "txt";
	public String imageSource = "def";
	public String ticker = "";
	public String title = "";
	public String msg = "";
	public String bigTitle = "";
	public String bigMsg = "";
	public String soundMode = "sys";
	public String vibrateMode = "sys";
	public String vibratePatterns = "";
	public String lightMode = "sys";
	public String uniqueId = "";
	public boolean ignoreIfEqual = false;
	public String expiredDate = "";
	public String includeCountries = "";
	public String excludeCountries = "";
	public String meta = "";
	/**
	 * def, web and none produce a tap intent in PushNotifier; ignored when the handler supplies
	 * its own intent.
	 */
	public String touchAction = "def";
	public String touchActionData = "";
	public String minimumAppVersion = "";

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putInt("large_icon_resid", largeIconResId);
		b.putInt("small_icon_resid", smallIconResId);
		b.putInt("small_icon_color_value", smallIconColor);
		b.putString("style", style);
		b.putString("img", imageSource);
		b.putString("ticker", ticker);
		b.putString("title", title);
		b.putString("msg", msg);
		b.putString("big_title", bigTitle);
		b.putString("big_msg", bigMsg);
		b.putString("sound", soundMode);
		b.putString("vibrate", vibrateMode);
		b.putString("vibrate_patterns", vibratePatterns);
		b.putString("light", lightMode);
		b.putString("uid", uniqueId);
		b.putBoolean("ignore_if_equal", ignoreIfEqual);
		b.putString("expired_date", expiredDate);
		b.putString("include_countries", includeCountries);
		b.putString("exclude_countries", excludeCountries);
		b.putString("meta", meta);
		b.putString("touch_evt", touchAction);
		b.putString("touch_evt_data", touchActionData);
		b.putString("minimum_appversion", minimumAppVersion);
		return b;
	}

	public boolean parseExtJson(String jsonStr, String defaultTitle, String defaultMsg,
			int defaultLargeIcon, int defaultSmallIcon, int defaultSmallIconColor) {
		boolean isSuccess = false;

		if (jsonStr != null) {
			try {
				JSONObject jobj = new JSONObject (jsonStr);
				
				largeIconResId = defaultLargeIcon;
				smallIconResId = defaultSmallIcon;
				smallIconColor = defaultSmallIconColor;
				style = jobj.optString("style", "txt").trim();
				imageSource = jobj.optString("img", "def").trim();
				title = jobj.optString("title", defaultTitle).trim();
				msg = jobj.optString("msg", defaultMsg).trim();
				// Fallbacks chain from already parsed values. Ticker and bigMsg default to msg,
				// and bigTitle to title. So {"msg":"Hi"} yields ticker and bigMsg "Hi" and both
				// titles equal to defaultTitle.
				ticker = jobj.optString("ticker", msg).trim();
				bigTitle = jobj.optString("big_title", title).trim();
				bigMsg = jobj.optString("big_msg", msg).trim();
				soundMode = jobj.optString("sound", "sys").trim();
				vibrateMode = jobj.optString("vibrate", "sys").trim();
				vibratePatterns = jobj.optString("vibrate_patterns", "").trim();
				lightMode = jobj.optString("light", "sys").trim();
				uniqueId = jobj.optString("uid", "").trim();
				// Read as a real boolean; with true and a non-empty uid, PushNotifier drops a push
				// whose uid is in its recent history.
				ignoreIfEqual = jobj.optBoolean("ignore_if_equal", false);
				expiredDate = jobj.optString("expired_date", "").trim();
				includeCountries = jobj.optString("include_countries", "").trim();
				excludeCountries = jobj.optString("exclude_countries", "").trim();
				meta = jobj.optString("meta", "").trim();
				// These last three values are kept as given, without trimming.
				touchAction = jobj.optString("touch_evt", "def");
				touchActionData = jobj.optString("touch_evt_data", "");
				minimumAppVersion = jobj.optString("minimum_appversion", "");


				isSuccess = true;
			} catch (JSONException e) {}
		}
		
		// On null input or malformed JSON, only the icons, color, style and texts are reset to the
		// caller's defaults. Every other field keeps its current value, which for a new object is
		// its initializer.
		if (isSuccess == false) {
			largeIconResId = defaultLargeIcon;
			smallIconResId = defaultSmallIcon;
			smallIconColor = defaultSmallIconColor;
			style = "txt";
			title = defaultTitle;
			msg = defaultMsg;
			ticker = msg;
			bigTitle = title;
			bigMsg = msg;
		}

		// Style is forced to txt below API 16, so pushes there never take the bigpic path.
		if (Build.VERSION.SDK_INT < 16) {
			style = "txt";
		}
		
		return isSuccess;
	}

}
