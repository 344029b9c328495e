/*
 * Tests the SME from-merchant screen. It lists processed cash payments with merchant name, RID,
 * amount and time, and searching by merchant code narrows the list to one payment.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bellara.paywell.servicedelivery.R;

import org.junit.Test;

public class SmeFromMerchantActivityTest extends SmeTestBase {

    @Test
    public void processedCashPaymentsNewestFirstWithSearchByCode() {
        SmeBkashBalanceActivity sme = openSme();
        click(sme.findViewById(R.id.from_merchant));
        SmeFromMerchantActivity payments = next(SmeFromMerchantActivity.class);
        ListView list = payments.findViewById(R.id.listView_bkash_merchant_balance);
        String rows = rows(list);
        // \S+ stands for the date, since only the times are fixed. Nadia Store's payment must come
        // first.
        assertTrue(rows, rows.matches("Nadia Store\\|R1002\\|Tk 150\\|\\S+ 12:15:00\\|\nCity Flexiload\\|R1007\\|Tk 600\\|\\S+ 14:50:00\\|\n"));
        // The query is the exact RID, and only City Flexiload's payment carries it.
        search(payments, "R1007");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("City Flexiload|R1007|Tk 600|"));
    }
}
