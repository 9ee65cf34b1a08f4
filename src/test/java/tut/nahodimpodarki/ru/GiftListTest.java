/*
 * Robolectric tests that drive the gift list screen from two entry points: the search results from
 * the base class's searchResults, and the collection chooser dialog on the people screen through
 * chooser. Each test first sets server state by sending collection and question requests, then
 * clicks real views. Replies arrive asynchronously, so each test polls with waitFor until adapter
 * counts reach the expected totals. Static helpers read the screen back by view id: row binds a
 * position, count and gift read an AbsListView and its adapter, icon reads the mode button's
 * drawable, page moves the pager indicator and title reads page titles. The dialog helpers choose
 * and sort act on ShadowDialog's latest dialog, so they must run right after the click that opens
 * it.
 */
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tut.nahodimpodarki.ru.adapters.PageAdapter;
import tut.nahodimpodarki.ru.api.Gift;
import tut.nahodimpodarki.ru.api.questions.Question;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;

public class GiftListTest extends AppTestBase {

    /**
     * The gift list as the collection chooser of the people screen opens it (button1: all,
     * button4: questions first), after the user collected and asked about some gifts.
     */
    private static GiftListActivity chooser(int button, int[] collected, int... asked) {
        // The people screen is opened first so that its collection button exists, and the requests
        // below change server state before that button's dialog is used.
        SelectPeopleActivity people = openPeople(R.id.gifts_search);
        // Gifts are collected first and questions asked second; an empty array or no varargs sends
        // nothing for that step.
        for (int nid : collected) {
            send(RequestContainer.getAddCollectionRequest(token(), nid, -1, 1, 2284));
        }
        for (int nid : asked) {
            send(RequestContainer.getAskQuestionRequest(-1, nid, token()));
        }
        people.findViewById(R.id.btnCollectionCouncil).performClick();
        // The chosen dialog button decides which page the list opens on; open then turns the
        // started intent into a live activity.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        GiftListActivity screen = open(GiftListActivity.class, waitForStarted(GiftListActivity.class));
        // Pending requests are drained once the screen exists, so the ones it sends while starting
        // are handled before the caller inspects it.
        drainRequests();
        return screen;
    }

    private static View row(Activity screen, int list, int position) {
        return row((AbsListView) screen.findViewById(list), position);
    }

    /** The items the view knows of: its adapter must have told it of each change. */
    private static int count(Activity screen, int list) {
        // Used as the polling condition in waitFor throughout, so a count that never reaches its
        // target ends the wait with a failure.
        return ((AbsListView) screen.findViewById(list)).getCount();
    }

    private static Gift gift(Activity screen, int list, int position) {
        // Reads the model object rather than the row view, so assertions can compare shown text
        // with the Gift's own fields; the cast fails on lists that hold other types, such as
        // questions.
        return (Gift) ((AbsListView) screen.findViewById(list)).getAdapter().getItem(position);
    }

    private static void choose(int button) {
        // Only the most recent dialog is used, so the click that opens it must come immediately
        // before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    private static int icon(Activity screen) {
        // Returns the resource the mode button's drawable was created from, which the tests
        // compare with btn_tile, btn_list and btn_wall to learn the active mode.
        return shadowOf(((ImageView) screen.findViewById(R.id.btnChangeList)).getDrawable()).getCreatedFromResId();
    }

