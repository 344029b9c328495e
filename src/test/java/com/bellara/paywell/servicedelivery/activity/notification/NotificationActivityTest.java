/*
 * Checks the dealer's notification list, opened either from the bottom navigation or by a push
 * intent that starts the main menu with the Notification extra set to "True". It covers row
 * content, a red title for unread and a near-black title for read, and the snackbar shown instead
 * of a screen when there are none. It also checks that opening a row shows its text and image,
 * marks it read on the server and in the list, and that the read state holds after reopening.
 */
package com.bellara.paywell.servicedelivery.activity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.stub.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class NotificationActivityTest extends AppTestBase {

    private static NotificationActivity fromBottomNavigation(MainMenuActivity menu) {
        click(menu.findViewById(R.id.navigation).findViewById(R.id.menu_notifications));
        return next(NotificationActivity.class);
    }

    private static ListView list(NotificationActivity screen) {
        return screen.findViewById(R.id.listView_notification);
    }

    /** The row's title colour: red for unread. */
    private static int titleColor(ListView list, int position) {
        // Builds a fresh row view from the adapter, so the colour reflects the adapter's data at
        // the moment of the call.
        TextView title = list.getAdapter().getView(position, null, list).findViewById(R.id.notification_title);
        return title.getCurrentTextColor();
    }

    private String time(String id) {
        // Formats the server's stored time the way the list shows it, so expected rows need no
        // hard-coded timestamps. Returns null for an unknown id.
        for (State.Notification n : server.state().notifications) if (n.id.equals(id)) return State.format(n.time);
        return null;
    }

    @Test
    public void listsTheDealersNotificationsFromBottomNavigationAndPushStart() {
        ListView list = list(fromBottomNavigation(signIn()));
        // The expected order is 201, 202, 204, 203, not numeric id order.
        assertEquals("Lifting reminder|" + time("201") + "|\n"
                + "New retailer offer|" + time("202") + "|\n"
                + "System maintenance|" + time("204") + "|\n"
                + "Monthly target|" + time("203") + "|\n", rows(list));
        // Colours are parsed from hex so they compare as ARGB ints with getCurrentTextColor.
        assertEquals(Color.parseColor("#ff0000"), titleColor(list, 0));
        assertEquals(Color.parseColor("#0d0d0d"), titleColor(list, 3));

        // a push notification starts the main menu with Notification=True
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).putExtra("Notification", "True");
        // setup() takes the activity through creation and resume, and idle() lets its move to the
        // notification screen run.
        Robolectric.buildActivity(MainMenuActivity.class, push).setup();
        idle();
        // The screen reached by push must list the same rows as the one reached from the
        // navigation bar.
        assertEquals(rows(list), rows(list(next(NotificationActivity.class))));
    }

    @Test
    public void noNotificationsShowsNoData() {
        // Clearing the server's notifications before sign-in makes the request return nothing.
        server.state().notifications.clear();
        MainMenuActivity menu = signIn();
        click(menu.findViewById(R.id.navigation).findViewById(R.id.menu_notifications));
        assertEquals("No data found", snackbar(menu));
        // No activity was started, so the menu stays and only the snackbar appears.
        assertNull(nextIntent());
    }

    @Test
    public void openingANotificationShowsItWithItsImageAndMarksItRead() throws InterruptedException {
        NotificationActivity screen = fromBottomNavigation(signIn());
        shadowOf(list(screen)).performItemClick(1);
        idle();
        assertEquals("New retailer offer", dialogTitle());
        assertEquals("Retailers get 2% extra on recharges above Tk500 this month.", dialogMessage());
        ImageView image = find(dialog().findViewById(androidx.appcompat.R.id.custom), ImageView.class);
        // Picasso fetches it on its own thread and hands it to the main thread
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull("the image was not loaded", image.getDrawable());
        // The server already marks it read while the dialog is open, before OK is pressed.
        assertEquals("Read", server.state().notifications.get(1).status);

        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Color.parseColor("#0d0d0d"), titleColor(list(screen), 1));

        // Back starts a new main menu, and the list opened from it must still show row 1 in the
        // read colour.
        screen.onBackPressed();
        MainMenuActivity menu = next(MainMenuActivity.class);
        assertEquals(Color.parseColor("#0d0d0d"), titleColor(list(fromBottomNavigation(menu)), 1));
    }
}
