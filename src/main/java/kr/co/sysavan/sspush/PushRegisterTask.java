/*
 * Sends the device's push registration to a server as a form POST. register reads the stored token
 * and app id and builds the parameter map from preferences. It then configures a task with a
 * RegisterCallback and posts a RegisterRunnable to PushSettings.handler with a 100 ms delay. When
 * that runnable fires, the task runs on PushSettings.executor and reports the HTTP result to its
 * listener.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.HashMap;
import java.util.Set;

import kr.co.sysavan.sspatcher.Logger;

class PushRegisterTask extends kr.co.sysavan.sspatcher.BackgroundTask {
    static final String TAG = PushSettings.TAG_PREFIX;

    // A request is posted with a short delay; a newer request replaces one that is still pending.
    private static Runnable pendingRunnable = null;
    
    private HashMap params = null;
    private String url = "";
    private RegisterListener listener = null;
    
    public PushRegisterTask() {

    }
    
    /**
     * Every value is a string taken from preferences or a constant. appname falls back to app_name
     * when appid_old_cmsid is empty, but register has already rejected an empty app id, so on that
     * path appname is always appid_old_cmsid. playerkey and topics are added only when they are
     * non-empty.
     */
    static HashMap buildParams(Context context, String method, String deviceToken) {
        HashMap params = new HashMap();
        params.put("task", "register");
        params.put("method", method);
        params.put("deviceuid", PrefsStore.getString(context, "device_uid"));
        String appId = PrefsStore.getString(context, "appid_old_cmsid");
        params.put("appname", TextUtils.isEmpty(appId) ? PrefsStore.getString(context, "app_name") : appId);
        params.put("devicetoken", deviceToken);
        params.put("appversion", PrefsStore.getString(context, "app_version"));
        params.put("devicename", PrefsStore.getString(context, "device_name"));
        params.put("devicemodel", PrefsStore.getString(context, "device_model"));
        params.put("deviceversion", PrefsStore.getString(context, "device_version"));
        params.put("language", PrefsStore.getString(context, "langugage"));
        params.put("timezone", PrefsStore.getString(context, "timezone"));
        params.put("country", PrefsStore.getString(context, "country"));
        params.put("pushbadge", "enabled");
        params.put("pushalert", "enabled");
        params.put("pushsound", "enabled");
        String playerKey = PrefsStore.getString(context, "ssapi_playerkey");
        if (!TextUtils.isEmpty(playerKey)) {
            params.put("playerkey", playerKey);
        }
        if (PushSettings.isActive(context)) {
            params.put("status", "active");
        } else {
            params.put("status", "uninstalled");
        }

        // Topics are joined in the set's iteration order, so a set holding news and sports becomes
        // news,sports.
        Set topics = PushSettings.getTopics(context);
        if (!topics.isEmpty()) {
            params.put("topics", TextUtils.join(",", topics));
        }
        
        return params;
    }

    /**
     * deviceTokenId is a preference key, not the token itself. The token is read through that key,
     * and the same key goes to RegisterCallback so it can clear that entry. Nothing is sent when
     * the token or the app id is empty. The class lock guards pendingRunnable.
     */
    public static synchronized void register(Context context, String method, String deviceTokenId) {
        String deviceToken = PrefsStore.getString(context, deviceTokenId);
        String appid = PrefsStore.getString(context, "appid_old_cmsid");
        if (TextUtils.isEmpty(deviceToken) || TextUtils.isEmpty(appid)) {
            Logger.debug(TAG, "sendToSSPushServer : deviceToken or appid is empty");
            return;
        }
        
        HashMap params = buildParams(context, method, deviceToken);
        
        PushRegisterTask task = new PushRegisterTask();
        final String SSPUSH_URI = System.getProperty("sspush.url", "http://push.example/c2dm.php");
        
        task.configure(SSPUSH_URI, params, new RegisterCallback(context, deviceTokenId));
        
        // For example, three calls within 100 ms end in one POST, built from the parameters of the
        // last call.
        PushSettings.handler.removeCallbacks(pendingRunnable);
        pendingRunnable = new RegisterRunnable(task);
        PushSettings.handler.postDelayed(pendingRunnable, 100);
    }
    
    /**
     * Each map value is cast to String. Success means response.isSuccessful, that is a 2xx code.
     * Any exception, including a network error or one thrown by the listener's first onComplete,
     * leads to onComplete(false, null), so the listener can be called twice. If params is null, no
     * request is made and the listener is never called.
     */
    protected Long runRequest(Long... args) {
        if(params != null) {
            try {
                FormEncodingBuilder formBuilder = new FormEncodingBuilder();
                Set keys = params.keySet();                
                for(Object o : keys) {
                    String key = (String)o;
                    formBuilder.add(key, (String)params.get(key));
                }
                
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder().url(this.url);
                requestBuilder.post(formBuilder.build());
                
                Response response = client.newCall(requestBuilder.build()).execute();
                
                listener.onComplete(response.isSuccessful(), response);
            } catch(Exception e) {
                Logger.debug(TAG, "", e);
                try {
                    listener.onComplete(false, null);
                } catch(Exception e1) {
                    // ignored
                }
            }
        }

        return null;
    }
    
    /**
     * This must run before the task executes, because runRequest reads these three fields.
     */
    public void configure(String url, HashMap params, RegisterListener listener) {
        this.params = params;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return runRequest((Long[]) args);
    }
}
