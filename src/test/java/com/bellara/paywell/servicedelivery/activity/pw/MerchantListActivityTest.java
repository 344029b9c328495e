/*
 * Checks the merchant list opened by tapping an officer on the CO Wise tab, including its search,
 * and the case where the tapped officer has no merchants.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;

import org.junit.Test;

public class MerchantListActivityTest extends PwTestBase {

    @Test
    public void tappingAnOfficerListsItsMerchantsWithSearch() {
        // Moving merchant 106 to officer 11 gives the officer at row 2 four merchants and a total
        // of 4349.50, 999.00 more than the seeded 3350.50.
        server.state().merchant("106").officerId = "11";
        MerchantWalletBalanceActivity wallet = open(R.id.merchant_wallet_details, MerchantWalletBalanceActivity.class);
        ListView officers = wallet.findViewById(R.id.listView_co);
        assertEquals("Rahim Uddin|4|Tk 4349.50|", row(officers, 2));
        shadowOf(officers).performItemClick(2);
        idle();
        MerchantListActivity screen = next(MerchantListActivity.class);
        ListView list = screen.findViewById(R.id.listView_merchant_list);
        assertEquals("Merchant List", screen.getSupportActionBar().getTitle());
        assertEquals("Green Pharmacy|R1006|Tk 999.00|\n"
                + "Mim Mobile Point|R1003|Tk 0.00|\n"
                + "Nadia Store|R1002|Tk 850.50|\n"
                + "Rahman Telecom|R1001|Tk 2500.00|\n", rows(list));
        // Search is case-insensitive on both name and code: nadia finds a name, r1001 finds a
        // code.
        search(screen, "nadia");
        assertEquals("Nadia Store|R1002|Tk 850.50|\n", rows(list));
        search(screen, "r1001");
        assertEquals("Rahman Telecom|R1001|Tk 2500.00|\n", rows(list));
        // Back from the merchant list returns to the wallet screen, whose officer list is still in
        // place.
        screen.onBackPressed();

        assertEquals("Jamal Hossain|0|Tk0.00|", row(officers, 0));
        shadowOf(officers).performItemClick(0);
        idle();
        // An officer with no merchants shows a snackbar and starts no new screen.
        assertEquals("No data found", snackbar(wallet));
        assertNull(nextIntent());
    }
}
