/*
 * Reads and writes single values in the app-private preference file named kr.co.sysavan.sspush.
 * Every method is static and synchronized on the class. Each put first compares the stored value
 * with the new one and commits only when they differ. It returns true when it wrote and false when
 * the same value was already there.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference연계용 유틸리티 클래스
 */
class PrefsStore {
	
	synchronized static String getString(Context c, String key) {
		final SharedPreferences pref =
				c.getSharedPreferences("kr.co.sysavan.sspush",
						Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}
	
	synchronized static boolean putInt(Context c, String key, int value) {
		boolean done = false;
		final SharedPreferences pref =
				c.getSharedPreferences("kr.co.sysavan.sspush",
						Context.MODE_PRIVATE);
		// The default value+1 never equals value, so an absent key counts as different and is
		// written; for value 5 an absent key reads as 6. At Integer.MAX_VALUE the sum wraps to
		// MIN_VALUE, which still differs.
		if (pref.getInt(key, value + 1) != value) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(key, value);
			editor.commit();
			done = true;
		}
		return done;
	}
	
	synchronized static boolean putString(Context c, String key, String value) {
		boolean done = false;
		final SharedPreferences pref =
				c.getSharedPreferences("kr.co.sysavan.sspush",
						Context.MODE_PRIVATE);
		// An absent key reads as "NOT"+value, which never equals value, so a missing key is always
		// written.
		if (pref.getString(key, "NOT" + value).equals(value) == false) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.commit();
			done = true;
		}
		return done;
	}

	synchronized static boolean getBoolean(Context context, String key, boolean defaultVal) {
		final SharedPreferences pref =
				context.getSharedPreferences("kr.co.sysavan.sspush",
						Context.MODE_PRIVATE);
		boolean result = pref.getBoolean(key, defaultVal);
		return result;
	}

	synchronized static int getInt(Context context, String key, int defaultVal) {
		final SharedPreferences pref =
				context.getSharedPreferences("kr.co.sysavan.sspush",
						Context.MODE_PRIVATE);
		final int result = pref.getInt(key, defaultVal);
		return result;
	}

	synchronized static boolean putBoolean(Context context, String key, boolean isOn) {
		boolean done = false;
		final SharedPreferences pref =
				context.getSharedPreferences("kr.co.sysavan.sspush",
						Context.MODE_PRIVATE);
		// Defaulting to the opposite of isOn makes an absent key differ, so the first write always
		// commits.
		if (pref.getBoolean(key, !isOn) != isOn) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(key, isOn);
			editor.commit();
			done = true;
		}
		return done;
	}

}
