/*
 * Tests the officer balance screen opened from the allocate tile. open() must run first, because
 * it sets the screen and list fields the other helpers use. Allocation goes through an amount
 * dialog, updates the server and re-prompts with a new dialog when the amount is empty. Returns go
 * through a dialog whose custom area holds a full-amount button and an amount field. They create a
 * Collector notification without moving money, and a snackbar refuses amounts above the officer's
 * balance or a zero balance.
 */
package com.bellara.paywell.servicedelivery.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

import java.util.List;

public class BalanceManageActivityTest extends AppTestBase {

    private BalanceManageActivity screen;
    private ListView list;

    /** Signs in and opens Balance Manage from its tile; rows are sorted by name. */
    private void open() {
        click(signIn().findViewById(R.id.allocate_balance));
        screen = next(BalanceManageActivity.class);
        list = screen.findViewById(R.id.listView_co_balance);
    }

    /**
     * Builds a fresh row view from the adapter for that position and clicks a button in it, so the
     * click goes through the listener the adapter attaches.
     */
    private void rowButton(int position, int id) {
        click(list.getAdapter().getView(position, null, list).findViewById(id));
    }

    private static void ok() {
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static ViewGroup custom() {
        // This is the custom area of the AppCompat AlertDialog, where the return dialog places its
        // button and amount field.
        return dialog().findViewById(androidx.appcompat.R.id.custom);
    }

    private List<State.Notification> returns(String officerId) {
        return server.state().notificationsFor("Collector", officerId);
    }

    @Test
    public void listsOfficersWithBalancesAndSearchNarrowsByName() {
        open();
        // Balances show as whole amounts with no decimals, and rows are sorted by name.
        assertEquals("Jamal Hossain|Tk 4000|Allocate|Return|\n"
                + "Karim Hasan|Tk 7500|Allocate|Return|\n"
                + "Rahim Uddin|Tk 15000|Allocate|Return|\n"
                + "Salma Akter|Tk 0|Allocate|Return|\n", rows(list));
        // Matching ignores case, and "KAR" is found in only one name.
        search(screen, "KAR");
        assertEquals("Karim Hasan|Tk 7500|Allocate|Return|\n", rows(list));
    }

    @Test
    public void allocateToOfficer() {
        open();
        // Row 1 is officer 12 with a balance of 7500, as the server assertions below confirm.
        rowButton(1, R.id.manage_allocate);
        type(find(dialog().getWindow().getDecorView(), EditText.class), "1000");
        ok();
        assertEquals("Success", dialogTitle());
        assertEquals("The amount has been transferred", dialogMessage());
        // The second OK closes the success dialog. Row 1 then shows 7500 + 1000 = 8500, and the
        // wallet holds 150000 - 1000 = 149000.
        ok();
        assertEquals("Karim Hasan|Tk 8500|Allocate|Return|", row(list, 1));
        assertEquals(149000, server.state().dealer.wallet, 0);
        assertEquals(8500, server.state().officers.get("12").balance);
        State.Txn t = server.state().transactions.get(server.state().transactions.size() - 1);
        assertEquals("co_allocation 12 1000", t.type + " " + t.officerId + " " + t.amount);
    }

    @Test
    public void allocateAsksAgainForAnEmptyAmountAndShowsTheServersRefusal() {
        open();
        rowButton(1, R.id.manage_allocate);
        Dialog first = dialog();
        // OK with an empty field closes the dialog, so the screen shows a snackbar and opens a new
        // amount dialog rather than keeping the old one.
        ok();
        assertEquals("Please enter an amount", snackbar(screen));
        assertTrue(dialog() != first && dialog().isShowing());
        assertEquals("Enter amount", dialogTitle());

        // 150001 is one above the 150000 wallet, so the server refuses and both balances stay as
        // seeded.
        type(find(dialog().getWindow().getDecorView(), EditText.class), "150001");
        ok();
        assertEquals("Request failed", dialogTitle());
        assertEquals("Insufficient balance in your wallet", dialogMessage());
        assertEquals(150000, server.state().dealer.wallet, 0);
        assertEquals(7500, server.state().officers.get("12").balance);
    }

    @Test
    public void returnFromOfficerByFullAndTypedAmount() {
        open();
        // Row 2 is officer 11 with 15000. The first Button in the custom area sends a return of
        // the whole balance without any typing.
        rowButton(2, R.id.manage_return);
        click(find(custom(), Button.class));
        assertEquals("Success", dialogTitle());
        assertEquals("The balance return request has been sent", dialogMessage());
        // Notifications are looked up by the officer's id under the Collector type, and the amount
        // is carried as a string.
        State.Notification n = returns("11").get(0);
        assertEquals("PW Balance Return", n.subject);
        assertEquals("Your SDA requested to return Tk15000 .Please provide password to confirm", n.message);
        assertEquals("15000", n.data.get("amount"));
        assertEquals("11", n.data.get("collectorId"));
        assertFalse(n.data.containsKey("password"));

        rowButton(1, R.id.manage_return);
        type(find(custom(), EditText.class), "500");
        ok();
        assertEquals("The balance return request has been sent", dialogMessage());
        assertEquals("500", returns("12").get(0).data.get("amount"));
        // a return moves nothing until the officer confirms it
        assertEquals(15000, server.state().officers.get("11").balance);
        assertEquals(150000, server.state().dealer.wallet, 0);
    }

    @Test
    public void returnRefusesAmountsAboveTheOfficersBalance() {
        open();
        rowButton(1, R.id.manage_return);
        // 7501 is one above officer 12's 7500.
        type(find(custom(), EditText.class), "7501");
        ok();
        assertEquals("Not enough balance", snackbar(screen));
        assertTrue(returns("12").isEmpty());
        // Each attempt reopens the return dialog from the row.
        rowButton(1, R.id.manage_return);
        // 99999999999 is beyond the int range, yet it still ends in the same snackbar with no
        // notification.
        type(find(custom(), EditText.class), "99999999999");
        ok();
        assertEquals("Not enough balance", snackbar(screen));
        assertTrue(returns("12").isEmpty());

        // an officer at zero cannot open the dialog
        Dialog before = dialog();
        rowButton(3, R.id.manage_return);
        // The latest dialog is still the one from before the tap, so no return dialog opened for
        // the zero balance.
        assertSame(before, dialog());
        assertEquals("Not enough balance", snackbar(screen));
        assertTrue(returns("13").isEmpty());
    }
}