    private static void page(Activity screen, int position) {
        ((TitlePageIndicator) screen.findViewById(R.id.indicator)).setCurrentItem(position);
        // Idling the main looper runs what the page change queued, so the new page and its view
        // switches are in place before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(Activity screen, int position) {
        // Titles come from the pager's PageAdapter, so these checks fix the order of the pages
        // rather than any tab text drawn on screen.
        return ((PageAdapter) ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getTitle(position);
    }

    /** Results as tiles, list and wall; the next pages load past half the list until the reply says end. */
    @Test
    public void searchResultsShowSwitchModesAndPageUntilTheEnd() throws Exception {
        // With this property set, the first reply holds four items, as asserted below, so the
        // total exceeds one page and paging runs; the finally block clears it so later tests are
        // unaffected.
        System.setProperty("standin.page", "4");
        try {
            GiftListActivity screen = searchResults();
            // The intent's json extra is the search reply the screen started with; its results
            // object carries end, items and count_item.
            JSONObject results = new JSONObject(screen.getIntent().getStringExtra("json")).getJSONObject("results");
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
            // Binding the current last row is what asks for the next page, so each poll binds that
            // position and then checks whether the count has reached the reply's total.
            waitFor("every page", () -> {
                row(screen, R.id.newGridView, count(screen, R.id.newGridView) - 1);
                return count(screen, R.id.newGridView) == total;
            });
            drainRequests();
            // Once the end is reached, getSearchNext is false, and binding the last row again
            // starts no request: getSearchNextNotStarted stays true and the count stays at total.
            assertFalse(screen.getSearchNext());
            row(screen, R.id.newGridView, total - 1);
            assertTrue(screen.getSearchNextNotStarted());
            assertEquals(total, count(screen, R.id.newGridView));

            // Each click moves through the modes in the order tiles, list, wall, then back to
            // tiles, and the icon shows the mode now active.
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

    /** A tile or wall row, recycled for another gift, shows that gift's provider icons and no others. */
    @Test
    public void aRecycledResultShowsOnlyItsOwnProviders() {
        GiftListActivity screen = searchResults();
        providersFollowTheGift(screen.findViewById(R.id.newGridView));
        // List mode comes between tiles and wall, so two clicks are needed to reach the wall.
        screen.findViewById(R.id.btnChangeList).performClick();
        screen.findViewById(R.id.btnChangeList).performClick();
        providersFollowTheGift(screen.findViewById(R.id.newWall));
    }

    private static void providersFollowTheGift(AbsListView list) {
        // Passing the previous view back as convertView makes the adapter reuse one row for every
        // gift, so a provider icon left visible from an earlier gift fails a check; provider type
        // 0 maps to delivery, 1 to store and 2 to internet_store.
        View view = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            view = list.getAdapter().getView(i, view, list);
            List<Integer> types = ((Gift) list.getAdapter().getItem(i)).getProvider_type();
            assertEquals(types.contains(0), view.findViewById(R.id.delivery).getVisibility() == View.VISIBLE);
            assertEquals(types.contains(1), view.findViewById(R.id.store).getVisibility() == View.VISIBLE);
            assertEquals(types.contains(2), view.findViewById(R.id.internet_store).getVisibility() == View.VISIBLE);
        }
    }

    /** From a result: its gift and section open their screens; the dialog asks a question or collects the gift. */
    @Test
    public void aResultOpensItsGiftAndSectionAsksAndCollects() throws Exception {
        GiftListActivity screen = searchResults();
        Gift first = gift(screen, R.id.newGridView, 0);
        View tile = row(screen, R.id.newGridView, 0);
        tile.findViewById(R.id.gift).performClick();
        // The nid and tid carried by the started intents must match the Gift behind the tile.
        assertEquals((int) first.getNid(), waitForStarted(WindowsGift.class).getIntExtra("nid", -1));
        tile.findViewById(R.id.section).performClick();
        assertEquals((int) first.getSection().getTid(), waitForStarted(SectionActivity.class).getIntExtra("tid", -1));

        // button1 of the gift's dialog asks a question: the questions wall gains one row and the
        // tile's positive counter reads +0.
        tile.findViewById(R.id.dialog).performClick();
        choose(R.id.button1);
        waitFor("the question", () -> count(screen, R.id.questionsWall) == 1);
        assertEquals("+0", ((TextView) tile.findViewById(R.id.positive)).getText().toString());

        // The global collection count is read first, so the addition can be checked as exactly one
        // more.
        int collected = SelectPeopleActivity.getFullCollection();
        tile.findViewById(R.id.dialog).performClick();
        choose(R.id.button2);
        waitFor("the collected gift", () -> count(screen, R.id.lvCollectionContactsTile) == 1);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.inCollection).getVisibility());
        assertEquals(collected + 1, (int) SelectPeopleActivity.getFullCollection());

        // Collected meanwhile elsewhere for the same girl of 14-17: the reply's error shows and the counters stay.
        send(RequestContainer.getAddCollectionRequest(token(), gift(screen, R.id.newGridView, 1).getNid(), -1, 1, 2283));
        row(screen, R.id.newGridView, 1).findViewById(R.id.dialog).performClick();
        choose(R.id.button2);
        // String.valueOf turns a missing toast text into the string "null", so polling before any
        // toast appears does not throw.
        waitFor("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already_in_collection"));
        assertEquals(collected + 1, (int) SelectPeopleActivity.getFullCollection());
        assertEquals(1, count(screen, R.id.lvCollectionContactsTile));
    }

    /** The chooser's "questions first": advice, collection and rooms pages for everyone, each with its own mode; the menu. */
    @Test
    public void theChooserOpensQuestionsCollectionAndRooms() throws Exception {
        // Gifts 101 and 105 are collected and 102 is asked about; button4 opens on the advice page
        // at index 0, with wall as its mode.
        GiftListActivity screen = chooser(R.id.button4, new int[]{101, 105}, 102);
        GiftListActivity shown = screen;
        assertEquals("Советы", title(screen, 0));
        assertEquals("Комнаты", title(screen, 2));
        assertEquals(0, ((TitlePageIndicator) screen.findViewById(R.id.indicator)).mCurrentPage);
        assertEquals(R.drawable.btn_wall, icon(screen));
        // One question and two collected gifts follow from the setup above.
        waitFor("questions and collection", () -> count(shown, R.id.questionsWall) == 1 && count(shown, R.id.lvCollectionContactsTile) == 2);

        page(screen, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.roomCollectionWall).getVisibility());
        waitFor("the rooms", () -> count(shown, R.id.roomCollectionWall) == 3);
        assertEquals("Гаджеты", ((TextView) row(screen, R.id.roomCollectionWall, 0).findViewById(R.id.tvNameRoom)).getText().toString());
        // One click puts the rooms page into list mode, while the collection's tile list remains
        // the one shown for that page.
        screen.findViewById(R.id.btnChangeList).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lvRoomCollection).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.roomCollectionWall).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lvCollectionContactsTile).getVisibility());
        assertEquals(R.drawable.btn_list, icon(screen));
        // A gift row of the rooms list opens its section, and its gift under the section's name.
        View gift = row(screen, R.id.lvRoomCollection, 1);
        // Row 1 is a gift row under the first room; its section button and its picture both pass
        // that room's name, as section_name and as category.
        gift.findViewById(R.id.btnSectionRoom).performClick();
        assertEquals("Гаджеты", waitForStarted(SectionActivity.class).getStringExtra("section_name"));
        gift.findViewById(R.id.ivUrlRoom).performClick();
        assertEquals("Гаджеты", waitForStarted(WindowsGift.class).getStringExtra("category"));

        screen.findViewById(R.id.btnMenuSet).performClick();
        waitForStarted(MenuSettingsActivity.class);
    }

    /** On the collection page: sorting reorders the gifts shown and titles the button; open a gift and its section; ask a question; remove a gift. */
    @Test
    public void theCollectionSortsAsksAndRemoves() throws Exception {
        GiftListActivity screen = chooser(R.id.button1, new int[]{101, 102, 105, 106}, 105);
        waitFor("the collection", () -> count(screen, R.id.lvCollectionContactsTile) == 4);
        // Each sort choice is a position in the sort dialog's list; choices 0, 1, 2 and 6 give
        // four distinct orders of the same four nids, and choice 0 titles the button as increasing
        // price.
        sort(screen, 0);
        assertEquals("Цена (увеличение)", ((TextView) screen.findViewById(R.id.btnSort)).getText().toString());
        assertEquals("[105, 101, 106, 102]", order(screen));
        sort(screen, 1);
        assertEquals("[102, 106, 101, 105]", order(screen));
        sort(screen, 2);
        assertEquals("[102, 101, 106, 105]", order(screen));
        sort(screen, 6);
        assertEquals("[105, 102, 101, 106]", order(screen));
        // A reused tile or wall row shows its own gift's providers: 106 is in stores only.
        for (int id : new int[]{R.id.lvCollectionContactsTile, R.id.collectionTape}) {
            AbsListView list = screen.findViewById(id);
            // Row 0's view is passed as convertView for position 3, which holds 106 after sort 6,
            // so a leftover internet-store icon from 105 would show.
            View reused = list.getAdapter().getView(3, row(list, 0), list);
            assertEquals(View.GONE, reused.findViewById(R.id.internet_store).getVisibility());
        }

        // A row's picture and section open their screens with what those read.
        Gift shown = gift(screen, R.id.lvCollectionContactsTile, 0);
        View tile = row(screen, R.id.lvCollectionContactsTile, 0);
        tile.findViewById(R.id.gift).performClick();
        Intent window = waitForStarted(WindowsGift.class);
        assertEquals(105, window.getIntExtra("nid", -1));
        assertEquals(shown.getSection().getName(), window.getStringExtra("category"));
        // Defaults of 0 for contacts_id make a missing extra fail these checks.
        assertEquals(-1, window.getIntExtra("contacts_id", 0));
        tile.findViewById(R.id.section).performClick();
        Intent section = waitForStarted(SectionActivity.class);
        assertEquals((int) shown.getSection().getTid(), section.getIntExtra("tid", -1));
        assertEquals(shown.getSection().getName(), section.getStringExtra("section_name"));
        assertEquals(-1, section.getIntExtra("contacts_id", 0));
        assertTrue(window.hasExtra("geo") && section.hasExtra("geo"));

        // Row 1 holds 101 after sort 6; asking about it adds a second question to the one set up
        // for 105.
        row(screen, R.id.lvCollectionContactsTile, 1).findViewById(R.id.dialog).performClick();
        choose(R.id.button1);
        waitFor("the question", () -> count(screen, R.id.questionsWall) == 2);

        int collected = SelectPeopleActivity.getFullCollection();
        // Row 0 is 105; button2 on a collected gift's dialog removes it, leaving the other gifts
        // in their sorted order and the global count one lower.
        row(screen, R.id.lvCollectionContactsTile, 0).findViewById(R.id.dialog).performClick();
        choose(R.id.button2);
        waitFor("the removal", () -> count(screen, R.id.lvCollectionContactsTile) == 3);
        assertEquals("[102, 101, 106]", order(screen));
        assertEquals(collected - 1, (int) SelectPeopleActivity.getFullCollection());
    }

    private static void sort(GiftListActivity screen, int choice) {
        screen.findViewById(R.id.btnSort).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSortCollectionContacts);
        // A null view with the choice passed as both position and id selects that entry the way a
        // tap would.
        choices.performItemClick(null, choice, choice);
    }

    private static String order(GiftListActivity screen) {
        // Builds text such as [105, 101, 106, 102] from the nids in display order, in the same
        // form as the expected literals; an empty list yields just "]".
        StringBuilder nids = new StringBuilder();
        for (int i = 0; i < count(screen, R.id.lvCollectionContactsTile); i++) {
            nids.append(nids.length() == 0 ? "[" : ", ").append(gift(screen, R.id.lvCollectionContactsTile, i).getNid());
        }
        return nids.append("]").toString();
    }

    /** On the questions page, as a list: collect a question's gift; on the wall: delete a question. */
    @Test
    public void theQuestionsCollectAndDelete() throws Exception {
        // No gifts are collected and 101 and 102 are asked about; one click moves the questions
        // page from wall mode to list mode.
        GiftListActivity shown = chooser(R.id.button4, new int[0], 101, 102);
        waitFor("the questions", () -> count(shown, R.id.questionsWall) == 2);
        shown.findViewById(R.id.btnChangeList).performClick();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.questionsList).getVisibility());
        assertEquals(R.drawable.btn_list, icon(shown));

        row(shown, R.id.questionsList, 0).findViewById(R.id.dialog).performClick();
        // button2 on a question's dialog collects that question's gift.
        choose(R.id.button2);
        waitFor("the collected gift", () -> count(shown, R.id.lvCollectionContactsTile) == 1);

        // Item 0 is saved before row 1 is deleted, and the server's own question list is then read
        // back to show that only this one remains.
        Question kept = (Question) ((AbsListView) shown.findViewById(R.id.questionsWall)).getAdapter().getItem(0);
        row(shown, R.id.questionsWall, 1).findViewById(R.id.removeQuestion).performClick();
        waitFor("the deletion", () -> count(shown, R.id.questionsWall) == 1);
        JSONArray left = send(RequestContainer.getSelfQuestionRequest(token())).getJSONArray("item");
        assertEquals(1, left.length());
        assertEquals((int) kept.getId(), left.getJSONObject(0).getInt("id"));
    }
}
