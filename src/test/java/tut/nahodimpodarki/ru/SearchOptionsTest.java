/*
 * Drives the search options screen, opened from either people-screen tab, and the three picker
 * screens it opens. Helpers find views by their text, send raw touch events to views that react to
 * press and release, move sliders as if a finger let go, and open a picker, tap an item and return
 * to the search screen with a cancelled result. Several checks read static fields of
 * SearchOptionsActivity such as IdActivity and IdRomance, so values set on one screen can be seen
 * from another. Replies arrive through AQuery, and waitFor and drainApi let them finish before the
 * assertions.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.fragments.PeopleFragment;

/** The search options screen, its three pickers and the gift search, from the tabs that open them. */
public class SearchOptionsTest extends AppTestBase {

    /** The contacts tab: the centre of the user's own row ("Я") opens the search after getcontact. */
    private static SearchOptionsActivity openOwnSearch(SelectPeopleActivity people) {
        // Waits for at least one row, then builds row 0 fresh with getView and clicks its
        // searcOptions view, so the row does not need to be laid out.
        ListView list = people.findViewById(R.id.list_friends);
        waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.searcOptions).performClick();
        return open(SearchOptionsActivity.class, waitForStarted(SearchOptionsActivity.class));
    }

    /** The sex-age tab: a person or group button opens the search. */
    private static SearchOptionsActivity openPeopleSearch(SelectPeopleActivity people, int button) {
        // The sex-age tab's buttons appear only once its view is built, so the lookup is repeated
        // until they exist.
        waitFor("sex-age tab", () -> people.findViewById(button) != null);
        people.findViewById(button).performClick();
        return open(SearchOptionsActivity.class, waitForStarted(SearchOptionsActivity.class));
    }

    /** The view under root whose text is the given one. */
    private static TextView find(View root, String text) {
        // Searches depth-first, children in order, and returns the first TextView whose whole text
        // equals the given one. Buttons and EditTexts count too, since they are TextViews.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pause(long millis) {
        // The pause goes through waitFor, so it ends at the first check made after the end time.
        long end = System.currentTimeMillis() + millis;
        waitFor("a pause", () -> System.currentTimeMillis() >= end);
    }

    private static void touch(View view, int... actions) {
        for (int action : actions) {
            // Each event gets a fresh uptime as both its down time and its event time, at point
            // (1, 1) with no meta state. For example, DOWN then UP makes a tap, and DOWN alone
            // starts a hold.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Moves a slider as a finger does: the value is taken when it is let go. */
    private static void slide(SearchOptionsActivity search, int id, int progress) {
        SeekBar bar = search.findViewById(id);
        // setProgress called from code does not count as letting go, so the activity's
        // onStopTrackingTouch is called directly to take the value.
        bar.setProgress(progress);
        search.onStopTrackingTouch(bar);
    }

    /** Opens a picker from its button, taps the named item and hands its end back to the search screen. */
    private static void pick(SearchOptionsActivity search, int button, Class<? extends Activity> picker, String name) {
        search.findViewById(button).performClick();
        Intent intent = waitForStarted(picker);
        Activity screen = open(picker, intent);
        waitFor(name, () -> find(screen.getWindow().getDecorView(), name) != null);
        TextView item = find(screen.getWindow().getDecorView(), name);
        // Some pickers have clickable items and others react to raw touches, so a non-clickable
        // item is sent a DOWN and UP pair.
        if (item.isClickable()) {
            item.performClick();
        } else {
            touch(item, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        }
        assertTrue(screen.isFinishing());
        // The result is sent as cancelled with no data, so any choice the search screen shows
        // afterwards does not come from a result intent.
        shadowOf(search).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    /** Waits until every ApiClient request has been answered and its reply handled. */
    private static void drainApi() {
        // Waits until no AQuery callbacks are active, then idles the main looper so the handlers
        // posted for the replies run.
        waitFor("ApiClient replies", () -> AjaxCallback.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactRowOpensItsSearch() {
        SearchOptionsActivity search = openOwnSearch(openPeople(R.id.gifts_for_friends));
        assertEquals("Я", text(search, R.id.tvTitle));
        assertEquals("Мода", text(search, R.id.tvFashionOrGames));
        // The user's own search starts with prices 100 and 3000 and a collection count of 0.
        assertEquals("100", text(search, R.id.etMinPrice));
        assertEquals("3000", text(search, R.id.etMaxPrice));
        assertEquals("0", text(search, R.id.btnCollectionCouncil));
        assertNotNull(find(search.findViewById(R.id.tblLike), "Цветы"));
        assertNotNull(find(search.findViewById(R.id.tblHobbies), "Рукоделие"));
        assertNotNull(find(search.findViewById(R.id.tblSport), "Йога"));
    }

    /**
     * A person's search carries the chosen geo's prices and is built from any vocabulary; a group's
     * takes one term per section and is not saved.
     */
    @Test
    public void sexAgeTabOpensPersonAndGroupSearches() {
        SelectPeopleActivity people = openPeople(R.id.gifts_search);
        waitFor("the tab", () -> people.findViewById(R.id.spinner) != null);
        Spinner spinner = people.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // There is no break, so the last matching item is the one selected; with unique names
            // that is the only match.
            if ("Санкт-Петербург".equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // Idling lets the spinner's selection take effect before the person button reads the geo.
        shadowOf(Looper.getMainLooper()).idle();
        DBConnector db = DBConnector.getInstance(RuntimeEnvironment.getApplication());
        // Adds terms 99001 to 99003 in section 2: two under 2428, and 99003 under 99002. The
        // screen should then show the leaf Сертификат and hide Парфюм, which has a child.
        db.addData(99001, 2, "Сертификат");
        db.addHierarchy(99001, 2428, 2);
        db.addData(99002, 2, "Парфюм");
        db.addHierarchy(99002, 2428, 2);
        db.addData(99003, 2, "Духи");
        db.addHierarchy(99003, 99002, 2);
        // With this hierarchy row deleted, tblForCause is still expected to list
        // Благотворительность.
        db.getWritableDatabase().delete("hierarchy", "tid = 1770 AND parent = 2480", null);

        people.findViewById(R.id.btnFemale18_25).performClick();
        Intent person = waitForStarted(SearchOptionsActivity.class);
        assertEquals("SelectPeople", person.getStringExtra("type"));
        assertEquals(1, person.getIntExtra("idSex", -1));
        assertEquals(2285, person.getIntExtra("idAge", -1));
        // The geo and prices follow the spinner choice: 1812, with 300 to 15000 in steps of 100.
        assertEquals(1812, person.getIntExtra("geo", -1));
        assertArrayEquals(new int[] {300, 15000, 100}, person.getIntArrayExtra("priceAndStep"));
        SearchOptionsActivity search = open(SearchOptionsActivity.class, person);
        assertEquals("Девушка 18 - 25", text(search, R.id.tvTitle));
        // A person's search shows btnSave; a group's search, below, hides it.
        assertEquals(View.VISIBLE, search.findViewById(R.id.btnSave).getVisibility());
        assertNotNull(find(search.findViewById(R.id.tblLike), "Сертификат"));
        assertNull(find(search.findViewById(R.id.tblLike), "Парфюм"));
        assertNotNull(find(search.findViewById(R.id.tblForCause), "Благотворительность"));

        people.findViewById(R.id.btnToddlers).performClick();
        Intent group = waitForStarted(SearchOptionsActivity.class);
        assertEquals(2, group.getIntExtra("idSex", -1));
        assertEquals(MainActivity.TODDLERS, group.getIntExtra("idAge", 0));
        search = open(SearchOptionsActivity.class, group);
        assertEquals("Малышу", text(search, R.id.tvTitle));
        assertEquals(View.INVISIBLE, search.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tvShowSelectThearmaes).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.tvHobbies).getVisibility());
        View like = search.findViewById(R.id.tblLike);
        // A group takes one term per section. The first tap marks Игрушки with a leading minus,
        // and a second term tapped after it stays unmarked.
        find(like, "Игрушки").performClick();
        find(like, "Книжки с картинками").performClick();
        assertNotNull(find(like, "-Игрушки"));
        assertNotNull(find(like, "Книжки с картинками"));
        // Unmarking Игрушки frees the section, so the next tap marks Книжки с картинками.
        find(like, "-Игрушки").performClick();
        find(like, "Книжки с картинками").performClick();
        assertNotNull(find(like, "-Книжки с картинками"));
    }

    @Test
    public void cellsToggleTermsAndResetsClearSections() {
        SearchOptionsActivity search = openPeopleSearch(openPeople(R.id.gifts_search), R.id.btnFemale18_25);
        View like = search.findViewById(R.id.tblLike);
        find(like, "Цветы").performClick();
        find(like, "Сладости").performClick();
        // The summary joins the chosen terms, each after two spaces, in the order they were
        // tapped. A chosen cell's text gains a leading minus, which is how it is found again.
        assertEquals("  Цветы  Сладости", text(search, R.id.tvShowSelectThearmaes));
        assertEquals(View.VISIBLE, search.findViewById(R.id.btnResetLike).getVisibility());
        find(like, "-Цветы").performClick();
        assertEquals("  Сладости", text(search, R.id.tvShowSelectThearmaes));

        find(search.findViewById(R.id.tblHobbies), "Чтение").performClick();
        // The like reset clears only that section: Чтение from hobbies stays, and the reset button
        // hides once the section is empty.
        search.findViewById(R.id.btnResetLike).performClick();
        assertEquals("  Чтение", text(search, R.id.tvShowSelectThearmaes));
        assertNotNull(find(search.findViewById(R.id.tblLike), "Сладости"));
        assertEquals(View.INVISIBLE, search.findViewById(R.id.btnResetLike).getVisibility());

        // A tap on the hobbies title clears that section as well, and the cell text goes back to
        // plain Чтение.
        touch(search.findViewById(R.id.tvHobbies), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals("", text(search, R.id.tvShowSelectThearmaes));
        assertNotNull(find(search.findViewById(R.id.tblHobbies), "Чтение"));
    }

    /** In Saint Petersburg prices run from 300 to 15000 in steps of 100. */
    @Test
    public void priceButtonsStepAndSlidersReset() {
        SelectPeopleActivity people = openPeople(R.id.gifts_search);
        ListView contacts = people.findViewById(R.id.list_friends);
        waitFor("contacts", () -> contacts.getAdapter() != null);
        Spinner geo = people.findViewById(R.id.spinner);
        for (int i = 0; i < geo.getCount(); i++) {
            if ("Санкт-Петербург".equals(geo.getItemAtPosition(i))) geo.setSelection(i);
        }
        // Waits until the people screen's current geo is 1812, so the search about to open carries
        // that geo's prices.
        waitFor("geo chosen", () -> PeopleFragment.getCurrentGeo() == 1812);
        SearchOptionsActivity search = openPeopleSearch(people, R.id.btnFemale18_25);
        assertEquals("300", text(search, R.id.etMinPrice));
        assertEquals("15000", text(search, R.id.etMaxPrice));

        View maxPlus = search.findViewById(R.id.btnMaxPlus);
        touch(maxPlus, MotionEvent.ACTION_DOWN);
        // While held, the plus keeps stepping; reaching 15200 proves at least two steps past
        // 15000.
        waitFor("held plus repeats", () -> Integer.parseInt(text(search, R.id.etMaxPrice)) >= 15200);
        touch(maxPlus, MotionEvent.ACTION_UP);
        // After release the value stays on a multiple of the step of 100.
        assertEquals(0, Integer.parseInt(text(search, R.id.etMaxPrice)) % 100);

        // From a typed 50, one minus step of 100 is expected to stop at 0, not go below it.
        type(search, R.id.etMinPrice, "50");
        View minMinus = search.findViewById(R.id.btnMinMinus);
        touch(minMinus, MotionEvent.ACTION_DOWN);
        waitFor("minus", () -> !text(search, R.id.etMinPrice).equals("50"));
        touch(minMinus, MotionEvent.ACTION_UP);
        assertEquals("0", text(search, R.id.etMinPrice));
        // A hold whose gesture is cancelled (a scroll takes the touch) stops repeating as well.
        touch(maxPlus, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        // The 300 ms lets any step still pending land; after that the value must not change over
        // the next 600 ms.
        pause(300);
        String stopped = text(search, R.id.etMaxPrice);
        pause(600);
        assertEquals(stopped, text(search, R.id.etMaxPrice));

        // Each slider's reset has its own default, seen on the bar and in the static field:
        // romance returns to 0 and activity to 250.
        slide(search, R.id.sbRomance, 250);
        assertEquals(View.VISIBLE, search.findViewById(R.id.btnResetRomance).getVisibility());
        search.findViewById(R.id.btnResetRomance).performClick();
        assertEquals(0, ((SeekBar) search.findViewById(R.id.sbRomance)).getProgress());
        assertEquals(0, (int) SearchOptionsActivity.IdRomance);
        slide(search, R.id.sbActivity, 450);
        search.findViewById(R.id.btnResetActivity).performClick();
        assertEquals(250, ((SeekBar) search.findViewById(R.id.sbActivity)).getProgress());
        assertEquals(250, (int) SearchOptionsActivity.IdActivity);
        slide(search, R.id.sbStatus, 300);
        // For status, a touch down on its title does the reset: the value becomes 0 and its reset
        // button hides.
        touch(search.findViewById(R.id.tvStatus), MotionEvent.ACTION_DOWN);
        assertEquals(0, (int) SearchOptionsActivity.IdStatus);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.btnResetStatus).getVisibility());
    }

    @Test
    public void pickersShowTheirChoiceAndTheSameChoiceClearsIt() {
        SearchOptionsActivity search = openPeopleSearch(openPeople(R.id.gifts_search), R.id.btnFemale18_25);
        // Choosing Маме fills both the button and the summary text and stores id 1707.
        pick(search, R.id.btnWho, WhoThermaesActivity.class, "Маме");
        assertEquals("Маме", text(search, R.id.btnWho));
        assertEquals("Маме", text(search, R.id.tvWhom));
        assertEquals(1707, search.getIdThermaes());
        // Picking the same item again clears the choice, bringing back the button's label and id
        // 0.
        pick(search, R.id.btnWho, WhoThermaesActivity.class, "Маме");
        assertEquals("Кому", text(search, R.id.btnWho));
        assertEquals("", text(search, R.id.tvWhom));
        assertEquals(0, search.getIdThermaes());

        pick(search, R.id.btnPrefession, ProfessionsActivity.class, "Врач");
        assertEquals("Врач", text(search, R.id.btnPrefession));
        assertEquals("Врач", text(search, R.id.tvProfession));
        pick(search, R.id.btnEvents, EventsActivity.class, "Юбилей");
        assertEquals("Юбилей", text(search, R.id.btnEvents));
        assertEquals("Юбилей", text(search, R.id.tvHolidays));
        assertEquals(1731, search.getIdEvents());

        // A reused row of the profession picker hides the slots that its own row lacks: the last holds the seventh alone.
        search.findViewById(R.id.btnPrefession).performClick();
        ListView professions = open(ProfessionsActivity.class, waitForStarted(ProfessionsActivity.class)).findViewById(R.id.lvProfessions);
        // getView(2) is given row 0's filled view as convertView, and the slots that row 2 lacks
        // must turn invisible.
        View reused = professions.getAdapter().getView(2, row(professions, 0), professions);
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.btnTwo).getVisibility());
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.btnThree).getVisibility());
    }

    /**
     * Typed prices, the activity slider and a reset slider are saved as shown, and come back; a new
     * sex-age search then starts from untouched sliders.
     */
    @Test
    public void saveKeepsTheParametersForTheNextOpening() {
        SelectPeopleActivity people = openPeople(R.id.gifts_for_friends);
        SearchOptionsActivity search = openOwnSearch(people);
        // A hobby, typed prices and three slider moves; status is then reset, so it is saved as 0.
        find(search.findViewById(R.id.tblHobbies), "Рукоделие").performClick();
        type(search, R.id.etMinPrice, "1000");
        type(search, R.id.etMaxPrice, "2500");
        slide(search, R.id.sbActivity, 400);
        slide(search, R.id.sbRomance, 260);
        slide(search, R.id.sbStatus, 150);
        search.findViewById(R.id.btnResetStatus).performClick();
        pick(search, R.id.btnEvents, EventsActivity.class, "День учителя");
        search.findViewById(R.id.btnSave).performClick();
        // The save reply comes later, and its toast shows when it is done.
        waitFor("saved", () -> "Контакт сохранен".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening the same row's search reads back what was saved.
        SearchOptionsActivity again = openOwnSearch(people);
        assertEquals("1000", text(again, R.id.etMinPrice));
        assertEquals("2500", text(again, R.id.etMaxPrice));
        assertEquals(400, ((SeekBar) again.findViewById(R.id.sbActivity)).getProgress());
        assertEquals(0, ((SeekBar) again.findViewById(R.id.sbStatus)).getProgress());
        assertEquals("День учителя", text(again, R.id.btnEvents));
        assertNotNull(find(again.findViewById(R.id.tblHobbies), "-Рукоделие"));
        assertEquals("  Рукоделие", text(again, R.id.tvShowSelectThearmaes));

        // A new sex-age search must not inherit the contact's slider values: after Find, the
        // statics read 0.
        SearchOptionsActivity fresh = openPeopleSearch(people, R.id.btnFemale18_25);
        fresh.findViewById(R.id.btnFindGifts).performClick();
        waitForStarted(GiftListActivity.class);
        assertEquals(0, (int) SearchOptionsActivity.IdActivity);
        assertEquals(0, (int) SearchOptionsActivity.IdRomance);
    }

    @Test
    public void titleTapOpensTheContactEditorOnce() {
        SearchOptionsActivity search = openOwnSearch(openPeople(R.id.gifts_for_friends));
        // The gesture is DOWN, MOVE, UP on the title, and in the end exactly one editor start may
        // result from it.
        touch(search.findViewById(R.id.tvTitle), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        List<Intent> editors = new ArrayList<>();
        waitFor("editor", () -> {
            Intent next;
            // The application's queue collects starts from every activity; only editor starts are
            // kept, until one has been seen.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(SaveContactsActivity.class.getName())) editors.add(next);
            }
            return !editors.isEmpty();
        });
        // After every reply is handled, any further start is added as null, so a late second start
        // makes the size larger than 1.
        drainApi();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            editors.add(null);
        }
        assertEquals(1, editors.size());
        assertEquals("edit", editors.get(0).getStringExtra("type"));
        assertTrue(editors.get(0).getStringExtra("contact").contains("Я"));
    }

    /**
     * The terms, the occasion and the typed prices all narrow the search: for a woman of 18-25
     * needlework (1757) finds the drawing set, the birthday (1721) adds the construction kit.
     */
    @Test
    public void findSearchesWithTheScreensParametersAndOpensTheResults() throws Exception {
        SearchOptionsActivity search = openOwnSearch(openPeople(R.id.gifts_for_friends));
        find(search.findViewById(R.id.tblHobbies), "Рукоделие").performClick();
        pick(search, R.id.btnEvents, EventsActivity.class, "День рождения");
        type(search, R.id.etMinPrice, "1000");
        type(search, R.id.etMaxPrice, "3000");
        search.findViewById(R.id.btnFindGifts).performClick();
        Intent results = waitForStarted(GiftListActivity.class);
        assertEquals("Я", results.getStringExtra("forWho"));
        JSONArray items = new JSONObject(results.getStringExtra("json")).getJSONObject("results").getJSONArray("items");
        // Needlework with the birthday and 1000 to 3000 is expected to return nid 504 and then nid
        // 501.
        assertEquals(2, items.length());
        assertEquals(504, items.getJSONObject(0).getInt("nid"));
        assertEquals(501, items.getJSONObject(1).getInt("nid"));
        // The search's progress dialog closes once the reply has been handed on.
        waitFor("progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());

        // Min above max, or an empty price, selects the min price and sends nothing.
        type(search, R.id.etMinPrice, "5000");
        search.findViewById(R.id.btnFindGifts).performClick();
        EditText min = search.findViewById(R.id.etMinPrice);
        // The selection covers all four digits of 5000, which is the whole min field.
        assertEquals(4, min.getSelectionEnd() - min.getSelectionStart());
        type(search, R.id.etMaxPrice, "");
        search.findViewById(R.id.btnFindGifts).performClick();
        // After an empty max, the requests are drained and no start may have been queued.
        drainRequests();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An error reply shows its message and closes the progress dialog.
        type(search, R.id.etMaxPrice, "6000");
        // With a token the server refuses, the error toast appears and the progress dialog closes.
        Config.getConfig(search).setToken("expired");
        search.findViewById(R.id.btnFindGifts).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("error message", () -> "Авторизация не удалась".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());

        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the toast is there at once, checked without any wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        search.findViewById(R.id.btnFindGifts).performClick();
        assertEquals("Нет Интернет соединения...", ShadowToast.getTextOfLatestToast());
    }
}
