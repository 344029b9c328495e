/*
 * Drives the merchant balance list reached from the main menu's allocation tile. It checks every
 * rendered row, that a reused row view shows the new position's data, and that search matches
 * name, retailer code, balance digits and phone digits without regard to case. Finally, tapping
 * the single remaining result opens the details screen with that merchant's fields.
 */
package com.bellara.paywell.servicedelivery.activity.direct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;

import org.junit.Test;

public class AllocationActivityTest extends AppTestBase {

    private static String text(MerchantDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMerchantsSearchesAndOpensDetails() {
        click(signIn().findViewById(R.id.direct_allocation));
        AllocationActivity screen = next(AllocationActivity.class);
        ListView list = screen.findViewById(R.id.listView_merchant_balance);
        // Rows are sorted by outlet name. An empty field between pipes is a merchant with no phone
        // (R1005, R1004), and a row with no CO field has no officer.
        assertEquals("Bismillah Traders|R1005|Tk 0.00||CO: Karim Hasan|\n"
                + "City Flexiload|R1007|Tk 5300.25|Phone: 01511000107|CO: Salma Akter|\n"
                + "Green Pharmacy|R1006|Tk 999.00|Phone: 01611000106|\n"
                + "Haque Corner|R1008|Tk 0.00|Phone: 01311000108|\n"
                + "Mim Mobile Point|R1003|Tk 0.00|Phone: 01911000103|CO: Rahim Uddin|\n"
                + "Nadia Store|R1002|Tk 850.50|Phone: 01811000102|CO: Rahim Uddin|\n"
                + "Rahman Telecom|R1001|Tk 2500.00|Phone: 01711000101|CO: Rahim Uddin|\n"
                + "Shapla Electronics|R1004|Tk 1200.00||CO: Karim Hasan|\n", rows(list));
        // Row 1 has both phone and CO, while row 0 lacks a phone and row 2 lacks a CO. So if any
        // field from row 1 were left behind, these comparisons would fail.
        assertEquals(row(list, 0), recycledRow(list, 1, 0));
        assertEquals(row(list, 2), recycledRow(list, 1, 2));

        // Each search filters the full list, not the previous result, so "r1004" still finds R1004
        // after "STORE" had narrowed the list to one row.
        search(screen, "STORE");
        assertEquals("Nadia Store|R1002|Tk 850.50|Phone: 01811000102|CO: Rahim Uddin|\n", rows(list));
        search(screen, "r1004");
        assertEquals("Shapla Electronics", row(list, 0).split("\\|")[0]);
        search(screen, "5300");
        assertEquals("City Flexiload", row(list, 0).split("\\|")[0]);
        search(screen, "01611");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Green Pharmacy", row(list, 0).split("\\|")[0]);

        shadowOf(list).performItemClick(0);
        idle();
        MerchantDetailsActivity details = next(MerchantDetailsActivity.class);
        assertEquals("R1006", text(details, R.id.merchant_rid));
        assertEquals("Green Pharmacy", text(details, R.id.merchant_outlet_name));
        assertEquals("Tk 999.00", text(details, R.id.merchant_amount));
        // The stored 01611000106 is shown in international form with a +88 prefix.
        assertEquals("+8801611000106", text(details, R.id.merchant_phn));
    }
}
