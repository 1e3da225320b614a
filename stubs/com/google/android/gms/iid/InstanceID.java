package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for Google Play services' instance ID (not served here). A token for an (entity, scope)
 * pair is made at random on first request and kept in this stand-in's own preferences until it is
 * deleted.
 */
public class InstanceID {
    private static final Map<Context, InstanceID> instances = new HashMap<Context, InstanceID>();

    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = context.getSharedPreferences("gms_instance_id_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        InstanceID instance = instances.get(app);
        if (instance == null) {
            instance = new InstanceID(app);
            instances.put(app, instance);
        }
        return instance;
    }

    /**
     * The extras are ignored and no server is asked, unlike Play services, which fetches the token
     * remotely.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        tokens.edit().remove(authorizedEntity + "|" + scope).commit();
    }
}
