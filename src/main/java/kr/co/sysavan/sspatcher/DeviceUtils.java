package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.pm.PackageInfo;

final class DeviceUtils {

    private DeviceUtils() {
    }

    /** True when the installed package was updated since its first install. */
    static boolean isUpdatedPackage(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Equal times mean no update since install. Any lookup failure counts as not updated.
            return info.lastUpdateTime != info.firstInstallTime;
        } catch (Exception e) {
            return false;
        }
    }
}
