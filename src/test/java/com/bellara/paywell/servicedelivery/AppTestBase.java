/*
 * Base class for the Robolectric tests. Before each test it starts StubServer on the port named in
 * the app's login_url, makes AsyncTask background work run on the calling thread, and starts the
 * app through AndroidHost. After each test it stops the server, resets the AsyncTask executor and
 * clears the FirebaseApp instances. Background work runs at once, but the main-thread callbacks
 * wait on the paused main looper, so a test idles before it checks results. click idles by itself.
 * The other helpers read UI state: started activities, snackbars, dialogs, list rows and search
 * boxes.
 */
package com.bellara.paywell.servicedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.bellara.paywell.servicedelivery.activity.LoginActivity;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.stub.AndroidHost;
import com.bellara.paywell.servicedelivery.stub.StubServer;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the server stand-in for each test and does the host's part of starting the app (its
 * content providers). AsyncTasks run their background part inline; idle() delivers the results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Tests compare against server.state() and change it to seed other cases.
     */
    protected StubServer server;

    @Before
    public void startApp() throws Exception {
        // the port the app's URL setting names
        server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.login_url)).getPort());
        // Runnable::run executes the background part on the submitting thread, which in these
        // tests is the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AndroidHost.startApp();
    }

    @After
    public void stopApp() {
        server.stop();
        // Clears the executor override, so the next test starts from the default.
        ShadowPausedAsyncTask.reset();
        FirebaseApp.clearInstancesForTest();
    }

    protected static void idle() {
        // Runs every task already due on the main looper. Delayed tasks wait until the clock
        // reaches them, as idleFor does in the slider test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        // performClick runs the listener at once. The idle after it delivers onPostExecute and
        // anything else the click posted.
        view.performClick();
        idle();
    }

    /**
     * Sets the text without idling; the click reads it later.
     */
    protected static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    /** Signs in through the login screen with the seeded account and opens the main menu. */
    protected MainMenuActivity signIn() {
        // setup runs create, start, resume and the other steps that make the screen visible.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.username), server.state().dealer.username);
        type(login.findViewById(R.id.password), server.state().dealer.password);
        click(login.findViewById(R.id.login_btn));
        // Succeeds only if login took its success path and started MainMenuActivity.
        return next(MainMenuActivity.class);
    }

    /** Opens the activity the app started last, checking it is the expected one. */
    protected static <T extends Activity> T next(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns. Each call sees the next unconsumed
        // start, or null when there is none.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities by itself. Building from the same intent
        // keeps its extras.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    protected static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text of the snackbar shown on the activity, or null. */
    protected static String snackbar(Activity activity) {
        // Looks up the Material snackbar text id in the decor view; null means no snackbar was
        // shown.
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    protected static Dialog dialog() {
        // This is the latest dialog shown anywhere, so it may be the login ProgressDialog. That is
        // why callers check its type.
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        // With no dialog or no message view this throws, and the test fails with a
        // NullPointerException.
        TextView message = dialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    protected static String dialogTitle() {
        TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    /** All texts of one list row, joined by "|". */
    protected static String row(ListView list, int position) {
        StringBuilder out = new StringBuilder();
        // A null convertView makes the adapter inflate a fresh row.
        collectTexts(list.getAdapter().getView(position, null, list), out);
        return out.toString();
    }

    /** Row `position` drawn into the view of row `previous`, as a scrolled list reuses its rows. */
    protected static String recycledRow(ListView list, int previous, int position) {
        StringBuilder out = new StringBuilder();
        // Passing row previous as convertView exercises the adapter's reuse path. For example,
        // recycledRow(list, 0, 5) draws row 5 into row 0's view, so any text left over from row 0
        // shows up.
        collectTexts(list.getAdapter().getView(position, list.getAdapter().getView(previous, null, list), list), out);
        return out.toString();
    }

    protected static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // One line per row, with each row ending in a newline.
            out.append(row(list, i)).append('\n');
        }
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Only visible TextViews are collected; GONE and INVISIBLE ones are skipped. Buttons are
        // TextViews, so their labels count too. A row showing "A" and "10" gives "A|10|".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Types a query into the action bar's search box. */
    protected static void search(Activity activity, String query) {
        // Idles first, so pending main-thread work is done before the view tree is searched.
        idle();
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        assertNotNull("no search box", searchView);
        // true submits the query, so both the text-change and the submit callbacks fire.
        searchView.setQuery(query, true);
        idle();
    }

    protected static <V> V find(View view, Class<V> type) {
        // Depth-first, and the root itself is checked first. Returns the first match in child
        // order, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
