/*
 * Checks the zero-balance merchant list and its collector filter. Rows show the merchant code, the
 * officer's name or Not assigned, and the last successful transaction time or Never. Choosing a
 * name in the filter dialog narrows the list and shows the clear button. Pressing clear restores
 * every row and hides the button again.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class ZeroBalancePWActivityTest extends PwTestBase {

    @Test
    public void zeroBalanceMerchantsWithCollectorFilterAndClear() {
        State state = server.state();
        // The expected time for merchant 103 is the server's last successful transaction for it,
        // formatted as the screen shows it, so the test does not depend on the run's clock.
        String mim = State.format(state.lastSuccess(state.merchant("103")));
        ZeroBalancePWActivity screen = open(R.id.pw_zero_balance, ZeroBalancePWActivity.class);
        ListView list = screen.findViewById(R.id.listView_zero_balance);
        String all = "R1003|Rahim Uddin|" + mim + "|\n"
                + "R1005|Karim Hasan|Never|\n"
                + "R1008|Not assigned|Never|\n";
        assertEquals(all, rows(list));

        View clear = screen.findViewById(R.id.fab_btn);
        assertEquals(View.GONE, clear.getVisibility());
        click(screen.findViewById(R.id.filter_btn));
        AlertDialog picker = (AlertDialog) dialog();
        assertEquals(screen.getString(R.string.select_one_msg), dialogTitle());
        ListView names = picker.getListView();
        // The picker offers two entries for the three rows listed.
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("Karim Hasan", names.getAdapter().getItem(1));
        shadowOf(names).performItemClick(1);
        idle();
        // Picking Karim Hasan leaves only the R1005 row.
        assertEquals("R1005|Karim Hasan|Never|\n", rows(list));
        assertEquals(View.VISIBLE, clear.getVisibility());

        click(clear);
        assertEquals(all, rows(list));
        assertEquals(View.GONE, clear.getVisibility());
        // The picker closed when its entry was chosen and is not shown again by clear.
        assertFalse(picker.isShowing());
    }
}
