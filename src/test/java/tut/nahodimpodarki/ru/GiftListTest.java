package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tut.nahodimpodarki.ru.adapters.PageAdapter;
import tut.nahodimpodarki.ru.api.Gift;
import tut.nahodimpodarki.ru.api.questions.Question;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;

public class GiftListTest extends AppTestBase {

    private static String token() {
        return Config.getConfig(RuntimeEnvironment.getApplication()).getToken();
    }

    /** Signs in, opens the people screen from the main menu and returns it. */
    private static SelectPeopleActivity people() {
        MainScreenActivity menu = open(MainScreenActivity.class, signIn());
        menu.findViewById(R.id.gifts_search).performClick();
        return open(SelectPeopleActivity.class, waitForStarted(SelectPeopleActivity.class));
    }

    private static JSONObject results;

    /** The results screen as the search screen opens it for the user herself, from a real search reply. */
    private static GiftListActivity searchResults() throws Exception {
        people();
        new SearchOptionsActivity().setIdContacts(-1);
        new SearchOptionsActivity().setIdSex(1);
        SearchOptionsActivity.setIdAge(2284);
        JSONObject reply = send(RequestContainer.getSearchRequest(-1, 2284, 1, 0, 0, 1, new int[]{0}, new int[]{0}, new int[]{0},
                null, null, null, null, null, new int[]{0}, 0, -1, token()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftListActivity.class);
        results = reply.getJSONObject("results");
        intent.putExtra("json", reply.toString());
        intent.putExtra("forWho", "Я");
        return open(GiftListActivity.class, intent);
    }

    /** The gift list as the collection chooser of the people screen opens it (button1: all, button4: questions first). */
    private static GiftListActivity chooser(int button, int... collected) {
        SelectPeopleActivity people = people();
        for (int nid : collected) {
            send(RequestContainer.getAddCollectionRequest(token(), nid, -1, 1, 2284));
        }
        people.findViewById(R.id.btnCollectionCouncil).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        GiftListActivity screen = open(GiftListActivity.class, waitForStarted(GiftListActivity.class));
        drainRequests();
        return screen;
    }

    private static View row(Activity screen, int list, int position) {
        AbsListView view = (AbsListView) screen.findViewById(list);
        return view.getAdapter().getView(position, null, view);
    }

    /** The items the view knows of: its adapter must have told it of each change. */
    private static int count(Activity screen, int list) {
        return ((AbsListView) screen.findViewById(list)).getCount();
    }

    private static Gift gift(Activity screen, int list, int position) {
        return (Gift) ((AbsListView) screen.findViewById(list)).getAdapter().getItem(position);
    }

    private static void choose(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    private static int icon(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.btnChangeList)).getDrawable()).getCreatedFromResId();
    }

    private static void page(Activity screen, int position) {
        ((TitlePageIndicator) screen.findViewById(R.id.indicator)).setCurrentItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(Activity screen, int position) {
        return ((PageAdapter) ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getTitle(position);
    }

    /** Results as tiles, list and wall; the next pages load past half the list until the reply says end. */
    @Test
    public void searchResultsShowSwitchModesAndPageUntilTheEnd() throws Exception {
        System.setProperty("standin.page", "4");
        try {
            GiftListActivity screen = searchResults();
            assertEquals("Подарки", title(screen, 1));
            assertEquals("Комнаты", title(screen, 3));
            assertEquals(0, results.getInt("end"));
            assertEquals(4, results.getJSONArray("items").length());
            Gift first = gift(screen, R.id.newGridView, 0);
            View tile = row(screen, R.id.newGridView, 0);
            assertEquals(first.getPrice() + " руб.", ((TextView) tile.findViewById(R.id.price)).getText().toString());
            assertEquals(first.getSection().getName(), ((TextView) tile.findViewById(R.id.section)).getText().toString());

            int total = results.getInt("count_item");
            assertTrue(total > 4);
            waitFor("every page", () -> {
                row(screen, R.id.newGridView, count(screen, R.id.newGridView) - 1);
                return count(screen, R.id.newGridView) == total;
            });
            drainRequests();
            assertFalse(screen.getSearchNext());
            row(screen, R.id.newGridView, total - 1);
            assertTrue(screen.getSearchNextNotStarted());
            assertEquals(total, count(screen, R.id.newGridView));

            screen.findViewById(R.id.btnChangeList).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.newListView).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.newGridView).getVisibility());
            assertEquals(total, count(screen, R.id.newListView));
            assertEquals(R.drawable.btn_list, icon(screen));
            screen.findViewById(R.id.btnChangeList).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.newWall).getVisibility());
            assertEquals(R.drawable.btn_wall, icon(screen));
            screen.findViewById(R.id.btnChangeList).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.newGridView).getVisibility());
            assertEquals(R.drawable.btn_tile, icon(screen));
        } finally {
            System.clearProperty("standin.page");
        }
    }
}
