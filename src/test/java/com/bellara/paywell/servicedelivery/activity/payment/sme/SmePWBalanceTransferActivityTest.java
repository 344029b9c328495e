/*
 * Tests the SME PW transfer screen, which moves gateway 4 money into the dealer's PW wallet. It
 * covers a typed amount, the full amount after confirmation, and the history's newest row. It also
 * checks that the PW Balance summary shows the raised wallet. A local refusal sets a field error;
 * a server refusal shows a failed dialog and closes the screen. Each result dialog's OK leads to
 * PaymentMainActivity.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;
import com.bellara.paywell.servicedelivery.activity.pw.PWBalanceActivity;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class SmePWBalanceTransferActivityTest extends SmeTestBase {

    private static SmePWBalanceTransferActivity openPwTransfer(SmeBkashBalanceActivity sme) {
        click(sme.findViewById(R.id.pw_balance));
        return next(SmePWBalanceTransferActivity.class);
    }

    private static void ok() {
        // Presses the positive button of the dialog currently showing.
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** A history row without its date-time. */
    private static String transferRow(SmePWBalanceTransferActivity pw, int i) {
        // The regex removes everything up to and including the first bar, so comparisons skip the
        // date-time cell.
        return row((ListView) pw.findViewById(R.id.listView_pw_transfers), i).replaceFirst("^[^|]*\\|", "");
    }

    @Test
    public void transferToPwTypedThenFullAmountIsListedAndRaisesPwBalance() {
        State state = server.state();
        // The starting wallet is saved, so the final check needs no fixed number.
        double wallet = state.dealer.wallet;
        SmePWBalanceTransferActivity pw = openPwTransfer(openSme());
        assertEquals("Tk12000.00", ((TextView) pw.findViewById(R.id.bkash_balance_available)).getText().toString());
        // The newest existing PW transfer, Tk 800, is still "Request initiated".
        assertEquals("Tk 800|Request initiated|", transferRow(pw, 0));
        type(pw.findViewById(R.id.pw_transfer_amount), "1500");
        click(pw.findViewById(R.id.submit_btn));
        assertEquals("Success", dialogTitle());
        assertEquals("Amount 1500 transferred to your PW balance", dialogMessage());
        ok();

        // Reopening from PaymentMainActivity loads the history again, with the new 1500 on top.
        pw = openPwTransfer(openSme(next(PaymentMainActivity.class)));
        assertEquals("Tk 1500|Success|", transferRow(pw, 0));
        click(pw.findViewById(R.id.pw_transfer_full_amount));
        // 12000 - 1500 = 10500 is the full amount now offered.
        assertEquals("Do you want to transfer the full amount? Tk10500", dialogMessage());
        ok();
        assertEquals("Amount 10500 transferred to your PW balance", dialogMessage());
        assertEquals(0, state.dealer.gateway.get(4), 0);
        // 1500 + 10500 = 12000 moved into the wallet in total.
        assertEquals(wallet + 12000, state.dealer.wallet, 0);
        ok();

        // the PW Balance summary shows the raised wallet
        next(PaymentMainActivity.class).onBackPressed();
        click(next(MainMenuActivity.class).findViewById(R.id.pw_balance));
        PWBalanceActivity summary = next(PWBalanceActivity.class);
        // 162000 is the saved starting wallet plus the 12000 moved.
        assertEquals("Tk162000.00", ((TextView) summary.findViewById(R.id.master_wallet)).getText().toString());
    }

    @Test
    public void aboveBalanceIsNotSentAndServerRefusalShowsFailedDialog() {
        State state = server.state();
        SmePWBalanceTransferActivity pw = openPwTransfer(openSme());
        EditText amount = pw.findViewById(R.id.pw_transfer_amount);
        // 12001 is one above the loaded 12000.
        type(amount, "12001");
        click(pw.findViewById(R.id.submit_btn));
        assertEquals("The amount is above the available balance", amount.getError().toString());

        // the gateway balance fell on the server after the screen loaded
        state.dealer.gateway.put(4, 500.0);
        double wallet = state.dealer.wallet;
        // 2000 passes the screen's check against its loaded 12000, so the server refuses it
        // against its 500.
        type(amount, "2000");
        click(pw.findViewById(R.id.submit_btn));
        assertEquals("Request failed", dialogTitle());
        assertEquals("Amount is above the gateway balance", dialogMessage());
        assertEquals(wallet, state.dealer.wallet, 0);
        assertEquals(500, state.dealer.gateway.get(4), 0);
        ok();
        // OK on the failed dialog closes the transfer screen and returns to PaymentMainActivity.
        assertTrue(pw.isFinishing());
        next(PaymentMainActivity.class);
    }
}
