/*
 * Drives StoreManager's purchase, restore and consume calls end to end under Robolectric. Each
 * call starts a GoogleStoreV3 activity from the caller; the test builds that activity, answers its
 * dialogs, then checks the error codes, completion count and ownership that result. BillingService
 * holds what the account owns and whether a purchase is approved. StoreManager is a shared
 * singleton, so freshStore clears BillingService and the manager's cached store and host before
 * every test.
 */
package kr.co.sysavan.ssiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Purchase, restore and consume, run through StoreManager and its GoogleStoreV3 host. */
@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {
    /**
     * A permanent item with the same product id the launcher unlocks with.
     */
    private static final ProductBase FULL = new ProductBase("full_version", "user1", null, "Full version", ItemType.SINGLE_PERMANENCY_ITEM);

    private Activity caller;
    /**
     * Every code given to the error callback, in arrival order; tests compare the whole list.
     */
    private final List<ResultCode> errors = new ArrayList<ResultCode>();
    /**
     * Completions add up across all calls in one test, so a second call raises it to 2.
     */
    private int completions;
    private ActivityController<GoogleStoreV3> host;

    /** A new install: nothing owned at the billing stand-in, no local store yet. */
    public static void freshStore() {
        BillingService.reset();
        // Without clearing these, one test's owned items and host would carry into the next.
        StoreManager.getInstance().store = null;
        StoreManager.getInstance().host = null;
    }

    @Before
    public void setUp() {
        freshStore();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private StoreManager manager() {
        return StoreManager.getInstance();
    }

    private CompletionCallback done() {
        return () -> completions++;
    }

    private ErrorHandler failed() {
        // ArrayList.add returns true, so this records the code and always evaluates to false.
        return result -> errors.add(result) && false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the store host that the last call started, as the system would, and lets it set up. */
    private AlertDialog openStore() {
        // Cleared first, so the dialog returned belongs to this host and not an earlier one.
        ShadowAlertDialog.reset();
        // Builds the host from the intent the manager started on the caller, as the system would
        // launch it.
        host = Robolectric.buildActivity(GoogleStoreV3.class, shadowOf(caller).getNextStartedActivity()).setup();
        // Idling runs the host's posted setup work, so its first dialog is up before it is read.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The result message is up: OK closes the store. */
    private void closeMessage(String expected) {
        // The latest alert is the result message, shown after the confirm or the store answer.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expected, message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // After OK the host is finishing; the controller then runs its remaining lifecycle, so the
        // next call starts with no live host.
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        idle();
    }

    @Test
    public void purchaseIsCancelledByDefault() {
        manager().purchase(caller, FULL, null, done(), failed());
        AlertDialog confirm = openStore();
        assertEquals("Confirm purchase", shadowOf(confirm).getTitle().toString());
        assertEquals("Do you want to buy this item?", message(confirm));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // A progress dialog must be the one shown just before the result message, which is last in
        // the list.
        Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(List.of(ResultCode.ERROR_PURCHASE_CANCEL), errors);
        closeMessage("The purchase was canceled.");
        assertEquals(0, completions);
        assertFalse(manager().isAlreadyPurchased("full_version"));
    }

    @Test
    public void approvedPurchaseCompletesAndIsOwnedOnce() {
        BillingService.approvePurchase("full_version");
        manager().purchase(caller, FULL, null, done(), failed());
        click(openStore(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, completions);
        assertTrue(manager().isAlreadyPurchased("full_version"));
        closeMessage("Your purchase is complete.");

        // Buying the owned item again reports ERROR_PURCHASED_ALREADY with no button pressed, so
        // the host checks ownership before asking to confirm.
        manager().purchase(caller, FULL, null, done(), failed());
        openStore();
        assertEquals(List.of(ResultCode.ERROR_PURCHASED_ALREADY), errors);
        closeMessage("You have already purchased this item.");
    }

    @Test
    public void confirmNoReportsNothingAndCloses() {
        manager().purchase(caller, FULL, null, done(), failed());
        // Declining the confirmation finishes the host and runs neither callback.
        click(openStore(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.get().isFinishing());
        assertTrue(errors.isEmpty());
        assertEquals(0, completions);
    }

    @Test
    public void restoreFindsNothingThenTheOwnedItem() {
        // With nothing owned the restore still completes, so the second restore brings completions
        // to 2.
        manager().restoreAll(caller, null, done(), failed());
        openStore();
        closeMessage("No purchases were found to restore.");
        assertFalse(manager().isAlreadyPurchased("full_version"));

        BillingService.addOwnedItem("full_version");
        manager().restoreAll(caller, null, done(), failed());
        openStore();
        closeMessage("Your purchases have been restored.");
        assertEquals(2, completions);
        assertTrue(manager().isAlreadyPurchased("full_version"));
    }

    @Test
    public void restoreFilterEditsOrSkipsTheInventory() {
        String token = BillingService.addOwnedItem("full_version");
        // The filter gets the fetched purchases and may edit them; clearing the list and returning
        // true leaves nothing to restore.
        manager().restoreAll(caller, (refresh, purchases, offers) -> {
            purchases.clear();
            return true;
        }, done(), failed());
        openStore();
        closeMessage("No purchases were found to restore.");
        assertFalse(manager().isAlreadyPurchased("full_version"));

        manager().restoreAll(caller, null, done(), failed());
        openStore();
        closeMessage("Your purchases have been restored.");
        BillingService.consume(token);
        // The item was consumed at BillingService, but a filter returning false skips the
        // inventory, so the local record from the earlier restore stays and ownership still reads
        // true.
        manager().restoreAll(caller, (refresh, purchases, offers) -> false, done(), failed());
        openStore();
        closeMessage("No purchases were found to restore.");
        assertTrue(manager().isAlreadyPurchased("full_version"));
    }

    @Test
    public void consumeRemovesTheItemSilently() {
        ConsumeItem gem = new ConsumeItem();
        // addOwnedItem returns the purchase token that consume uses to name the purchase.
        gem.purchaseToken = BillingService.addOwnedItem("gem");
        Collection<ConsumeItem> items = List.of(gem);
        manager().consume(caller, items, done(), failed());
        // Consume leaves no message showing: it completes, empties BillingService and finishes the
        // host by itself.
        assertFalse(openStore().isShowing());
        assertEquals(1, completions);
        assertTrue(BillingService.getPurchases().isEmpty());
        assertFalse(manager().isAlreadyPurchased("gem"));
        assertTrue(host.get().isFinishing());

        // An empty collection still completes and raises no error.
        manager().consume(caller, new ArrayList<ConsumeItem>(), done(), failed());
        assertFalse(openStore().isShowing());
        assertEquals(2, completions);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void hostBackFromStopTimesOutAfterTenMinutes() {
        manager().restoreAll(caller, null, done(), failed());
        ShadowAlertDialog.reset();
        // Only create and start, so no dialog is answered; stop then start brings the host back
        // from stop.
        host = Robolectric.buildActivity(GoogleStoreV3.class, shadowOf(caller).getNextStartedActivity()).create().start();
        host.stop().start();
        // Ten minutes of main-looper time with no store answer makes the host report ERROR_TIMEOUT
        // and show the network message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(List.of(ResultCode.ERROR_TIMEOUT), errors);
        assertEquals("Could not reach the store. Please check your network connection.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
