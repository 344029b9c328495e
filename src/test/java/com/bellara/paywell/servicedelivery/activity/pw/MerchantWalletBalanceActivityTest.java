/*
 * Checks the merchant wallet screen's two tabs, officer-wise and merchant-wise. The search box
 * filters only the list of the tab in view: a search on the first tab leaves the merchant list
 * whole. A later search on the second tab leaves the officer list as the first search left it. The
 * second test checks that tapping an officer after a search opens the merchants of the officer in
 * the filtered row, not of the one at that position in the full list.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MerchantWalletBalanceActivityTest extends PwTestBase {

    @Test
    public void coWiseAndRidWiseTabsWithSearchOnTheTabInView() {
        MerchantWalletBalanceActivity wallet = open(R.id.merchant_wallet_details, MerchantWalletBalanceActivity.class);
        TabLayout tabs = wallet.findViewById(R.id.tabLayout);
        assertEquals("CO Wise", tabs.getTabAt(0).getText().toString());
        assertEquals("RID Wise", tabs.getTabAt(1).getText().toString());
        ListView officers = wallet.findViewById(R.id.listView_co);
        ListView merchants = wallet.findViewById(R.id.listView_rid);
        // Officer rows show name, merchant count and total merchant balance, sorted by name. An
        // officer with no merchants shows Tk0.00 with no space.
        assertEquals("Jamal Hossain|0|Tk0.00|\n"
                + "Karim Hasan|2|Tk 1200.00|\n"
                + "Rahim Uddin|3|Tk 3350.50|\n"
                + "Salma Akter|1|Tk 5300.25|\n", rows(officers));
        String allMerchants = "R1005|Bismillah Traders|Tk .00|\n"
                + "R1007|City Flexiload|Tk 5300.25|\n"
                + "R1006|Green Pharmacy|Tk 999.00|\n"
                + "R1008|Haque Corner|Tk .00|\n"
                + "R1003|Mim Mobile Point|Tk .00|\n"
                + "R1002|Nadia Store|Tk 850.50|\n"
                + "R1001|Rahman Telecom|Tk 2500.00|\n"
                + "R1004|Shapla Electronics|Tk 1200.00|\n";
        assertEquals(allMerchants, rows(merchants));

        search(wallet, "karim");
        assertEquals("Karim Hasan|2|Tk 1200.00|\n", rows(officers));
        // Searching on the officer tab leaves every merchant row in the other tab.
        assertEquals(allMerchants, rows(merchants));

        tabs.getTabAt(1).select();
        // Once the second tab is selected, the same search box matches merchant names
        // case-insensitively, and code digits on the next search.
        search(wallet, "PHARM");
        assertEquals("R1006|Green Pharmacy|Tk 999.00|\n", rows(merchants));
        search(wallet, "1001");
        assertEquals("R1001|Rahman Telecom|Tk 2500.00|\n", rows(merchants));
        // The officer list keeps its one-row filter from before the tab switch.
        assertEquals(1, officers.getAdapter().getCount());
    }

    @Test
    public void tapAfterSearchListsTheShownOfficersMerchants() {
        MerchantWalletBalanceActivity wallet = open(R.id.merchant_wallet_details, MerchantWalletBalanceActivity.class);
        search(wallet, "salma");
        shadowOf((ListView) wallet.findViewById(R.id.listView_co)).performItemClick(0);
        idle();
        MerchantListActivity list = next(MerchantListActivity.class);
        // Row 0 of the filtered list belongs to the searched officer, and only that officer's one
        // merchant is listed.
        assertEquals("City Flexiload|R1007|Tk 5300.25|\n", rows(list.findViewById(R.id.listView_merchant_list)));
    }
}
