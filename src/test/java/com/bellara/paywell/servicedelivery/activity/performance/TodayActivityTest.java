/*
 * Checks today's performance screen against a balance allocation made in the same test. The test
 * allocates through the balance manage screen, backs out to the main menu, then opens today's
 * performance, filters by name and reads the details dialog. The expected allocation adds the
 * amount seeded for today to the new one. The last-transaction time is read from the server's
 * newest transaction, so the text matches whatever clock the run used.
 */
package com.bellara.paywell.servicedelivery.activity.performance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.manage.BalanceManageActivity;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

import java.util.List;

public class TodayActivityTest extends AppTestBase {

    @Test
    public void todaysPerformanceShowsTodaysAllocationAndSales() {
        MainMenuActivity menu = signIn();
        // allocate Tk 1200 to Karim Hasan through Balance Manage
        click(menu.findViewById(R.id.allocate_balance));
        BalanceManageActivity manage = next(BalanceManageActivity.class);
        search(manage, "Karim");
        ListView cos = manage.findViewById(R.id.listView_co_balance);
        // Takes the first row's view straight from the adapter to reach its allocate button on the
        // row the search left first.
        click(cos.getAdapter().getView(0, null, cos).findViewById(R.id.manage_allocate));
        type(find(dialog().getWindow().getDecorView(), EditText.class), "1200");
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(manage.getString(R.string.amount_transfer_msg), dialogMessage());
        // Back leaves the manage screen, and the next call picks up the main menu it returns to.
        manage.onBackPressed();

        click(next(MainMenuActivity.class).findViewById(R.id.co_performance));
        click(next(PerformanceMenuActivity.class).findViewById(R.id.today_performance));
        TodayActivity today = next(TodayActivity.class);
        ListView list = today.findViewById(R.id.listView_co_performance);
        assertEquals("Jamal Hossain|Score|\nKarim Hasan|Score|\nRahim Uddin|Score|\nSalma Akter|Score|\n", rows(list));

        search(today, "kar");
        assertEquals("Karim Hasan|Score|\n", rows(list));
        shadowOf(list).performItemClick(0);
        idle();
        List<State.Txn> txns = server.state().transactions;
        // The allocation just made is the newest transaction on the server, so its formatted time
        // is what the dialog must show as the officer's last transaction.
        String allocatedAt = State.format(txns.get(txns.size() - 1).time);
        // seeded 2000 today + 1200 now; Karim's merchants sold nothing today
        assertEquals("Name: Karim Hasan\nAllocation: 3200\nSales: 0\nOutlets: 2\nLast transaction: " + allocatedAt,
                dialogMessage());
        assertEquals("Details", dialogTitle());
    }
}
