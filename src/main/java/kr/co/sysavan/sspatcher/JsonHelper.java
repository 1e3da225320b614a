/*
 * Wraps one JSONObject together with a language code, so every lookup first tries the localized
 * key. Child objects are wrapped with the same owner and language, so localization carries down
 * into nested objects.
 */
package kr.co.sysavan.sspatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads version.json. Each name is looked up as name_lang (e.g. "message_ko") first, then as
 * name. The require/get forms throw JSONException when the key is absent; the opt forms give null.
 */
class JsonHelper {
    final Patcher owner;
    private final JSONObject json;
    private final String lang;

    JsonHelper(Patcher owner, JSONObject json, String lang) {
        this.owner = owner;
        this.json = json;
        this.lang = lang;
    }

    private String key(String name) {
        String localized = name + "_" + lang;
        // Example: with lang ko and name message, message_ko is chosen whenever that key exists,
        // even if its value is null. In that case the getters return def rather than falling back
        // to message.
        return json.has(localized) ? localized : name;
    }

    int getInt(String name, int def) {
        String key = key(name);
        // isNull is true both for an absent key and for a JSON null. Other values go through
        // optInt, which accepts numeric strings and returns def for non-numbers.
        return json.isNull(key) ? def : json.optInt(key, def);
    }

    double getDouble(String name, double def) {
        String key = key(name);
        return json.isNull(key) ? def : json.optDouble(key, def);
    }

    boolean getBoolean(String name, boolean def) {
        String key = key(name);
        return json.isNull(key) ? def : json.optBoolean(key, def);
    }

    String getString(String name, String def) {
        String key = key(name);
        return json.isNull(key) ? def : json.optString(key, def);
    }

    String requireString(String name) throws JSONException {
        return json.getString(key(name));
    }

    JsonHelper getObject(String name) throws JSONException {
        return new JsonHelper(owner, json.getJSONObject(key(name)), lang);
    }

    JsonHelper optObject(String name) {
        JSONObject child = json.optJSONObject(key(name));
        return child == null ? null : new JsonHelper(owner, child, lang);
    }

    JSONArray getArray(String name) throws JSONException {
        return json.getJSONArray(key(name));
    }

    JSONArray optArray(String name) {
        return json.optJSONArray(key(name));
    }

    /** A number or numeric string, 0 when absent. */
    int getValue(String name) {
        // Unlike getInt, there is no default parameter: an absent, null or non-numeric value gives
        // 0.
        return json.optInt(key(name), 0);
    }
}
