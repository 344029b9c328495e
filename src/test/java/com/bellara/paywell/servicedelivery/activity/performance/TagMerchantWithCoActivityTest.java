/*
 * Drives the merchant-to-officer tagging screen end to end. Each test signs in, opens the screen
 * through the performance menu, taps a merchant row, picks an entry in the officer dialog and
 * presses OK. It then checks the officer id the server now stores for that merchant and the row's
 * refreshed text. The helpers assume an order: choose needs the merchant list already shown, and
 * the success dialog must be dismissed before the next choice opens a new dialog.
 */
package com.bellara.paywell.servicedelivery.activity.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;

public class TagMerchantWithCoActivityTest extends AppTestBase {

    /**
     * Follows the user's path: the main menu tile opens the performance menu, whose tag tile opens
     * the tagging screen. Each next call picks up the screen started by the click before it.
     */
    private TagMerchantWithCoActivity openTagging() {
        click(signIn().findViewById(R.id.co_performance));
        click(next(PerformanceMenuActivity.class).findViewById(R.id.tag_co));
        return next(TagMerchantWithCoActivity.class);
    }

    private static ListView list(TagMerchantWithCoActivity activity) {
        return activity.findViewById(R.id.listView_merchant_details);
    }

    /** Taps the merchant row, picks the choice in the "CO List" dialog and presses OK. */
    private static void choose(TagMerchantWithCoActivity activity, int row, String choice) {
        shadowOf(list(activity)).performItemClick(row);
        idle();
        AlertDialog coList = (AlertDialog) dialog();
        assertEquals("CO List", dialogTitle());
        ListView choices = coList.getListView();
        // Position stays -1 when no entry's text matches the choice, as with the empty string in
        // the refusal test. Then no item is clicked and OK is pressed with nothing selected.
        int position = -1;
        for (int i = 0; i < choices.getAdapter().getCount(); i++)
            if (choice.equals(String.valueOf(choices.getAdapter().getItem(i)))) position = i;
        if (position >= 0) shadowOf(choices).performItemClick(position);
        click(coList.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void okSuccess() {
        assertEquals("Success", dialogTitle());
        assertEquals("Successfully request updated", dialogMessage());
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void tagRetagAndUntagMerchants() {
        TagMerchantWithCoActivity tag = openTagging();
        State state = server.state();
        // sorted by outlet: 0 Bismillah (Karim), 1 City Flexiload (Salma), 2 Green Pharmacy (untagged)
        assertEquals("Green Pharmacy|R1006|Tk 999.00|Phone: 01611000106|CO: N/A|", row(list(tag), 2));
        // Rendering row 0 into the view already used for row 2 must give exactly row 0's text, so
        // no field is left over from the earlier row.
        assertEquals(row(list(tag), 0), recycledRow(list(tag), 2, 0));

        choose(tag, 2, "Salma Akter");
        okSuccess();
        // Merchant 106 is the R1006 row, now stored with officer id 13. The row text changes in
        // place without reopening the screen.
        assertEquals("13", state.merchant("106").officerId);
        assertTrue(row(list(tag), 2).endsWith("CO: Salma Akter|"));

        choose(tag, 0, "Jamal Hossain");
        okSuccess();
        assertEquals("14", state.merchant("105").officerId);
        assertTrue(row(list(tag), 0).endsWith("CO: Jamal Hossain|"));

        choose(tag, 1, "Untag CO");
        okSuccess();
        // Choosing the untag entry clears the stored officer id to null, and the row falls back to
        // N/A.
        assertNull(state.merchant("107").officerId);
        assertTrue(row(list(tag), 1).endsWith("CO: N/A|"));
    }

    @Test
    public void tagAfterSearchTagsTheFilteredMerchantAndReloadShowsAll() {
        TagMerchantWithCoActivity tag = openTagging();
        search(tag, "shapla");
        assertEquals(1, list(tag).getAdapter().getCount());
        choose(tag, 0, "Rahim Uddin");
        okSuccess();
        assertEquals("11", server.state().merchant("104").officerId);
        // After the save the list holds all eight merchants again, dropping the earlier search.
        // The tagged merchant is last in outlet-name order.
        assertEquals(8, list(tag).getAdapter().getCount());
        assertTrue(row(list(tag), 7).startsWith("Shapla Electronics|") && row(list(tag), 7).endsWith("CO: Rahim Uddin|"));
    }

    @Test
    public void refusedOrUnchosenTagChangesNothing() {
        TagMerchantWithCoActivity tag = openTagging();
        State state = server.state();
        // OK with no officer chosen sends nothing
        choose(tag, 3, "");
        // The dialog title still reads CO List but that dialog is no longer showing, so OK closed
        // it and no success or failure dialog followed.
        assertEquals("CO List", dialogTitle());
        assertFalse(dialog().isShowing());
        assertNull(state.merchant("108").officerId);

        // the officer left after the list was loaded: the server refuses and the list is kept
        state.officers.remove("14");
        choose(tag, 3, "Jamal Hossain");
        assertEquals("Request failed", dialogTitle());
        assertEquals("Unknown collection officer", dialogMessage());
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(state.merchant("108").officerId);
        assertTrue(row(list(tag), 3).endsWith("CO: N/A|"));
        shadowOf(list(tag)).performItemClick(3);
        idle();
        // Reopening the dialog still lists the removed officer first, so the officer list is not
        // reloaded after a refused save.
        assertEquals("Jamal Hossain", String.valueOf(((AlertDialog) dialog()).getListView().getAdapter().getItem(0)));
    }
}
