/*
 * Opens the From Merchant list from the gateway balance screen. It checks that the rows match the
 * server's first three cash payments in order, each showing outlet, retailer code, amount and
 * formatted time. Searching a retailer code narrows the list to one row, and an empty search
 * brings all three back.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class FromMerchantActivityTest extends BkashTestBase {

    @Test
    public void processedCashPaymentsNewestFirstAndSearchByCode() {
        BkashBalanceActivity balance = bkash();
        click(balance.findViewById(R.id.from_merchant));
        FromMerchantActivity screen = next(FromMerchantActivity.class);
        ListView list = screen.findViewById(R.id.listView_bkash_merchant_balance);
        String first = State.format(server.state().cashPayments.get(0).time);
        assertEquals("Rahman Telecom|R1001|Tk 500|" + first + "|\n"
                + "Shapla Electronics|R1004|Tk 300|" + State.format(server.state().cashPayments.get(1).time) + "|\n"
                + "City Flexiload|R1007|Tk 1200|" + State.format(server.state().cashPayments.get(2).time) + "|\n", rows(list));
        search(screen, "R1004");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Shapla Electronics", row(list, 0).split("\\|")[0]);
        search(screen, "");
        assertEquals(3, list.getAdapter().getCount());
    }
}
