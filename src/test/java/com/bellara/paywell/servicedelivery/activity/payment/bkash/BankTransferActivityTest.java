/*
 * Tests the bank transfer screen opened from the gateway balance screen, where gateway 1 is seeded
 * with 25000. A typed or full amount becomes a transfer record with status 600 and lowers the
 * server's gateway balance. An empty or too-large amount gets a field error and creates no
 * transfer. A refusal from the server shows its message in a snackbar and starts no other screen.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class BankTransferActivityTest extends BkashTestBase {

    private BankTransferActivity open() {
        BkashBalanceActivity balance = bkash();
        click(balance.findViewById(R.id.bank_transfer));
        return next(BankTransferActivity.class);
    }

    private State.Transfer last() {
        // The newest transfer is taken to be the last one appended to the server's list.
        return server.state().transfers.get(server.state().transfers.size() - 1);
    }

    @Test
    public void transferOfTypedAmount() {
        BankTransferActivity screen = open();
        // This screen shows no space after Tk, while the balance screen puts a space before Tk.
        assertEquals("Tk25000.00", ((TextView) screen.findViewById(R.id.bkash_balance_available)).getText().toString());
        type(screen.findViewById(R.id.bank_transfer_amount), "4000");
        click(screen.findViewById(R.id.submit_btn));
        assertEquals("Request initiated", dialogTitle());
        assertEquals("Bank transfer of amount 4000 initiated", dialogMessage());
        // 25000 - 4000 = 21000 is left on gateway 1. Status 600 is what the balance screen's
        // history shows as "Request initiated".
        assertEquals(21000.0, server.state().dealer.gateway.get(1), 0);
        assertEquals("bank 4000 600", last().kind + " " + last().amount + " " + last().status);
        ok();
        // OK on the result dialog leads to the main menu, so the balance screen has to be reached
        // again through the menus.
        next(MainMenuActivity.class);
        // the balance screen's history lists it
        BkashBalanceActivity balance = bkash();
        assertEquals(" Tk21000.00", ((TextView) balance.findViewById(R.id.bkash_balance)).getText().toString());
        // The new transfer is the first history row, dated by the server's stored time.
        assertEquals(State.format(last().time) + "|Tk 4000|Request initiated|", row(balance.findViewById(R.id.listView_bank_transfers), 0));
    }

    @Test
    public void transferOfFullAmountAfterConfirm() {
        BankTransferActivity screen = open();
        click(screen.findViewById(R.id.bank_transfer_full_amount));
        assertEquals("Confirm", dialogTitle());
        assertEquals("Do you want to transfer the full amount? Tk25000", dialogMessage());
        ok();
        assertEquals("Request initiated", dialogTitle());
        assertEquals("Bank transfer of amount 25000 initiated", dialogMessage());
        // A full transfer leaves 0 on gateway 1.
        assertEquals(0.0, server.state().dealer.gateway.get(1), 0);
    }

    @Test
    public void emptyOrTooLargeAmountIsNotSent() {
        BankTransferActivity screen = open();
        EditText amount = screen.findViewById(R.id.bank_transfer_amount);
        int transfers = server.state().transfers.size();
        click(screen.findViewById(R.id.submit_btn));
        // An empty field puts an error on the EditText itself, not in a dialog.
        assertEquals("Please enter an amount", amount.getError().toString());
        type(amount, "25001");
        click(screen.findViewById(R.id.submit_btn));
        // 25001 is one above the 25000 available.
        assertEquals("The amount is above the available balance", amount.getError().toString());
        assertEquals(transfers, server.state().transfers.size());
        assertEquals(25000.0, server.state().dealer.gateway.get(1), 0);
        // the whole balance is allowed
        type(amount, "25000");
        click(screen.findViewById(R.id.submit_btn));
        assertEquals("Bank transfer of amount 25000 initiated", dialogMessage());
        // Exactly one transfer was created, by the 25000 attempt alone.
        assertEquals(transfers + 1, server.state().transfers.size());
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        BankTransferActivity screen = open();
        // the balance fell on the server after the screen was opened
        server.state().dealer.gateway.put(1, 100.0);
        type(screen.findViewById(R.id.bank_transfer_amount), "500");
        click(screen.findViewById(R.id.submit_btn));
        // 500 passes the screen's own check against the 25000 it showed, so this refusal comes
        // from the server. No transfer or navigation follows.
        assertEquals("Amount is above the gateway balance", snackbar(screen));
        assertEquals(100.0, server.state().dealer.gateway.get(1), 0);
        assertNull(nextIntent());
    }
}
