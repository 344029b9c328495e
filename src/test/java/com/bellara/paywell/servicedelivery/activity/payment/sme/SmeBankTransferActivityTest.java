/*
 * Tests the SME bank transfer screen. A typed amount and then the full amount each lower gateway
 * 4's balance, and each shows a "Request initiated" dialog whose OK returns to the main menu.
 * Empty or over-balance amounts are stopped by field errors, and a refusal from the server appears
 * as a snackbar. Each new visit reopens the SME screen from the main menu, so the balances and
 * history are loaded again.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class SmeBankTransferActivityTest extends SmeTestBase {

    private static SmeBankTransferActivity openBankTransfer(SmeBkashBalanceActivity sme) {
        click(sme.findViewById(R.id.bank_transfer));
        return next(SmeBankTransferActivity.class);
    }

    /**
     * Presses the positive button of the dialog currently showing.
     */
    private static void ok() {
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void bankTransferTypedThenFullAmount() {
        State state = server.state();
        SmeBankTransferActivity transfer = openBankTransfer(openSme());
        // 12000 is gateway 4's starting balance in the stub state.
        assertEquals("Tk12000.00", ((TextView) transfer.findViewById(R.id.bkash_balance_available)).getText().toString());
        type(transfer.findViewById(R.id.bank_transfer_amount), "2000");
        click(transfer.findViewById(R.id.submit_btn));
        assertEquals("Request initiated", dialogTitle());
        assertEquals("Bank transfer of amount 2000 initiated", dialogMessage());
        // 12000 - 2000 = 10000 is left in gateway 4.
        assertEquals(10000, state.dealer.gateway.get(4), 0);
        ok();

        // OK on the result dialog lands on the main menu, so the SME screen is opened from there.
        SmeBkashBalanceActivity sme = openSme(next(MainMenuActivity.class));
        assertEquals(" Tk10000.00", ((TextView) sme.findViewById(R.id.bkash_balance)).getText().toString());
        // The regex strips everything up to the first bar, which drops the row's date-time cell.
        assertEquals("Tk 2000|Request initiated|", row((ListView) sme.findViewById(R.id.listView_bank_transfers), 0).replaceFirst("^[^|]*\\|", ""));
        transfer = openBankTransfer(sme);
        click(transfer.findViewById(R.id.bank_transfer_full_amount));
        // The full amount is the reduced 10000, not the 12000 from the first visit.
        assertEquals("Do you want to transfer the full amount? Tk10000", dialogMessage());
        ok();
        assertEquals("Bank transfer of amount 10000 initiated", dialogMessage());
        // Both transfers together emptied gateway 4.
        assertEquals(0, state.dealer.gateway.get(4), 0);
        ok();
        next(MainMenuActivity.class);
    }

    @Test
    public void emptyOrAboveBalanceAmountIsNotSentAndServerRefusalShowsItsMessage() {
        State state = server.state();
        int transfers = state.transfers.size();
        SmeBankTransferActivity transfer = openBankTransfer(openSme());
        EditText amount = transfer.findViewById(R.id.bank_transfer_amount);
        click(transfer.findViewById(R.id.submit_btn));
        assertEquals("Please enter an amount", amount.getError().toString());
        type(amount, "12001");
        click(transfer.findViewById(R.id.submit_btn));
        // 12001 is one above the loaded 12000.
        assertEquals("The amount is above the available balance", amount.getError().toString());
        // Neither refused submit recorded a transfer.
        assertEquals(transfers, state.transfers.size());

        // the gateway balance fell on the server after the screen loaded
        state.dealer.gateway.put(4, 500.0);
        // 2000 passes the screen's check against its loaded 12000, but the server holds only 500.
        // Here the refusal comes back as a snackbar, not a dialog.
        type(amount, "2000");
        click(transfer.findViewById(R.id.submit_btn));
        assertEquals("Amount is above the gateway balance", snackbar(transfer));
        assertEquals(500, state.dealer.gateway.get(4), 0);
        // The server's 500 is left untouched and no transfer is recorded.
        assertEquals(transfers, state.transfers.size());
    }
}
