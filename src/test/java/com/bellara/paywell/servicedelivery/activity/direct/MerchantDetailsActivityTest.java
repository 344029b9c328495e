/*
 * Exercises the merchant details screen against the test server's state. Allocating moves money
 * from the dealer wallet to the merchant and refreshes the list. A return only stores an unread
 * notification for the merchant. Amounts the server refuses leave both balances unchanged and show
 * its reason. Every test reaches the screen through the merchant list, and OK on a result dialog
 * goes back to that list.
 */
package com.bellara.paywell.servicedelivery.activity.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MerchantDetailsActivityTest extends AppTestBase {

    /** Signs in, opens Direct Allocation and taps Shapla Electronics (R1004, Tk 1200.00, the last row). */
    private MerchantDetailsActivity openShapla() {
        click(signIn().findViewById(R.id.direct_allocation));
        return tapShapla();
    }

    /** On the merchant list the app started last, taps Shapla Electronics. */
    private static MerchantDetailsActivity tapShapla() {
        // Position 7 is the last of the eight name-sorted rows, so this depends on the seeded
        // merchant set. After OK on a result dialog, next returns the reopened list.
        ListView list = next(AllocationActivity.class).findViewById(R.id.listView_merchant_balance);
        shadowOf(list).performItemClick(7);
        idle();
        return next(MerchantDetailsActivity.class);
    }

    /** Taps the button, types the amount into the amount dialog and presses OK. */
    private static void enter(MerchantDetailsActivity details, int button, String amount) {
        click(details.findViewById(button));
        // The EditText is searched for under the dialog's own window decor view, because a dialog
        // draws in a separate window from the activity.
        type(find(dialog().getWindow().getDecorView(), EditText.class), amount);
        ok();
    }

    private static void ok() {
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private List<State.Notification> returns() {
        // Return requests are read back as notifications addressed to a Retailer with id 104, the
        // server's merchant id behind the R1004 row in these tests.
        return server.state().notificationsFor("Retailer", "104");
    }

    @Test
    public void allocateToMerchantAndTheListRefreshes() {
        MerchantDetailsActivity details = openShapla();
        enter(details, R.id.balance_allocate, "300");
        assertEquals("Success", dialogTitle());
        assertEquals("The amount has been transferred", dialogMessage());
        // the list's refresh is answered once the screen is up, as over a real network
        List<Runnable> network = new ArrayList<>();
        // Queued tasks are collected instead of run, so the refresh request cannot complete until
        // after OK has finished and the list screen exists.
        ShadowPausedAsyncTask.overrideExecutor(network::add);
        ok();
        AllocationActivity screen = next(AllocationActivity.class);
        // Direct execution is restored before the held tasks are replayed, so anything they
        // schedule also runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        network.forEach(Runnable::run);
        idle();
        ListView list = screen.findViewById(R.id.listView_merchant_balance);
        // The late reply must not produce an error snackbar on the new screen.
        assertNull(snackbar(screen));
        // 1200 plus the 300 allocated gives Tk 1500.00. The phone field stays empty for this
        // merchant.
        assertEquals("Shapla Electronics|R1004|Tk 1500.00||CO: Karim Hasan|", row(list, 7));
        assertEquals(1500, server.state().merchants.get("104").balance, 0);
        // The wallet starts at 150000 and drops by exactly the 300 allocated.
        assertEquals(149700, server.state().dealer.wallet, 0);
        State.Txn t = server.state().transactions.get(server.state().transactions.size() - 1);
        assertEquals("merchant_allocation 104 300", t.type + " " + t.merchantId + " " + t.amount);
    }

    @Test
    public void returnFromMerchantStoresTheRequest() {
        MerchantDetailsActivity details = openShapla();
        enter(details, R.id.balance_return, "500");
        assertEquals("Success", dialogTitle());
        assertEquals("The balance return request has been sent", dialogMessage());
        State.Notification n = returns().get(0);
        // A return is recorded as an unread notification whose data map holds the merchant id and
        // amount as strings.
        assertEquals("Unread PW Balance Return BalanceReturnPwl", n.status + " " + n.subject + " " + n.mesType);
        assertEquals("Your SDA requested to return Tk500 .Please provide password to confirm", n.message);
        assertEquals("104 500", n.data.get("marchentId") + " " + n.data.get("amount"));
        // No password is stored with the request; the message asks the merchant to provide one.
        assertFalse(n.data.containsKey("password"));
        // Sending a return leaves the merchant's balance at its seeded 1200.
        assertEquals(1200, server.state().merchants.get("104").balance, 0);
    }

    @Test
    public void refusalsShowTheServersReasonAndChangeNothing() {
        MerchantDetailsActivity details = openShapla();
        // 1201 is one above the merchant's 1200 balance, so the server refuses the return and
        // stores no notification.
        enter(details, R.id.balance_return, "1201");
        assertEquals("Request failed", dialogTitle());
        assertEquals("Amount is above the available balance", dialogMessage());
        assertTrue(returns().isEmpty());
        ok();

        // OK went back to the list
        enter(tapShapla(), R.id.balance_allocate, "150001");
        assertEquals("Request failed", dialogTitle());
        assertEquals("Insufficient balance in your wallet", dialogMessage());
        assertEquals(1200, server.state().merchants.get("104").balance, 0);
        assertEquals(150000, server.state().dealer.wallet, 0);
    }
}
