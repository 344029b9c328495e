/*
 * Tests the main menu after real sign-ins against StubServer: session expiry, logout, the slider
 * placeholder, posting the push token, the unread-notifications dialog and badge, and the chat
 * round trip. Instrumenting the app package lets ShadowSystemClock.advanceBy shift the time the
 * app reads, so an old session is made without waiting. Each test signs in first.
 */
package com.bellara.paywell.servicedelivery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.notification.NotificationActivity;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.stub.State;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

// the app's classes read the clock that Robolectric moves
@Config(instrumentedPackages = "com.bellara.paywell.servicedelivery")
public class MainMenuActivityTest extends AppTestBase {

    /**
     * Every rebuilt menu in these tests uses this intent, which carries the extra from=push.
     */
    private static Intent pushIntent(MainMenuActivity from) {
        return new Intent(from, MainMenuActivity.class).putExtra("from", "push");
    }

    @Test
    public void expiredSessionOrUnknownUserOpensLogin() {
        MainMenuActivity menu = signIn();
        // Twelve hours after login the session has expired. The next test shows it holds at eleven
        // hours, so the cutoff lies after 11 and at or before 12 hours.
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        MainMenuActivity late = Robolectric.buildActivity(MainMenuActivity.class, pushIntent(menu)).setup().get();
        // isFinishing means the menu closed itself during setup.
        assertTrue(late.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());

        MainMenuActivity again = signIn();
        // A stored username of "unknown", which is also the value AppHandler returns when none is
        // stored, sends the menu to login even though the session time is fresh.
        new AppHandler(again).setUsername("unknown");
        MainMenuActivity unknown = Robolectric.buildActivity(MainMenuActivity.class, pushIntent(again)).setup().get();
        assertTrue(unknown.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void sessionWithinTwelveHoursStays() {
        MainMenuActivity menu = signIn();
        ShadowSystemClock.advanceBy(Duration.ofHours(11));
        MainMenuActivity still = Robolectric.buildActivity(MainMenuActivity.class, pushIntent(menu)).setup().get();
        assertFalse(still.isFinishing());
    }

    @Test
    public void logOutOpensLoginAndForgetsSession() {
        MainMenuActivity menu = signIn();
        // clickMenuItem goes through the activity's options-item handler.
        shadowOf(menu).clickMenuItem(R.id.action_log_out);
        next(LoginActivity.class);
        AppHandler handler = new AppHandler(menu);
        // "unknown" and 0 are AppHandler's defaults, so these checks prove the keys were removed.
        assertEquals("unknown", handler.getUsername());
        assertEquals(0L, handler.getSession());
    }

    @Test
    public void promotionSliderShowsPlaceholder() {
        MainMenuActivity menu = signIn();
        // Runs 4.5 seconds of main-looper time, so the slider's delayed work can run before the
        // first slide is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        ImageView slide = find(menu.findViewById(R.id.view_pager_auto), ImageView.class);
        // The slide's drawable must come from the placeholder resource.
        assertEquals(R.drawable.slide_placeholder, shadowOf(slide.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mainMenuPostsPushTokenOfUser() {
        signIn();
        // The server recorded the signed-in username with the token post. The token it recorded is
        // null.
        assertEquals(server.state().dealer.username, server.state().lastTokenUsername);
        assertNull(server.state().lastToken);
    }

    @Test
    public void unreadNotificationsShowCountDialogAndDot() {
        MainMenuActivity menu = signIn();
        AlertDialog count = (AlertDialog) dialog();
        assertTrue(count.isShowing());
        // The message embeds the server's count of unread notifications.
        assertEquals("You have " + server.state().unreadCount() + " unread notifications", dialogMessage());
        BottomNavigationView navigation = menu.findViewById(R.id.navigation);
        // The notifications item switches to the icon with a dot.
        assertEquals(R.drawable.ic_notification_with_dot,
                shadowOf(navigation.getMenu().findItem(R.id.menu_notifications).getIcon()).getCreatedFromResId());
        // OK opens the notification list
        click(count.getButton(AlertDialog.BUTTON_POSITIVE));
        // back from the list, with notifications still unread, the count dialog does not come again
        next(NotificationActivity.class).onBackPressed();
        next(MainMenuActivity.class);
        assertFalse(dialog() instanceof AlertDialog);
    }

    @Test
    public void noUnreadNotificationsNoDialog() {
        // Marking every seeded notification "Read" before signing in leaves none unread.
        for (State.Notification notification : server.state().notifications) {
            notification.status = "Read";
        }
        signIn();
        // Here dialog() may be null or the login ProgressDialog; neither is an androidx
        // AlertDialog.
        assertFalse(dialog() instanceof AlertDialog);
    }

    @Test
    public void chatOpensAndBackReturnsToMainMenu() {
        MainMenuActivity menu = signIn();
        ((BottomNavigationView) menu.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_chat);
        // Selecting the chat item must start ChatActivity.
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("Chat", chat.getSupportActionBar().getTitle());
        // The first TextView under the content view holds the coming-soon text.
        assertEquals(chat.getString(R.string.coming_soon_msg), find(chat.findViewById(android.R.id.content), TextView.class).getText().toString());
        chat.onBackPressed();
        // Back from chat must start a new main menu.
        next(MainMenuActivity.class);
    }
}
