/*
 * Tests the gateway balance screen: its balance line, a history of four bank transfers newest
 * first with a status text per row, and the back path from each of five sub-screens. It also
 * checks that an empty or refused reply keeps the screen open with a snackbar. Each button
 * finishes this screen as it opens a sub-screen, so back from a sub-screen starts a fresh balance
 * screen. Back from there goes to the payments menu and then to a new main menu.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class BkashBalanceActivityTest extends BkashTestBase {

    @Test
    public void showsBalanceAndBankTransfersWithStatus() {
        BkashBalanceActivity screen = bkash();
        assertEquals(" Tk25000.00", ((TextView) screen.findViewById(R.id.bkash_balance)).getText().toString());
        String[] rows = rows(screen.findViewById(R.id.listView_bank_transfers)).split("\n");
        // The seeded data has four transfers, one for each status checked below.
        assertEquals(4, rows.length);
        // newest first; 600/601/602 by the app's texts, others by the server's status_name
        assertTrue(rows[0], rows[0].endsWith("|Tk 2000|Request initiated|"));
        assertTrue(rows[1], rows[1].endsWith("|Tk 3000|Request processing|"));
        assertTrue(rows[2], rows[2].endsWith("|Tk 5000|Success|"));
        assertTrue(rows[3], rows[3].endsWith("|Tk 1500|Failed|"));
        // The server's transfer at index 2 is the newest, so row 0's date must be its formatted
        // time.
        assertEquals(State.format(server.state().transfers.get(2).time), rows[0].split("\\|")[0]);
    }

    @Test
    public void backFromEachScreenGoesWhereTheCodeSendsIt() {
        PaymentMainActivity payments = payments();
        BkashBalanceActivity screen = bkash(payments);
        int[] buttons = {R.id.bank_transfer, R.id.pw_balance, R.id.from_merchant, R.id.pull_from_merchant, R.id.merchant_balance};
        Class<?>[] screens = {BankTransferActivity.class, PWBalanceTransferActivity.class, FromMerchantActivity.class,
                GatewayBalanceManageActivity.class, MerchantBkashBalanceActivity.class};
        // Each pass rebinds screen to the newly started balance screen, because the previous one
        // finished when its button was pressed.
        for (int i = 0; i < buttons.length; i++) {
            click(screen.findViewById(buttons[i]));
            assertTrue(screen.isFinishing());
            Activity sub = next(screens[i].asSubclass(Activity.class));
            sub.onBackPressed();
            assertTrue(sub.isFinishing());
            screen = next(BkashBalanceActivity.class);
        }
        // After all five round trips, back goes to a new payments menu and from there to a new
        // main menu.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        payments = next(PaymentMainActivity.class);
        payments.onBackPressed();
        assertTrue(payments.isFinishing());
        next(MainMenuActivity.class);
    }

    @Test
    public void emptyOrRefusedReplyShowsSnackbarAndStays() {
        BkashBalanceActivity screen = bkash();
        // Removing gateway 1's cash payments makes the From Merchant request come back empty.
        server.state().cashPayments.removeIf(p -> p.gatewayId == 1);
        click(screen.findViewById(R.id.from_merchant));
        assertEquals("No data found", snackbar(screen));
        // Changing the dealer's stored id makes the server answer the next request with "Invalid
        // dealer".
        server.state().dealer.shadowId = "changed";
        click(screen.findViewById(R.id.pull_from_merchant));
        assertEquals("Invalid dealer", snackbar(screen));
        assertFalse(screen.isFinishing());
        // Neither reply started another screen.
        assertNull(nextIntent());
    }
}
