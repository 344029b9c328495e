/*
 * Checks the officer balance list opened from the PW summary. It is sorted by officer name, and a
 * search matches names whatever their case, so RAHIM finds one row. An empty search restores all
 * four rows. Setting officer 12's balance to 7600 first shows that the amounts come from the
 * server's current state.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;

import org.junit.Test;

public class COBalancePWActivityTest extends PwTestBase {

    @Test
    public void officersAndBalancesSortedByNameAndSearchNarrowsByName() {
        server.state().officers.get("12").balance = 7600;
        COBalancePWActivity screen = open(R.id.co_wallet_details, COBalancePWActivity.class);
        ListView list = screen.findViewById(R.id.listView_co_balance);
        assertEquals("CO Balance", screen.getSupportActionBar().getTitle());
        assertEquals("Jamal Hossain|Tk 4000.00|\n"
                + "Karim Hasan|Tk 7600.00|\n"
                + "Rahim Uddin|Tk 15000.00|\n"
                + "Salma Akter|Tk .00|\n", rows(list));

        search(screen, "RAHIM");
        assertEquals("Rahim Uddin|Tk 15000.00|\n", rows(list));
        search(screen, "");
        assertEquals(4, list.getAdapter().getCount());
    }
}
