/*
 * Checks the below-1k merchant list opened from the RID Wise tab of the merchant wallet screen:
 * which merchants it keeps, how it sorts them and what its search matches. The second test sets
 * two server balances right at and just above 1000. It then edits the RID-wise data held in a
 * static field of the wallet activity, so the null balance the list shows comes from that field.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class BelowBalanceActivityTest extends PwTestBase {

    private BelowBalanceActivity below(MerchantWalletBalanceActivity wallet) {
        click(wallet.findViewById(R.id.below_balance_btn));
        // The wallet screen stays open under the below-1k screen, so back from that screen returns
        // to it.
        assertFalse(wallet.isFinishing());
        return next(BelowBalanceActivity.class);
    }

    @Test
    public void ridWiseButtonListsMerchantsAtOrBelow1000WithSearch() {
        MerchantWalletBalanceActivity wallet = open(R.id.merchant_wallet_details, MerchantWalletBalanceActivity.class);
        ((TabLayout) wallet.findViewById(R.id.tabLayout)).getTabAt(1).select();
        BelowBalanceActivity screen = below(wallet);
        ListView list = screen.findViewById(R.id.listView_below_balance_list);
        assertEquals("Merchant List Below 1k", screen.getSupportActionBar().getTitle());
        // Rows are sorted by merchant name, not by code, and every balance shown is at or below
        // 1000.
        assertEquals("R1005|Bismillah Traders|Tk .00|\n"
                + "R1006|Green Pharmacy|Tk 999.00|\n"
                + "R1008|Haque Corner|Tk .00|\n"
                + "R1003|Mim Mobile Point|Tk .00|\n"
                + "R1002|Nadia Store|Tk 850.50|\n", rows(list));
        // The search matches the merchant name here and the code digits on the next search.
        search(screen, "Nadia");
        assertEquals("R1002|Nadia Store|Tk 850.50|\n", rows(list));
        search(screen, "1008");
        assertEquals("R1008|Haque Corner|Tk .00|\n", rows(list));
    }

    @Test
    public void exactly1000IsKeptAndTheRidTabSearchDoesNotNarrowIt() {
        // Exactly 1000 stays in the list and 1000.01 drops out, so the limit is inclusive.
        server.state().merchant("104").balance = 1000;
        server.state().merchant("106").balance = 1000.01;
        MerchantWalletBalanceActivity wallet = open(R.id.merchant_wallet_details, MerchantWalletBalanceActivity.class);
        ((TabLayout) wallet.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // This search narrows the RID tab to one row, yet the below-1k list later shows every
        // qualifying merchant, so the tab's filter is not carried over.
        search(wallet, "nadia");
        assertEquals(1, ((ListView) wallet.findViewById(R.id.listView_rid)).getAdapter().getCount());
        // the server may send a merchant's balance as null
        MerchantWalletBalanceActivity.RID_WISE_RETAILER_DATA = MerchantWalletBalanceActivity.RID_WISE_RETAILER_DATA
                .replace("\"balance\":\"850.50\"", "\"balance\":null");
        BelowBalanceActivity screen = below(wallet);
        assertEquals("R1005|Bismillah Traders|Tk .00|\n"
                + "R1008|Haque Corner|Tk .00|\n"
                + "R1003|Mim Mobile Point|Tk .00|\n"
                + "R1002|Nadia Store|Tk0.00|\n"
                + "R1004|Shapla Electronics|Tk 1000.00|\n", rows(screen.findViewById(R.id.listView_below_balance_list)));
    }
}
