/*
 * Tests the SME merchant balance screen: its two tab labels, the CO-wise per-officer sums with
 * search, one officer's merchant list, and the RID-wise list with search. It also tests the
 * below-1k list, including a boundary case and a null balance. Balances are set in the stub server
 * state before the screen opens, so every list reflects them.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MerchantSmeBalanceActivityTest extends SmeTestBase {

    @Test
    public void coWiseAndRidWiseTabsWithSearchOfficersMerchantsAndBelow1k() {
        // two merchants at the 1000 boundary, so the below-1k list shows its cut
        server.state().merchant("104").gateway.put(4, 1000.0);
        // 1000.01 sits just above the cut, so R1007 must stay off the below-1k list.
        server.state().merchant("107").gateway.put(4, 1000.01);
        SmeBkashBalanceActivity sme = openSme();
        click(sme.findViewById(R.id.merchant_balance));
        MerchantSmeBalanceActivity balances = next(MerchantSmeBalanceActivity.class);

        TabLayout tabs = balances.findViewById(R.id.tabLayout);
        assertEquals("CO Wise", tabs.getTabAt(0).getText());
        assertEquals("RID Wise", tabs.getTabAt(1).getText());
        ListView co = balances.findViewById(R.id.listView_co);
        // Salma Akter's one merchant carries the 1000.01 set above.
        assertEquals("Jamal Hossain|0|Tk0.00|\nKarim Hasan|2|Tk 1090.00|\nRahim Uddin|3|Tk 150.00|\nSalma Akter|1|Tk 1000.01|\n", rows(co));
        // "rah" matches only Rahim Uddin among the officers.
        search(balances, "rah");
        assertEquals("Rahim Uddin|3|Tk 150.00|\n", rows(co));

        shadowOf(co).performItemClick(0);
        idle();
        MerchantListSmeActivity merchants = next(MerchantListSmeActivity.class);
        // Rahim's three merchants, 0 + 150 + 0, add up to his Tk 150.00 shown on the CO tab.
        assertEquals("Mim Mobile Point|R1003|Tk 0.00|\nNadia Store|R1002|Tk 150.00|\nRahman Telecom|R1001|Tk 0.00|\n",
                rows((ListView) merchants.findViewById(R.id.listView_merchant_list)));
        assertFalse(balances.isFinishing());

        // With the query cleared, the RID tab lists all eight merchants.
        search(balances, "");
        tabs.getTabAt(1).select();
        idle();
        ListView rid = balances.findViewById(R.id.listView_rid);
        assertEquals(8, rid.getAdapter().getCount());
        assertEquals("R1005|Bismillah Traders|Tk 90.00|", row(rid, 0));
        // Green Pharmacy has no SME balance and shows as "Tk0.00", without the space that non-zero
        // amounts get.
        assertEquals("R1006|Green Pharmacy|Tk0.00|", row(rid, 2));
        search(balances, "1007");
        // "1007" matches the RID R1007.
        assertEquals("R1007|City Flexiload|Tk 1000.01|\n", rows(rid));

        // the server may send a merchant's balance as null
        MerchantSmeBalanceActivity.RID_WISE_RETAILER_DATA = MerchantSmeBalanceActivity.RID_WISE_RETAILER_DATA
                .replace("\"balance\":\"150.00\"", "\"balance\":null");
        // The static JSON string was rewritten before this click, so the below-1k screen parses a
        // null balance.
        click(balances.findViewById(R.id.below_balance_btn));
        BelowSmeBalanceActivity below = next(BelowSmeBalanceActivity.class);
        String belowRows = rows((ListView) below.findViewById(R.id.listView_below_balance_list));
        // Seven of eight merchants are listed. R1004 at exactly 1000 is in, R1002's null shows as
        // Tk0.00, and R1007 at 1000.01 is out.
        assertEquals(7, belowRows.split("\n").length);
        assertTrue(belowRows, belowRows.contains("R1004|Shapla Electronics|Tk 1000.00|") && belowRows.contains("R1002|Nadia Store|Tk0.00|") && !belowRows.contains("R1007"));
        assertFalse(balances.isFinishing());
    }
}
