/*
 * Tests the CO performance menu. Two tiles show the coming-soon message and start nothing. When
 * the stub server marks the dealer invalid, two other tiles each show the server's "Invalid
 * dealer" status. In both tests the menu stays open.
 */
package com.bellara.paywell.servicedelivery.activity.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;

import org.junit.Test;

public class PerformanceMenuActivityTest extends AppTestBase {

    @Test
    public void periodicAndTargetTilesSayComingSoon() {
        MainMenuActivity menu = signIn();
        click(menu.findViewById(R.id.co_performance));
        PerformanceMenuActivity performance = next(PerformanceMenuActivity.class);
        // The expected text is read from the app's own string resource, so the test follows any
        // change to it.
        String soon = performance.getString(R.string.coming_soon_msg);

        click(performance.findViewById(R.id.periodic_performance));
        assertEquals(soon, snackbar(performance));
        click(performance.findViewById(R.id.target_setting));
        assertEquals(soon, snackbar(performance));
        // Neither tile started a new screen.
        assertNull(nextIntent());
        assertFalse(performance.isFinishing());
    }

    @Test
    public void refusedDealerShowsStatusNameAndStaysOnMenu() {
        MainMenuActivity menu = signIn();
        click(menu.findViewById(R.id.co_performance));
        PerformanceMenuActivity performance = next(PerformanceMenuActivity.class);
        // Set after the menu opens, so only the tile requests below meet the refused dealer.
        server.state().dealer.shadowId = "expired";

        click(performance.findViewById(R.id.today_performance));
        assertEquals("Invalid dealer", snackbar(performance));
        // the request guard was released, so the next tile sends its own request
        click(performance.findViewById(R.id.tag_co));
        // A second snackbar from a different tile shows that this tile's request reached the
        // server too.
        assertEquals("Invalid dealer", snackbar(performance));
        assertNull(nextIntent());
        // Neither refusal closed the menu or started a screen.
        assertFalse(performance.isFinishing());
    }
}
