/*
 * Tests moving money from the bKash gateway balance into the dealer's PW wallet. It covers typing
 * an amount, sending the full amount after a confirm dialog, and a transfer refused on the screen
 * or on the server. After each result dialog the test goes back to PaymentMainActivity and reopens
 * the transfer screen. Wallet and gateway values are checked in the stub server's state.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class PWBalanceTransferActivityTest extends BkashTestBase {

    /**
     * Takes the payments screen as a parameter, so a second visit can start from the
     * PaymentMainActivity the result dialog returns to.
     */
    private PWBalanceTransferActivity open(PaymentMainActivity payments) {
        BkashBalanceActivity balance = bkash(payments);
        click(balance.findViewById(R.id.pw_balance));
        return next(PWBalanceTransferActivity.class);
    }

    @Test
    public void transferOfTypedAmountShowsInHistory() {
        PWBalanceTransferActivity screen = open(payments());
        ListView history = screen.findViewById(R.id.listView_pw_transfers);
        // The stub state starts with three transfers in the history.
        assertEquals(3, history.getAdapter().getCount());
        type(screen.findViewById(R.id.pw_transfer_amount), "3000");
        click(screen.findViewById(R.id.submit_btn));
        assertEquals("Success", dialogTitle());
        assertEquals("Amount 3000 transferred to your PW balance", dialogMessage());
        // 150000 + 3000 = 153000 in the wallet, and 25000 - 3000 = 22000 left in gateway 1.
        assertEquals(153000.0, server.state().dealer.wallet, 0);
        assertEquals(22000.0, server.state().dealer.gateway.get(1), 0);
        ok();
        // Reopening from the returned payments screen loads the history again, now with the new
        // transfer.
        screen = open(next(PaymentMainActivity.class));
        State.Transfer t = server.state().transfers.get(server.state().transfers.size() - 1);
        history = screen.findViewById(R.id.listView_pw_transfers);
        assertEquals(4, history.getAdapter().getCount());
        // The newest transfer is row 0, and its time is formatted the same way as State.format.
        assertEquals(State.format(t.time) + "|Tk 3000|Success|", row(history, 0));
    }

    @Test
    public void transferOfFullAmountAfterConfirm() {
        PWBalanceTransferActivity screen = open(payments());
        click(screen.findViewById(R.id.pw_transfer_full_amount));
        // The confirm dialog shows gateway 1's whole 25000 before anything is sent.
        assertEquals("Do you want to transfer the full amount? Tk25000", dialogMessage());
        ok();
        assertEquals("Success", dialogTitle());
        assertEquals("Amount 25000 transferred to your PW balance", dialogMessage());
        // 150000 + 25000 = 175000, leaving gateway 1 at 0.
        assertEquals(175000.0, server.state().dealer.wallet, 0);
        assertEquals(0.0, server.state().dealer.gateway.get(1), 0);
    }

    @Test
    public void emptyOrTooLargeAmountIsNotSentAndServerRefusalIsShown() {
        PWBalanceTransferActivity screen = open(payments());
        EditText amount = screen.findViewById(R.id.pw_transfer_amount);
        // Submitting an empty field only sets an error on it.
        click(screen.findViewById(R.id.submit_btn));
        assertEquals("Please enter an amount", amount.getError().toString());
        // 25001 is one above the 25000 loaded on the screen, so it is refused before any request.
        type(amount, "25001");
        click(screen.findViewById(R.id.submit_btn));
        assertEquals("The amount is above the available balance", amount.getError().toString());
        // The wallet is unchanged after both refusals.
        assertEquals(150000.0, server.state().dealer.wallet, 0);
        // the balance fell on the server meanwhile: its refusal goes into the result dialog
        server.state().dealer.gateway.put(1, 100.0);
        // 500 passes the screen's check against its loaded 25000, so only the server can refuse
        // it.
        type(amount, "500");
        click(screen.findViewById(R.id.submit_btn));
        assertEquals("Request failed", dialogTitle());
        assertEquals("Amount is above the gateway balance", dialogMessage());
        assertEquals(150000.0, server.state().dealer.wallet, 0);
        ok();
        // Even after a failure, OK leads back to PaymentMainActivity.
        next(PaymentMainActivity.class);
    }
}
