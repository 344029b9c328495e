/*
 * Checks each report tile of the report menu. A tile opens the web view screen with its own title
 * and loads the report URL with the same shadowId and dealerId query. The page at that URL lists
 * the merchants the seeded data puts in that report. Each page is fetched with a plain HTTP
 * request and its table flattened to pipe-joined rows, whose retailer codes are then compared.
 * Back from a report returns to the report menu, and back from that to the main menu.
 */
package com.bellara.paywell.servicedelivery.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReportViewActivityTest extends AppTestBase {

    /** The rows of the page's table, cells joined by "|" (header row left out). */
    private static List<String> pageRows(String url) throws Exception {
        // The page is fetched here because the test's web view only records the URL it was asked
        // to load and renders nothing.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        String page;
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> rows = new ArrayList<>();
        // Splitting on <tr> puts each row's cells at the head of a piece, and any piece not
        // starting with <td> is dropped. The remaining tags are stripped and &amp; is restored, so
        // <td>R1001</td><td>1</td></tr> becomes R1001|1.
        for (String tr : page.split("<tr>"))
            if (tr.startsWith("<td>"))
                rows.add(tr.replace("</td><td>", "|").replaceAll("<[^>]*>", "").replace("&amp;", "&"));
        return rows;
    }

    /** The first cell (retailer code) of each row. */
    private static String codes(List<String> rows) {
        StringBuilder out = new StringBuilder();
        // Takes each row's text up to its first |, joins the codes with spaces and trims the
        // trailing one.
        for (String row : rows) out.append(row, 0, row.indexOf('|')).append(' ');
        return out.toString().trim();
    }

    @Test
    public void eachReportTileOpensItsPageAndBackReturnsToMenus() throws Exception {
        MainMenuActivity main = signIn();
        click(main.findViewById(R.id.reports));
        ReportMenuActivity menu = next(ReportMenuActivity.class);
        // The four arrays are indexed together, so tile i must match title i and URL string i.
        int[] tiles = {R.id.activity_dormant, R.id.activity_low_balance, R.id.activity_last_day_sales, R.id.activity_retail_activation};
        String[] titles = {"Dormant List", "Low Balance", "Last Day Sales", "Retail Activation"};
        int[] urls = {R.string.report_dormant_url, R.string.report_low_balance_url, R.string.report_last_day_sales_url, R.string.report_retail_activation_url};
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < tiles.length; i++) {
            click(menu.findViewById(tiles[i]));
            ReportViewActivity view = next(ReportViewActivity.class);
            assertEquals(titles[i], view.getSupportActionBar().getTitle().toString());
            String url = shadowOf((WebView) view.findViewById(R.id.webView)).getLastLoadedUrl();
            // Every report gets the same query, appended to the URL string resource of its tile.
            assertEquals(view.getString(urls[i]) + "?shadowId=ab12cd34ef&dealerId=7", url);
            pages.add(pageRows(url));
            view.onBackPressed();
            // Back closes the report, and the loop carries on from the report menu it returns to.
            menu = next(ReportMenuActivity.class);
        }
        // seeded: no sale for 7+ days; PW balance below 1000; yesterday's sales; activated in 30 days
        assertEquals("R1003 R1005 R1006 R1008", codes(pages.get(0)));
        assertEquals("R1002 R1003 R1005 R1006 R1008", codes(pages.get(1)));
        // The last-day sales page is compared whole, since its count and amount columns are
        // checked as well as the codes.
        assertEquals("[R1001|Rahman Telecom|1|600.00, R1002|Nadia Store|1|300.00, R1004|Shapla Electronics|1|450.00]",
                pages.get(2).toString());
        assertEquals("R1002 R1004 R1005 R1008", codes(pages.get(3)));

        menu.onBackPressed();
        next(MainMenuActivity.class);
    }
}
