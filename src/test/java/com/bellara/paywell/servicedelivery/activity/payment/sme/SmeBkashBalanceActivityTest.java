package com.bellara.paywell.servicedelivery.activity.payment.sme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;

import org.junit.Test;

public class SmeBkashBalanceActivityTest extends SmeTestBase {

    @Test
    public void showsSmeBalanceAndBankTransfersNewestFirst() {
        SmeBkashBalanceActivity sme = openSme();
        assertEquals("SME Balance", sme.getSupportActionBar().getTitle());
        assertEquals(" Tk12000.00", ((TextView) sme.findViewById(R.id.bkash_balance)).getText().toString());
        String rows = rows((ListView) sme.findViewById(R.id.listView_bank_transfers));
        assertTrue(rows, rows.matches("\\S+ 13:30:00\\|Tk 1000\\|Success\\|\n\\S+ 10:20:00\\|Tk 2500\\|Failed\\|\n"));
    }

    @Test
    public void backFromEachSmeScreenGoesWhereTheCodeSendsIt() {
        SmeBkashBalanceActivity sme = openSme();
        int[] buttons = {R.id.bank_transfer, R.id.pw_balance, R.id.from_merchant, R.id.pull_from_merchant, R.id.merchant_balance};
        Class<?>[] screens = {SmeBankTransferActivity.class, SmePWBalanceTransferActivity.class, SmeFromMerchantActivity.class,
                SmeGatewayBalanceManageActivity.class, MerchantSmeBalanceActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(sme.findViewById(buttons[i]));
            @SuppressWarnings("unchecked")
            Activity screen = next((Class<Activity>) screens[i]);
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            sme = next(SmeBkashBalanceActivity.class);
        }
        sme.onBackPressed();
        assertTrue(sme.isFinishing());
        next(PaymentMainActivity.class);
    }
}
