package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.content.Intent;

import net.selrorel.engine.NSTActivity;

/**
 * The launcher: plays the pack's pages. The cards page opens the card viewer in its place.
 */
public class MainActivity extends NSTActivity {

    @Override
    public void onPurchaseStart() {
        startActivity(new Intent(this, CardActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
