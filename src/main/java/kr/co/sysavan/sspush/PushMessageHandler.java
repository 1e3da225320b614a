package kr.co.sysavan.sspush;

import android.content.Intent;
import android.os.Bundle;

public interface PushMessageHandler {
    boolean handlesMessage(Bundle msg);

    boolean isLocalPush(Bundle msg);

    boolean isSilentPush(Bundle msg);

    Intent buildLaunchIntent(Bundle msg);

}
