/*
 * Wraps the private TongComm SharedPreferences file. getInstance creates a single shared instance
 * from the first context it receives. Every put commits synchronously through one shared editor.
 * Missing keys read as an empty string, -1 or false.
 */
package net.selrorel.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
	
	private static PrefStore instance = null;
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	
	public static PrefStore getInstance(Context context) {
		if(instance == null) {
			instance = new PrefStore(context);
		} 
		return instance;
	}
	
	public PrefStore(Context context) {
		prefs = context.getSharedPreferences("TongComm", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public String getString(String name) {
		// Callers test for this empty default to detect an unset key, as NSTActivity does for
		// LANG.
		return prefs.getString(name, "");
	}
	public void putString(String name, String value) {
		editor.putString(name, value);
		editor.commit();
	}
	public void putBoolean(String name, boolean value) {
		editor.putBoolean(name, value);
		editor.commit();
	}
	public void putInt(String name, int value) {
		editor.putInt(name, value);
		editor.commit();
	}

	public void putLong(String name, long value) {
		editor.putLong(name, value);
		editor.commit();
	}
	
	public int getInt(String name) {
		return prefs.getInt(name, -1);
	}

	
	public long getLong(String name) {
		return prefs.getLong(name, -1);
	}


	public boolean getBoolean(String name) {
		return prefs.getBoolean(name, false);
	}
}
