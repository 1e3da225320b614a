/*
 * Handles the result of a registration POST. On success it clears dirty, and it empties the
 * preference under key only when PushSettings reports the app inactive. On failure it leaves dirty
 * unchanged, so the change stays flagged.
 */
package kr.co.sysavan.sspush;

import android.content.Context;

import com.squareup.okhttp.Response;

import kr.co.sysavan.sspatcher.Logger;

final class RegisterCallback implements RegisterListener {
    final Context context;
    final String key;

    RegisterCallback(Context context, String key) {
        this.context = context;
        this.key = key;
    }
    
    @Override
    public void onComplete(boolean success, Response response) {
        if (success) {
            Logger.debug(PushRegisterTask.TAG, "sendToSSPushServer request success");
            PrefsStore.putBoolean(context, "dirty", false);
            
            // 앱 설치 해제일 때만 디바이스 토큰 없앰
            if (PushSettings.isActive(context) == false) {
                PrefsStore.putString(context, key, "");
            }
            
        } else {
            // response is null when the request threw, so there is no code to log.
            if (response != null) {
                Logger.debug(PushRegisterTask.TAG, "sendToSSPushServer request error: errorCode = " + response.code());
            }
        }
    }
}
