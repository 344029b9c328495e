/*
 * Tests the merchant balance screen reached from the bKash balance screen. It has a CO-wise tab,
 * which sums merchant balances per officer, and a RID-wise tab listing each merchant. Both tabs
 * share one search box. Tapping an officer opens that officer's merchants, and the below-balance
 * button opens merchants at or under 1000. Rows are compared as pipe-joined cell texts.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MerchantBkashBalanceActivityTest extends BkashTestBase {

    private MerchantBkashBalanceActivity open() {
        BkashBalanceActivity balance = bkash();
        click(balance.findViewById(R.id.merchant_balance));
        return next(MerchantBkashBalanceActivity.class);
    }

    @Test
    public void coWiseTabSearchAndOneOfficersMerchants() {
        MerchantBkashBalanceActivity screen = open();
        ListView co = screen.findViewById(R.id.listView_co);
        // an officer without merchants has a null sum, shown as 0
        assertEquals("Jamal Hossain|0|Tk0.00|\nKarim Hasan|2|Tk 450.00|\nRahim Uddin|3|Tk 1500.00|\nSalma Akter|1|Tk 2000.00|\n", rows(co));
        // The lowercase query still finds "Rahim Uddin".
        search(screen, "rahim");
        assertEquals("Rahim Uddin|3|Tk 1500.00|\n", rows(co));
        // Position 0 is taken in the filtered list, so the tap opens Rahim Uddin's merchants and
        // not Jamal Hossain's.
        shadowOf(co).performItemClick(0);
        idle();
        MerchantListBkashActivity merchants = next(MerchantListBkashActivity.class);
        assertEquals("Mim Mobile Point|R1003|Tk 0.00|\nNadia Store|R1002|Tk 300.00|\nRahman Telecom|R1001|Tk 1200.00|\n",
                rows(merchants.findViewById(R.id.listView_merchant_list)));
        // The officer screen stays open beneath the merchant list.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void ridWiseTabSearchAndBelow1000() {
        // a merchant at exactly 1000 counts as below
        server.state().merchant("101").gateway.put(1, 1000.0);
        MerchantBkashBalanceActivity screen = open();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        ListView rid = screen.findViewById(R.id.listView_rid);
        // All eight merchants are listed.
        assertEquals(8, rid.getAdapter().getCount());
        assertEquals("R1007|City Flexiload|Tk 2000.00|", row(rid, 1));
        assertEquals("R1005|Bismillah Traders|Tk0.00|", row(rid, 0));
        search(screen, "1006");
        // The query "1006" matches the RID R1006.
        assertEquals("R1006|Green Pharmacy|Tk0.00|\n", rows(rid));
        // the server may send a merchant's balance as null
        MerchantBkashBalanceActivity.RID_WISE_RETAILER_DATA = MerchantBkashBalanceActivity.RID_WISE_RETAILER_DATA
                .replace("\"balance\":\"300.00\"", "\"balance\":null");
        click(screen.findViewById(R.id.below_balance_btn));
        BelowBkashBalanceActivity below = next(BelowBkashBalanceActivity.class);
        assertFalse(screen.isFinishing());
        String rows = rows(below.findViewById(R.id.listView_below_balance_list));
        // Seven of the eight merchants qualify. R1001 at exactly 1000 is in, R1002's null balance
        // shows as Tk0.00, and R1007 at 2000 is left out.
        assertEquals(7, rows.split("\n").length);
        assertTrue(rows, rows.contains("R1001|Rahman Telecom|Tk 1000.00|") && rows.contains("R1002|Nadia Store|Tk0.00|"));
        assertFalse(rows, rows.contains("R1007"));
    }
}
