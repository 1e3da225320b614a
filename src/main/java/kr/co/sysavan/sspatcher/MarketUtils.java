package kr.co.sysavan.sspatcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The app store a CMS id belongs to and how to open it. This build is for Google Play only.
 */
final class MarketUtils {
    static final int MARKET_NONE = 0;
    static final int MARKET_GOOGLE_PLAY = 2;

    private MarketUtils() {
    }

    static int findMarketFromCMSID(String cmsId) {
        // Any non-empty id counts as Google Play; only a null or empty id gives MARKET_NONE.
        return TextUtils.isEmpty(cmsId) ? MARKET_NONE : MARKET_GOOGLE_PLAY;
    }

    /** Opens the store page of id; the web page when no store app answers or useWeb is set. */
    static boolean openMarket(Context context, int market, String id, boolean newTask, boolean useWeb) {
        if (market != MARKET_GOOGLE_PLAY) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        // resolveActivity is null when no installed app handles market: links, so the browser link
        // is used instead.
        if (useWeb || intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        }
        if (newTask) {
            // Needed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
