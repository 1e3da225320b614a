/*
 * Lets an app decide, for each push Bundle, whether to process or show it and what a touch opens.
 */
package kr.co.sysavan.sspush;

import android.content.Intent;
import android.os.Bundle;

public interface PushMessageHandler {
    boolean canProcessPush(Bundle msg);

    boolean canShowNotification(Bundle msg);

    void onNotificationShown(Bundle msg);

    Intent getTouchIntent(Bundle msg);

}
