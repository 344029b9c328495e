/*
 * Checks the PW balance summary and the navigation around it. The tests cover the five amounts
 * against sums over the server's state, the back path from each detail screen, and the messages
 * shown for a refused dealer or a stopped server. They also cover the message for an empty list.
 * Opening the officer balance screen finishes the summary, and going back from a detail screen
 * opens a summary again, which the tests pick up with next.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.stub.State;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.Locale;

public class PWBalanceActivityTest extends PwTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String tk(double amount) {
        // Builds the text the summary is expected to show: Tk, no space, two decimals. Locale.ROOT
        // keeps the decimal point a dot under any default locale, so 1200.5 becomes Tk1200.50.
        return String.format(Locale.ROOT, "Tk%.2f", amount);
    }

    @Test
    public void summaryShowsTheFiveAmountsOfTheServer() {
        PWBalanceActivity summary = summary();
        State state = server.state();
        // The officer and merchant wallet amounts are checked against totals summed here over
        // every officer and merchant balance in the server's state.
        double officers = 0, merchants = 0;
        for (State.Officer officer : state.officers.values()) officers += officer.balance;
        for (State.Merchant merchant : state.merchants.values()) merchants += merchant.balance;
        assertEquals("PW Balance", summary.getSupportActionBar().getTitle());
        assertEquals(tk(state.dealer.openingBalance), text(summary, R.id.opening_balance));
        assertEquals(tk(state.dealer.lifting), text(summary, R.id.primary_lifting));
        assertEquals(tk(state.dealer.wallet), text(summary, R.id.master_wallet));
        assertEquals(tk(officers), text(summary, R.id.co_wallet));
        assertEquals(tk(merchants), text(summary, R.id.merchant_wallet));
    }

    @Test
    public void backGoesToTheSummaryThenTheMainMenu() {
        PWBalanceActivity summary = summary();
        click(summary.findViewById(R.id.co_wallet_details));
        // The summary finishes as soon as the officer screen opens, so it is not left under it.
        assertTrue(summary.isFinishing());
        COBalancePWActivity officers = next(COBalancePWActivity.class);
        officers.onBackPressed();
        assertTrue(officers.isFinishing());
        // Back from the officer screen opens a new summary, which replaces the finished one.
        summary = next(PWBalanceActivity.class);

        click(summary.findViewById(R.id.merchant_wallet_details));
        MerchantWalletBalanceActivity wallet = next(MerchantWalletBalanceActivity.class);
        // Tapping the third officer row is only a way in to the merchant list; its contents are
        // checked elsewhere.
        shadowOf((ListView) wallet.findViewById(R.id.listView_co)).performItemClick(2);
        idle();
        MerchantListActivity merchants = next(MerchantListActivity.class);
        merchants.onBackPressed();
        assertTrue(merchants.isFinishing());
        ((TabLayout) wallet.findViewById(R.id.tabLayout)).getTabAt(1).select();
        click(wallet.findViewById(R.id.below_balance_btn));
        BelowBalanceActivity below = next(BelowBalanceActivity.class);
        // The toolbar's home item closes the below-1k screen without starting another, leaving the
        // wallet screen open beneath it.
        shadowOf(below).clickMenuItem(android.R.id.home);
        assertTrue(below.isFinishing());
        assertNull(nextIntent());
        assertFalse(wallet.isFinishing());
        // Unlike the below-1k screen, the wallet screen finishes on back and opens the summary
        // again.
        wallet.onBackPressed();
        assertTrue(wallet.isFinishing());
        summary = next(PWBalanceActivity.class);

        click(summary.findViewById(R.id.pw_zero_balance));
        ZeroBalancePWActivity zero = next(ZeroBalancePWActivity.class);
        shadowOf(zero).clickMenuItem(android.R.id.home);
        assertTrue(zero.isFinishing());
        summary = next(PWBalanceActivity.class);

        // Back from the summary ends the chain at the main menu.
        summary.onBackPressed();
        assertTrue(summary.isFinishing());
        next(MainMenuActivity.class);
    }

    @Test
    public void refusedDealerOrNoServerShowsMessageAndStays() {
        MainMenuActivity menu = signIn();
        String shadowId = server.state().dealer.shadowId;
        // With the dealer's shadow id changed on the server, the PW balance request is refused.
        // The menu shows the server's message and opens nothing.
        server.state().dealer.shadowId = "changed";
        click(menu.findViewById(R.id.pw_balance));
        assertEquals("Invalid dealer", snackbar(menu));
        assertNull(nextIntent());

        server.state().dealer.shadowId = shadowId;
        click(menu.findViewById(R.id.pw_balance));
        PWBalanceActivity summary = next(PWBalanceActivity.class);
        // A changed user id after the summary has opened makes the wallet details request fail the
        // same way.
        server.state().dealer.userId = "8";
        click(summary.findViewById(R.id.merchant_wallet_details));
        assertEquals("Invalid dealer", snackbar(summary));
        // With the server stopped, the failed connection shows the app's own error string instead
        // of a server message, and the summary stays open.
        server.stop();
        click(summary.findViewById(R.id.co_wallet_details));
        assertEquals(summary.getString(R.string.exception_error_msg), snackbar(summary));
        assertNull(nextIntent());
        assertFalse(summary.isFinishing());
    }

    @Test
    public void emptyListsShowNoDataAndStay() {
        // Adding 1 to every merchant balance leaves no merchant at zero, so the zero-balance link
        // finds an empty list.
        for (State.Merchant merchant : server.state().merchants.values()) merchant.balance += 1;
        PWBalanceActivity summary = summary();
        click(summary.findViewById(R.id.pw_zero_balance));
        assertEquals("No data found", snackbar(summary));
        assertNull(nextIntent());
        assertFalse(summary.isFinishing());
    }
}
