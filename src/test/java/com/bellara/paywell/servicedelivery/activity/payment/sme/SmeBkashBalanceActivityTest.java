/*
 * Tests the SME gateway home screen: its title, balance and bank transfer history, the cap on that
 * history, and empty lists. It also walks back navigation from each screen the home screen opens.
 * Data is changed in the stub server state before openSme(), so the screen loads it.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class SmeBkashBalanceActivityTest extends SmeTestBase {

    @Test
    public void showsSmeBalanceAndBankTransfersNewestFirst() {
        SmeBkashBalanceActivity sme = openSme();
        assertEquals("SME Balance", sme.getSupportActionBar().getTitle());
        assertEquals(" Tk12000.00", ((TextView) sme.findViewById(R.id.bkash_balance)).getText().toString());
        String rows = rows((ListView) sme.findViewById(R.id.listView_bank_transfers));
        // \S+ stands for the date. The 13:30 success row must come before the 10:20 failed row.
        assertTrue(rows, rows.matches("\\S+ 13:30:00\\|Tk 1000\\|Success\\|\n\\S+ 10:20:00\\|Tk 2500\\|Failed\\|\n"));
    }

    @Test
    public void bankHistoryIsCappedAtFiftyAndEmptyListsShowNoDataExceptPwHistory() {
        State state = server.state();
        // Sixty extra bank transfers, dated 10 to 69 days back, push the history well past fifty.
        for (int i = 0; i < 60; i++) {
            State.Transfer t = new State.Transfer();
            t.gatewayId = 4;
            t.kind = "bank";
            t.status = "602";
            t.amount = 100 + i;
            t.time = State.now().minusDays(10 + i);
            state.transfers.add(t);
        }
        // Removes gateway 4's PW transfers and every cash payment, so those two lists load empty.
        state.transfers.removeIf(t -> t.gatewayId == 4 && t.kind.equals("pw"));
        state.cashPayments.clear();
        SmeBkashBalanceActivity sme = openSme();
        // Only fifty rows are shown out of the sixty-two bank transfers.
        assertEquals(50, ((ListView) sme.findViewById(R.id.listView_bank_transfers)).getAdapter().getCount());

        click(sme.findViewById(R.id.from_merchant));
        assertEquals("No data found", snackbar(sme));
        // With no cash payments, the from-merchant button shows a snackbar and starts no screen.
        assertNull(nextIntent());
        click(sme.findViewById(R.id.pw_balance));
        SmePWBalanceTransferActivity pw = next(SmePWBalanceTransferActivity.class);
        // The PW transfer screen still opens on an empty history, but its list gets no adapter.
        assertNull(((ListView) pw.findViewById(R.id.listView_pw_transfers)).getAdapter());
    }

    @Test
    public void backFromEachSmeScreenGoesWhereTheCodeSendsIt() {
        SmeBkashBalanceActivity sme = openSme();
        // buttons[i] opens screens[i], so both arrays must keep the same order.
        int[] buttons = {R.id.bank_transfer, R.id.pw_balance, R.id.from_merchant, R.id.pull_from_merchant, R.id.merchant_balance};
        Class<?>[] screens = {SmeBankTransferActivity.class, SmePWBalanceTransferActivity.class, SmeFromMerchantActivity.class,
                SmeGatewayBalanceManageActivity.class, MerchantSmeBalanceActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(sme.findViewById(buttons[i]));
            @SuppressWarnings("unchecked")
            Activity screen = next((Class<Activity>) screens[i]);
            if (screen instanceof MerchantSmeBalanceActivity) {
                // one CO's merchants and the below-1k list close and leave the merchant balance screen below
                shadowOf((ListView) screen.findViewById(R.id.listView_co)).performItemClick(1);
                idle();
                Activity merchants = next(MerchantListSmeActivity.class);
                merchants.onBackPressed();
                click(screen.findViewById(R.id.below_balance_btn));
                Activity below = next(BelowSmeBalanceActivity.class);
                below.onBackPressed();
                assertTrue(merchants.isFinishing() && below.isFinishing());
                // Backing out of the merchant list and the below-1k list starts no new screen, so
                // the merchant balance screen is uncovered.
                assertNull(nextIntent());
                assertFalse(screen.isFinishing());
            }
            // Back on each screen finishes it and starts a fresh SME home screen, which the next
            // button is clicked on.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            sme = next(SmeBkashBalanceActivity.class);
        }
        // Back from the SME home screen leads to PaymentMainActivity.
        sme.onBackPressed();
        assertTrue(sme.isFinishing());
        next(PaymentMainActivity.class);
    }
}
