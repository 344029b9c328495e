/*
 * Tests the officer balance-return screen that opens from the bKash balance screen's
 * pull-from-merchant button. It lists each officer's gateway balance with a Return button, and
 * each button opens an amount dialog. A request that is accepted shows up as a new notification in
 * the stub server's state, and the tests check its fields. Each test calls open() first, because
 * open() sets the screen and list fields that the other helpers read.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class GatewayBalanceManageActivityTest extends BkashTestBase {

    /**
     * Both fields stay null until open() runs.
     */
    private GatewayBalanceManageActivity screen;
    private ListView list;

    private void open() {
        BkashBalanceActivity balance = bkash();
        click(balance.findViewById(R.id.pull_from_merchant));
        screen = next(GatewayBalanceManageActivity.class);
        list = screen.findViewById(R.id.listView_co_balance);
    }

    /** The row's Return button; its dialog. */
    private View returnDialog(int position) {
        // getView with a null convertView builds a fresh row, so the click reaches that row's own
        // Return button. The dialog's custom content view is returned so the test can find its
        // EditText or full-amount Button.
        click(list.getAdapter().getView(position, null, list).findViewById(R.id.manage_return));
        return dialog().findViewById(androidx.appcompat.R.id.custom);
    }

    /**
     * Throws IndexOutOfBoundsException if the server holds no notifications, since get(size - 1)
     * is then get(-1).
     */
    private State.Notification last() {
        return server.state().notifications.get(server.state().notifications.size() - 1);
    }

    @Test
    public void officersWithGatewayBalancesAndFullAmountReturn() {
        open();
        assertEquals("Jamal Hossain|Tk 500|Return|\nKarim Hasan|Tk 2500|Return|\n"
                + "Rahim Uddin|Tk 8000|Return|\nSalma Akter|Tk 0|Return|\n", rows(list));
        // Row 2 is Rahim Uddin with Tk 8000, and the dialog's Button returns the whole amount, so
        // the request carries amount 8000 and collector 11.
        click(find(returnDialog(2), Button.class));
        assertEquals("Success", dialogTitle());
        assertEquals("The balance return request has been sent", dialogMessage());
        State.Notification n = last();
        assertEquals("Collector 11 BalanceReturnGateway bKash Balance Return", n.ownerType + " " + n.ownerId + " " + n.mesType + " " + n.subject);
        assertEquals("Your SDA requested to return Tk8000 .Please provide password to confirm", n.message);
        assertEquals("1 11 8000", n.data.get("gatewayId") + " " + n.data.get("collectorId") + " " + n.data.get("amount"));
        // The return request carries no password; the message asks the officer to confirm with
        // one.
        assertFalse(n.data.containsKey("password"));
    }

    @Test
    public void returnOfTypedAmount() {
        open();
        // Row 1 is Karim Hasan, whose request goes out with ownerId 12 and the typed 1000 instead
        // of his full 2500.
        type(find(returnDialog(1), EditText.class), "1000");
        ok();
        assertEquals("The balance return request has been sent", dialogMessage());
        assertEquals("1 12 1000", last().data.get("gatewayId") + " " + last().ownerId + " " + last().data.get("amount"));
    }

    @Test
    public void returnAboveOfficerBalanceOrFromEmptyOfficerIsRefused() {
        open();
        int count = server.state().notifications.size();
        // 501 is one taka above Jamal Hossain's Tk 500, so it is refused.
        type(find(returnDialog(0), EditText.class), "501");
        ok();
        assertEquals("Please enter a correct amount", snackbar(screen));
        // the amount dialog comes again, empty
        assertEquals("", find(dialog().findViewById(androidx.appcompat.R.id.custom), EditText.class).getText().toString());
        // An eleven-digit amount is refused with the same snackbar.
        type(find(dialog().findViewById(androidx.appcompat.R.id.custom), EditText.class), "99999999999");
        ok();
        assertEquals("Please enter a correct amount", snackbar(screen));
        // Row 3 is Salma Akter with Tk 0, so Return is refused with a different message.
        click(list.getAdapter().getView(3, null, list).findViewById(R.id.manage_return));
        assertEquals("Not enough balance", snackbar(screen));
        // None of the three refusals added a notification.
        assertEquals(count, server.state().notifications.size());
        // the officer's whole balance is allowed
        type(find(returnDialog(0), EditText.class), "500");
        ok();
        assertEquals(count + 1, server.state().notifications.size());
        // The trailing space matches the "Tk8000 .Please" spacing seen in the first test.
        assertTrue(last().message.contains("Tk500 "));
    }
}
