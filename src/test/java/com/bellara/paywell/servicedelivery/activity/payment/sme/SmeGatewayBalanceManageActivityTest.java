/*
 * Tests the SME officer balance-return screen. It lists officers with gateway 4 balances, and each
 * Return button opens an "Enter amount" dialog. A full or typed amount sends a return request,
 * recorded as a notification in the stub server state. Wrong amounts bring back the dialog with a
 * snackbar; an officer with no balance gets a snackbar without the dialog; and a refusal from the
 * server shows a failed dialog. Officer ids seen in notifications are 11 for Rahim Uddin and 13
 * for Salma Akter.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class SmeGatewayBalanceManageActivityTest extends SmeTestBase {

    private SmeGatewayBalanceManageActivity openPullBalance() {
        SmeBkashBalanceActivity sme = openSme();
        click(sme.findViewById(R.id.pull_from_merchant));
        return next(SmeGatewayBalanceManageActivity.class);
    }

    /** Taps the Return button of row i. */
    private static void tapReturn(ListView list, int i) {
        // getView with a null convertView builds a fresh row, so the click reaches that row's own
        // Return button.
        click(list.getAdapter().getView(i, null, list).findViewById(R.id.manage_return));
    }

    /**
     * The custom content view of the current dialog, where the amount field and full-amount button
     * are.
     */
    private static View amountDialog() {
        return dialog().findViewById(androidx.appcompat.R.id.custom);
    }

    private static void returnTyped(String amount) {
        // Types the amount, then presses the dialog's positive button.
        type(find(amountDialog(), EditText.class), amount);
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private State.Notification lastNotification() {
        // get(size - 1) throws if no notification exists yet.
        return server.state().notifications.get(server.state().notifications.size() - 1);
    }

    @Test
    public void officersWithSmeBalancesAndReturnByFullOrTypedAmount() {
        SmeGatewayBalanceManageActivity manage = openPullBalance();
        ListView list = manage.findViewById(R.id.listView_co_balance);
        assertEquals("Jamal Hossain|Tk 700|Return|\nKarim Hasan|Tk 0|Return|\nRahim Uddin|Tk 3000|Return|\nSalma Akter|Tk 1200|Return|\n", rows(list));

        tapReturn(list, 2);
        assertEquals("Enter amount", dialogTitle());
        // The dialog's Button sends Rahim Uddin's whole Tk 3000.
        click(find(amountDialog(), Button.class));
        assertEquals("Success", dialogTitle());
        assertEquals("The balance return request has been sent", dialogMessage());
        State.Notification n = lastNotification();
        assertEquals("Collector 11 BalanceReturnGateway bKash Balance Return", n.ownerType + " " + n.ownerId + " " + n.mesType + " " + n.subject);
        assertEquals("Your SDA requested to return Tk3000 .Please provide password to confirm", n.message);
        // The request names gateway 4, while the bKash screen's request names gateway 1.
        assertEquals("4 11 3000", n.data.get("gatewayId") + " " + n.data.get("collectorId") + " " + n.data.get("amount"));
        assertFalse(n.data.containsKey("password"));

        tapReturn(list, 3);
        // Salma Akter holds Tk 1200, and the typed 500 goes out for officer 13.
        returnTyped("500");
        assertEquals("The balance return request has been sent", dialogMessage());
        n = lastNotification();
        assertEquals("13 4 500", n.ownerId + " " + n.data.get("gatewayId") + " " + n.data.get("amount"));
    }

    @Test
    public void returnAboveOfficersBalanceEmptyOfficerAndServerRefusal() {
        State state = server.state();
        int notifications = state.notifications.size();
        SmeGatewayBalanceManageActivity manage = openPullBalance();
        ListView list = manage.findViewById(R.id.listView_co_balance);

        tapReturn(list, 0);
        // 701 is one above Jamal Hossain's Tk 700.
        returnTyped("701");
        assertEquals("Please enter a correct amount", snackbar(manage));
        assertEquals("Enter amount", dialogTitle());   // asked again
        // An empty amount is refused the same way, and the dialog comes back again.
        returnTyped("");
        assertEquals("Please enter a correct amount", snackbar(manage));
        returnTyped("99999999999");
        assertEquals("Please enter a correct amount", snackbar(manage));
        // No refused attempt added a notification.
        assertEquals(notifications, state.notifications.size());

        tapReturn(list, 1);   // Karim has Tk 0
        assertEquals("Not enough balance", snackbar(manage));

        // Jamal's balance fell on the server after the list loaded
        state.officer("14").gateway.put(4, 100L);
        tapReturn(list, 0);
        returnTyped("700");
        assertEquals("Request failed", dialogTitle());
        assertEquals("Amount is above the available balance", dialogMessage());
        // The server refusal also adds no notification.
        assertEquals(notifications, state.notifications.size());
    }
}
