/*
 * Robolectric tests for the gift window, each reached through openFirstResult, which clicks the
 * first search result's picture and stores that result's JSON in the gift field as the expected
 * values. Row 0 of the window's list shows the gift itself and its provider, and the rows below
 * show similar gifts, with their section, and a control to add to the collection. The tests click
 * provider, section, collection and navigation controls and check the started intents or toasts.
 * One test feeds an altered reply straight into the window as its response listener. Another
 * follows paging through the similar-gift session until end becomes 1.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.views.CollectionSelectDialog;

/** The gift window, opened from a search result's picture. */
public class GiftWindowTest extends AppTestBase {

    /**
     * Set by openFirstResult and read by every test as the expected field values.
     */
    private JSONObject gift;

    /** Opens the window that the first search result's picture opens. */
    private WindowsGift openFirstResult() throws Exception {
        GiftListActivity results = searchResults();
        gift = firstItem(results);
        firstTile(results).findViewById(R.id.gift).performClick();
        WindowsGift window = open(WindowsGift.class, waitForStarted(WindowsGift.class));
        // The window fills its list asynchronously; a non-null adapter marks that the first reply
        // has been handled.
        waitFor("the gift", () -> list(window).getAdapter() != null);
        drainRequests();
        return window;
    }

    private static ListView list(WindowsGift window) {
        return (ListView) window.findViewById(R.id.lvWindowGift);
    }

    @Test
    public void showsTheGiftItsProviderAndSimilarGifts() throws Exception {
        WindowsGift window = openFirstResult();
        assertEquals(3, list(window).getAdapter().getCount());
        View main = row(list(window), 0);
        assertEquals(gift.getString("name"), text(main, R.id.tvNameWindowGift));
        assertEquals(gift.getInt("price") + " " + gift.getString("currency"), text(main, R.id.tvPriceWG));
        assertEquals(gift.getDouble("distance") + " км", text(main, R.id.tvDistanceWG));
        assertEquals(gift.getString("descr"), text(main, R.id.tvDiscriptionWG));
        assertEquals("Спортмир", text(main, R.id.tvProviderName));
        assertEquals("+7 495 000-00-03", text(main, R.id.tvProviderTel));
        // The more toggle is driven by a raw ACTION_UP touch rather than a click, so an event is
        // built at the current uptime; afterwards its text is the minimise string.
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.tvMoreWG).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(window.getString(R.string.minimise), text(main, R.id.tvMoreWG));

        View pair = row(list(window), 1);
        assertEquals(gift.getJSONObject("section").getString("name"), text(pair, R.id.btnSection));
        assertEquals(View.VISIBLE, row(list(window), 2).findViewById(R.id.btnAddColl).getVisibility());

        main.findViewById(R.id.tvProviderUrl).performClick();
        assertEquals("http://sport.shop.example/gift/" + gift.getInt("nid"), shadowOf(window).getNextStartedActivity().getDataString());
        main.findViewById(R.id.rlCall).performClick();
        Intent call = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+7 495 000-00-03", call.getDataString());
    }

    /** A similar gift opens its own window and its section; the main gift joins the collection once. */
    @Test
    public void actionsOpenSimilarGiftsAndAddToTheCollection() throws Exception {
        WindowsGift window = openFirstResult();
        View pair = row(list(window), 1);
        pair.findViewById(R.id.btnSection).performClick();
        Intent section = waitForStarted(SectionActivity.class);
        assertEquals(gift.getJSONObject("section").getInt("tid"), section.getIntExtra("tid", -1));
        // Opening a similar gift starts a window for a different nid and finishes this one.
        pair.findViewById(R.id.ivUrl2).performClick();
        Intent similar = waitForStarted(WindowsGift.class);
        assertTrue(similar.getIntExtra("nid", -1) != gift.getInt("nid"));
        assertTrue(window.isFinishing());

        View main = row(list(window), 0);
        // The first add shows the addCollection toast, and the second, for the same gift, shows
        // already_in_collection.
        main.findViewById(R.id.btnAddCollectionWG).performClick();
        waitFor("added", () -> window.getString(R.string.addCollection).equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.btnAddCollectionWG).performClick();
        waitFor("already there", () -> window.getString(R.string.already_in_collection).equals(ShadowToast.getTextOfLatestToast()));

        window.findViewById(R.id.btnCollectionCouncil).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CollectionSelectDialog);
        window.findViewById(R.id.btnMenuSettings).performClick();
        waitForStarted(MenuSettingsActivity.class);
        window.findViewById(R.id.relativeLayout2GW).performClick();
        assertTrue(window.isFinishing());
    }

    /** A reply whose similar gifts end on a lone one still shows them, and keeps its session. */
    @Test
    public void anOddCountOfSimilarGiftsShows() throws Exception {
        WindowsGift window = openFirstResult();
        // The window's own request is sent again to obtain a real reply; dropping item 1 of the
        // similar items leaves an odd count, and the reply is delivered to the window as if it had
        // just arrived, giving six rows.
        RequestContainer rc = RequestContainer.getWindowsGiftRequest(-1, gift.getInt("nid"), -1, -1, -1, token());
        JSONObject reply = send(rc);
        JSONObject similar = reply.getJSONObject("similar");
        similar.getJSONArray("items").remove(1);
        rc.setResponseListener(window);
        rc.setResponse(reply.toString());
        assertEquals(6, list(window).getAdapter().getCount());
        // The sess_id in the altered reply is the one the window keeps.
        assertEquals(similar.getInt("sess_id"), window.getSess_id());
    }

    /**
     * Binding the last row asks once for the next page of the window's session, until the reply
     * says end; a last page of one gift shows it beside an empty half.
     */
    @Test
    public void similarGiftsPageUntilTheEnd() throws Exception {
        WindowsGift window = openFirstResult();
        ListAdapter adapter = list(window).getAdapter();
        int session = window.getSess_id();
        assertEquals(0, window.getEnd());
        // Binding row 2 twice must still ask only once, so the count reaches 5 from the second
        // page.
        row(list(window), 2);
        row(list(window), 2);
        waitFor("the second page", () -> adapter.getCount() == 5);
        drainRequests();
        assertEquals(0, window.getEnd());
        assertTrue(text(row(list(window), 3), R.id.tvPrice).endsWith(gift.getString("currency")));
        // Each poll binds row 4, the last row at a count of 5, which asks for the last page; a
        // count of 7 and end 1 mark that it has arrived.
        waitFor("the last page", () -> {
            row(list(window), 4);
            return adapter.getCount() == 7;
        });
        drainRequests();
        assertEquals(1, window.getEnd());
        // The session id stays the same across every page.
        assertEquals(session, window.getSess_id());
        assertEquals(7, adapter.getCount());
        // Row 5 holds the last page's lone gift, so its left half is visible and its right half is
        // invisible.
        View last = row(list(window), 5);
        assertEquals(View.VISIBLE, last.findViewById(R.id.rlWG).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.rl2WG).getVisibility());
    }
}
