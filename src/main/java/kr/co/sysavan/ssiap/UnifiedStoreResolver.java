/*
 * Checks whether this app declares an activity named kr.co.sysavan.ssiap.UnifiedStore and, if it
 * does, loads that class by name.
 */
package kr.co.sysavan.ssiap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * UnifiedStore 리졸버
 * */
class UnifiedStoreResolver {
    /**
     * 패키지에 UnifiedStore 사용여부를 판단한다.
     * 
     * @param context
     * @return UnifiedStore 클래스, 없으면 null
     */
    static Class resolveClass(Context context) {
        Intent intent = new Intent();
        
        // setClassName with a Context uses the caller's own package, so only this app's declared
        // activities can match.
        intent.setClassName(context, "kr.co.sysavan.ssiap.UnifiedStore");

        final List list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        // Exactly one match is required: zero or several give null. A failed class load also gives
        // null, since its exception is caught and ignored.
        if (list.size() == 1) {
            try {
                return Class.forName("kr.co.sysavan.ssiap.UnifiedStore");
            } catch (Exception e) {
                // not found
            }
        }

        return null;
    }
}
