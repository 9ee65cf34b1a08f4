/*
 * Exercises the screen that lists one section's gifts, reached by tapping the section on the first
 * search result's tile. Each test starts from openFirstResultsSection, which also fetches the
 * section's first page directly so the assertions can compare the list with server data. The tests
 * check that the list adapter has one row per item, with even rows drawing a pair of gifts and odd
 * rows hidden. They also check the header texts, the buttons, feeding a hand-built reply into the
 * activity, and paging within one session.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.views.CollectionSelectDialog;

/** The section list, opened from a search result's section. */
public class SectionTest extends AppTestBase {

    private JSONObject section;
    private JSONArray firstPage;

    /** Opens the section that the first search result's section opens; firstPage is that section's first page. */
    private SectionActivity openFirstResultsSection() throws Exception {
        GiftListActivity results = searchResults();
        // Keeps the section JSON in a field so the tests can compare its name and tid with what
        // the screen shows.
        section = firstItem(results).getJSONObject("section");
        firstTile(results).findViewById(R.id.section).performClick();
        Intent intent = waitForStarted(SectionActivity.class);
        // Repeats the screen's own request with the same tid and the geo extra from the intent (-1
        // when absent). firstPage should therefore match what the activity receives.
        firstPage = send(RequestContainer.getSectionAllRequest(section.getInt("tid"), intent.getIntExtra("geo", -1), -1, "", -1, token())).getJSONArray("items");
        SectionActivity activity = open(SectionActivity.class, intent);
        // The activity loads asynchronously, so this waits for rows to appear. drainRequests then
        // lets any follow-up requests finish before the assertions.
        waitFor("the section", () -> list(activity).getAdapter().getCount() > 0);
        drainRequests();
        return activity;
    }

    private static ListView list(SectionActivity activity) {
        return (ListView) activity.findViewById(R.id.lvSections);
    }

    /** Each even row holds two gifts, each with its own name, price and window. */
    @Test
    public void showsTheBreadcrumbAndTheGiftsInPairs() throws Exception {
        SectionActivity activity = openFirstResultsSection();
        assertEquals(section.getString("name"), ((TextView) activity.findViewById(R.id.btnSort)).getText().toString());
        // The breadcrumb is a fixed root label followed by the section name, and its leading space
        // is part of the expected text.
        assertEquals(" Все подарки ---> " + section.getString("name"), ((TextView) activity.findViewById(R.id.tvBreadkrumb)).getText().toString());
        JSONObject first = firstPage.getJSONObject(0), second = firstPage.getJSONObject(1);
        View pair = row(list(activity), 0);
        assertEquals(first.getString("name"), text(pair, R.id.btnSection));
        assertEquals(second.getString("name"), text(pair, R.id.btnSection2));
        assertEquals(second.getInt("price") + " " + second.getString("currency"), text(pair, R.id.tvPrice2));
        // Row 1 only mirrors the second item of row 0's pair, so its container must be hidden.
        assertEquals(View.GONE, row(list(activity), 1).findViewById(R.id.rl).getVisibility());

        pair.findViewById(R.id.ivUrl2).performClick();
        Intent window = waitForStarted(WindowsGift.class);
        assertEquals(second.getInt("nid"), window.getIntExtra("nid", -1));
        // The gift window receives the clicked gift's nid and the name of that gift's own section,
        // not the section being listed.
        assertEquals(second.getJSONObject("section").getString("name"), window.getStringExtra("category"));

        activity.findViewById(R.id.btnCollectionCouncil).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CollectionSelectDialog);
        activity.findViewById(R.id.btnMenuSet).performClick();
        waitForStarted(MenuSettingsActivity.class);
    }

    /** A page that ends on a lone gift shows it beside an empty one, and keeps its session. */
    @Test
    public void aPageOfAnOddCountShowsItsLastGift() throws Exception {
        SectionActivity activity = openFirstResultsSection();
        int rows = list(activity).getAdapter().getCount();
        // Builds the request without a geo (-1) and sends it from the test, so the reply can be
        // altered before the activity sees it.
        RequestContainer rc = RequestContainer.getSectionAllRequest(section.getInt("tid"), -1, -1, "", -1, token());
        JSONObject reply = send(rc);
        // Removes the fourth item so the page holds an odd number of gifts.
        reply.getJSONArray("items").remove(3);
        // Hands the altered reply straight to the activity as though the connector had delivered
        // it.
        rc.setResponseListener(activity);
        rc.setResponse(reply.toString());
        // Pages are padded to an even row count. For example, four items cut to three still fill
        // four rows: two pairs, the second pairing the third gift with an empty one.
        assertEquals(rows + 4, list(activity).getAdapter().getCount());
        // Row rows + 2 is the even row of the second new pair, so its first slot holds the third
        // remaining item (index 2).
        assertEquals(reply.getJSONArray("items").getJSONObject(2).getString("name"), text(row(list(activity), rows + 2), R.id.btnSection));
        assertEquals(reply.getInt("sess_id"), activity.getSess_id());
    }

    /**
     * Binding the last row asks for the next page of the same session, and nothing after the end;
     * the page's rows reach the list on the main thread, where the list reads them.
     */
    @Test
    public void pagesWithTheSessionUntilTheEnd() throws Exception {
        SectionActivity activity = openFirstResultsSection();
        int rows = firstPage.length();
        // There is one adapter row per item, so the first page's length equals the row count.
        assertEquals(rows, list(activity).getAdapter().getCount());
        // Binding the final row is what triggers the request for the next page.
        row(list(activity), rows - 1);
        // Awaits the reply to a request sent after the page request, giving the page request time
        // to finish off the main thread. The unchanged count checked next shows that its rows were
        // not added there.
        CountDownLatch handled = new CountDownLatch(1);
        RequestContainer check = RequestContainer.getCheckVerRequest();
        check.setResponseListener(r -> handled.countDown());
        HTTPConnector.getInstance().SendRequest(check);
        assertTrue(handled.await(15, TimeUnit.SECONDS));
        assertEquals(rows, list(activity).getAdapter().getCount());
        // Only once the main thread runs do the new rows reach the adapter.
        waitFor("the next page", () -> list(activity).getAdapter().getCount() > rows);
        drainRequests();
        // The first new row must not repeat the first page, so the server did advance within the
        // session.
        assertNotEquals(text(row(list(activity), 0), R.id.btnSection), text(row(list(activity), rows), R.id.btnSection));
        int all = list(activity).getAdapter().getCount();
        // The second page is expected to be the last, so binding its final row must add nothing.
        row(list(activity), all - 1);
        drainRequests();
        assertEquals(all, list(activity).getAdapter().getCount());
    }
}
