/*
 * Stores purchases in a private SQLite table keyed by purchase token. savePurchase inserts or
 * replaces a row, and clear empties the table. isPurchased asks whether any PURCHASED row has the
 * product id.
 */
package kr.co.sysavan.ssiap.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kr.co.sysavan.ssiap.billing.PurchaseState;

/**
 * The local mirror of the market's inventory, one row per purchase token.
 */
public class StoreDatabase extends StoreBase {
    private final SQLiteDatabase db;

    public StoreDatabase(Context context) {
        db = context.openOrCreateDatabase("ssiap_store.db", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS lets every new instance open the same table, so earlier rows survive.
        db.execSQL("CREATE TABLE IF NOT EXISTS purchases(order_id TEXT, product_id TEXT, state TEXT, "
                + "purchase_token TEXT PRIMARY KEY, developer_payload TEXT, signature TEXT, original_json TEXT)");
    }

    public void clear() {
        db.execSQL("DELETE FROM purchases");
    }

    public void savePurchase(String orderId, String productId, PurchaseState state, String purchaseToken,
            String developerPayload, String signature, String originalJson) {
        // Saving the same token twice replaces its row, so a token never appears twice, while two
        // tokens for one product make two rows.
        db.execSQL("INSERT OR REPLACE INTO purchases(order_id, product_id, state, purchase_token, developer_payload, signature, "
                + "original_json) VALUES(?, ?, ?, ?, ?, ?, ?)",
                new Object[] {orderId, productId, state.name(), purchaseToken, developerPayload, signature, originalJson});
    }

    @Override
    public boolean isPurchased(String productId) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM purchases WHERE product_id = ? AND state = ?",
                new String[] {productId, PurchaseState.PURCHASED.name()})) {
            // True when at least one row matches; for example, one PURCHASED row for a product is
            // enough.
            return c.moveToFirst();
        }
    }
}
