/*
 * Exercises the people screen with a fake contacts provider that is registered before each test,
 * so contact reads return three fixed people. Helpers find list rows by display name, and
 * signInWithGiftAndBirthday puts a collection gift and a dated event on the user's own contact,
 * then logs in again so the header and rows have numbers to show. The tests click header, dialog
 * and row views. They then check the next started intent, the text shown, or the values kept in
 * Config, SharedParameters and the SearchOptionsActivity getters. Two tests call ContactsFragment
 * directly to check parsing, row order and price lookup.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;

import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.Gift;
import tut.nahodimpodarki.ru.api.contacts.AddContactDateResponse;
import tut.nahodimpodarki.ru.data.SearchParam;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.pageview.TitleProvider;
import tut.nahodimpodarki.ru.utils.SharedParameters;

/** The people screen: its tabs and header, the collection chooser, the contacts tab and screen. */
public class PeopleScreenTest extends AppTestBase {

    /** The phone book: Anna with two numbers, Boris with one, Vera with none. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each row is a contact id and then a number: contact 1 has two numbers, contact 2 has
         * one, and contact 3 has none.
         */
        private static final String[][] PHONES = {{"1", "+7 900 000-00-01"}, {"1", "+7 900 000-00-02"}, {"2", "+7 900 000-00-03"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the contacts table URI is recognised; any other URI is answered as the phone
            // table.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{"1", "Анна"});
                c.addRow(new Object[]{"2", "Борис"});
                c.addRow(new Object[]{"3", "Вера"});
                return c;
            }
            // Phones are filtered by args[0] as the contact id. For example, args {"1"} returns
            // both of contact 1's numbers, and {"3"} returns an empty cursor.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] phone : PHONES) {
                if (phone[0].equals(args[0])) c.addRow(phone);
            }
            return c;
        }

        /**
         * onCreate returns true so the provider counts as started. The other methods change
         * nothing and report null or zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void phoneBook() {
        // Registered under the contacts authority before each test, so ContactsContract queries in
        // the test resolve to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    private static ListView contacts(android.app.Activity screen) {
        ListView list = screen.findViewById(R.id.list_friends);
        // Rows can't be counted or read until the list has an adapter, so this waits for one.
        waitFor("contact list", () -> list.getAdapter() != null);
        return list;
    }

    /** Signs in; the user's own entry gets a gift in its collection and a birthday in five days. Returns the next start's main menu. */
    private static Intent signInWithGiftAndBirthday() throws Exception {
        signIn();
        // Sending an empty phone book returns the contact list. Item 0 is taken as the user's own
        // entry, and its id is used in the next two requests.
        JSONObject list = send(RequestContainer.setContactData(new ArrayList<>(), token()));
        int self = list.getJSONObject("contactlist").getJSONArray("item").getJSONObject(0).getInt("id");
        // Gift 101 goes into that contact's collection; the header and the row later show it as a
        // count of 1.
        send(RequestContainer.getAddCollectionRequest(token(), 101, self, -1, -1));
        // withYear keeps the month and day five days ahead, so the event falls five days away in
        // any year. The ISO text from toString is what addContactDate receives.
        String birthday = LocalDate.now().plusDays(5).withYear(1992).toString();
        // assertNotNull stops the setup if addContactDate gives back no response.
        assertNotNull(PeopleScreenTest.<AddContactDateResponse>api(cb -> new ApiClient(RuntimeEnvironment.getApplication()).addContactDate(self, birthday, null, "День рождения", cb)));
        // The tests open the intent returned here, not the one from signIn, because it comes from
        // a login made after the gift and the date were added.
        return autoLogin();
    }

    private static String started(android.app.Activity screen) {
        // Takes the next started intent and returns only its class name. If nothing was started,
        // getNextStartedActivity gives null and this throws NullPointerException.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** The list entry of the contact with that name, or null. */
    private static SearchParam entry(ListView list, String name) {
        // Scans linearly for an exact name; if names repeat, the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SearchParam) list.getAdapter().getItem(i)).getName().equals(name)) return (SearchParam) list.getAdapter().getItem(i);
        }
        return null;
    }

    /** The row of the contact with that name. */
    private static View row(ListView list, String name) {
        // The name is turned into an adapter position through entry and
        // FrendlistAdapter.getPosition, then handed to the index-based row helper.
        return row(list, ((tut.nahodimpodarki.ru.adapters.FrendlistAdapter) list.getAdapter()).getPosition(entry(list, name)));
    }

    @Test
    public void headerShowsTheCollectionAndTheNextEvent() throws Exception {
        Intent menu = signInWithGiftAndBirthday();
        SelectPeopleActivity screen = openPeople(menu, R.id.advices);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The advice button opens the pager on tab 0, the same pair {advices, 0} that the main
        // menu test uses.
        assertEquals(0, pager.getCurrentItem());
        TitleProvider titles = (TitleProvider) pager.getAdapter();
        assertEquals("Советы Пол - Возраст Контакты", titles.getTitle(0) + " " + titles.getTitle(1) + " " + titles.getTitle(2));
        TextView total = screen.findViewById(R.id.btnCollectionCouncil);
        TextView days = screen.findViewById(R.id.btnNearestDate);
        // The days field is read right after this wait, without a wait of its own, so waiting on
        // the total covers it too.
        waitFor("getdata", () -> "1".equals(total.getText().toString()));
        assertEquals("5", days.getText().toString());

        screen.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser, and the ACTION_SEND intent itself is in the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/"));

        screen.findViewById(R.id.btnMenuSet).performClick();
        assertEquals(MenuSettingsActivity.class.getName(), started(screen));
    }

    /**
     * Kinds 1, 3 and 4 open the collection of everyone, of the user, or with the questions first;
     * kind 2 the contacts. The screen opens on the advice tab, and the contacts tab still loads.
     */
    @Test
    public void collectionChooserOpensTheChosenCollection() {
        SelectPeopleActivity screen = openPeople(R.id.advices);
        // Waiting for the contacts list first shows that the contacts tab loads even though the
        // pager is on tab 0.
        contacts(screen);
        // Read before any click, because kind 3 is expected to set the contacts id to this value.
        int self = SearchOptionsActivity.getIam();
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        for (int kind = 1; kind <= 4; kind++) {
            screen.findViewById(R.id.btnCollectionCouncil).performClick();
            Dialog chooser = ShadowDialog.getLatestDialog();
            // buttons[kind - 1] maps kinds 1 to 4 onto button1 to button4; for example, kind 3
            // clicks button3.
            chooser.findViewById(buttons[kind - 1]).performClick();
            assertFalse(chooser.isShowing());
            // Each round takes its intent off the queue, so the next round sees only its own
            // start.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (kind == 2) {
                assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());
                continue;
            }
            assertEquals(GiftListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(kind == 4, next.getBooleanExtra("questionFirst", false));
            // A new SearchOptionsActivity is built only to read getIdContacts, whose value must
            // therefore outlive any one instance. It should be the user's id after kind 3 and -1
            // after kinds 1 and 4.
            assertEquals(kind == 3 ? self : -1, new SearchOptionsActivity().getIdContacts());
        }
    }

    /** Without the user's leave no phone book is sent: the list holds the user's own entry with its numbers. */
    @Test
    public void contactsTabListsTheUsersEntryFirst() throws Exception {
        SelectPeopleActivity screen = openPeople(signInWithGiftAndBirthday(), R.id.gifts_for_friends);
        // gifts_for_friends opens the pager on tab 2, the contacts tab.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        ListView list = contacts(screen);
        assertEquals(1, list.getAdapter().getCount());
        View own = row(list, 0);
        assertEquals("Я", text(own, R.id.tvFrendName));
        // The 5 days and the count of 1 come from the birthday and the gift added in
        // signInWithGiftAndBirthday.
        assertEquals("5", text(own, R.id.btnFrendDays));
        assertEquals("1", text(own, R.id.btnFrendCount));
        assertEquals("Девушка 10 - 13", text(own, R.id.sex_age));
        // The use_contacts banner stays visible as long as leave has not been given.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.use_contacts).getVisibility());
        Config config = Config.getConfig(RuntimeEnvironment.getApplication());
        // Config now holds the collection count of 1 from the gift added at sign-in, and a start
        // count of 1.
        assertEquals(1, config.getCount_in_collection());
        assertEquals(1, config.getCountStartApp());
    }

    /** The banner's OK keeps the leave and sends the phone book, one entry a number; the list comes back with it. */
    @Test
    public void allowingThePhoneBookSendsIt() {
        SelectPeopleActivity screen = openPeople(R.id.gifts_for_friends);
        ListView list = contacts(screen);
        // add_contacts opens an AlertDialog, and its positive button is the one that gives leave.
        screen.findViewById(R.id.add_contacts).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Four entries means the user plus three phone entries: two for Анна and one for Борис,
        // since each number is sent as its own entry. Вера has no number and is left out.
        waitFor("phone book in the list", () -> list.getAdapter().getCount() == 4);
        assertTrue(SharedParameters.getInstance(RuntimeEnvironment.getApplication()).getUseContacts());
        assertEquals(View.GONE, screen.findViewById(R.id.use_contacts).getVisibility());
        // The user's own entry stays first after the phone book is merged in.
        assertEquals("Я", ((SearchParam) list.getAdapter().getItem(0)).getName());
        assertTrue(entry(list, "Анна") != null && entry(list, "Борис") != null && entry(list, "Вера") == null);
    }

    /**
     * A contact with no sex or age known: the row asks for them, saves them and opens the search for
     * that contact; then the count opens his collection only, and the photo his editor.
     */
    @Test
    public void contactRowOpensSearchCollectionAndEditor() throws Exception {
        // Leave is stored first, so the phone book is sent and Борис appears without going through
        // the banner.
        SharedParameters.getInstance(RuntimeEnvironment.getApplication()).saveUseContacts(true);
        SelectPeopleActivity screen = openPeople(R.id.gifts_for_friends);
        ListView list = contacts(screen);
        SearchParam boris = entry(list, "Борис");
        assertNotNull(boris);
        // An empty label marks a contact whose sex and age are not known; that is the case where
        // the searcOptions click opens the asking dialog.
        assertEquals("", text(row(list, "Борис"), R.id.sex_age));

        row(list, "Борис").findViewById(R.id.searcOptions).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnMale).performClick();
        ask.findViewById(R.id.btnAge18).performClick();
        ask.findViewById(R.id.btnAccept).performClick();
        Intent search = waitForStarted(SearchOptionsActivity.class);
        assertEquals("ListFriends", search.getStringExtra("type"));
        // In this flow the sex extra carries the contact's name, not a sex code.
        assertEquals("Борис", search.getStringExtra("sex"));
        assertEquals(boris.getId(), search.getStringExtra("_id"));
        assertEquals(0, search.getIntExtra("idSex", -1));
        // Male with btnAge18 is expected to give idSex 0 and idAge 2285. The same age id comes
        // from btn1825 in the registration test.
        assertEquals(2285, search.getIntExtra("idAge", -1));
        // The row is looked up again so the label is read after the choice was saved.
        assertEquals("Парень 18 - 25", text(row(list, "Борис"), R.id.sex_age));
        assertEquals(Integer.parseInt(boris.getId()), new SearchOptionsActivity().getIdContacts());

        // Gift 101 goes to Борис's contact id, and gift 102 is added with contact id -1 and other
        // parameters. Only 101 should then be listed, which shows that the count button filters by
        // Борис.
        send(RequestContainer.getAddCollectionRequest(token(), 101, Integer.parseInt(boris.getId()), -1, -1));
        send(RequestContainer.getAddCollectionRequest(token(), 102, -1, 1, 2284));
        row(list, "Борис").findViewById(R.id.btnFrendCount).performClick();
        AbsListView gifts = open(GiftListActivity.class, waitForStarted(GiftListActivity.class)).findViewById(R.id.lvCollectionContactsTile);
        // The wait also requires no active AQuery callbacks, so no reply still in flight can
        // change the count checked next.
        waitFor("his collection", () -> AbstractAjaxCallback.getActiveCount() == 0 && gifts.getCount() > 0);
        assertEquals(1, gifts.getCount());
        assertEquals(101, (int) ((Gift) gifts.getAdapter().getItem(0)).getNid());

        row(list, "Борис").findViewById(R.id.ivPhoto).performClick();
        Intent editor = waitForStarted(SaveContactsActivity.class);
        assertEquals("edit", editor.getStringExtra("type"));
        // The contact extra is JSON text, and the check only looks for the quoted name inside it.
        assertTrue(editor.getStringExtra("contact").contains("\"Борис\""));
    }

    /** "Search for me" opens the search for the user's own entry at once. */
    @Test
    public void searchForMeOpensTheUsersOwnSearch() {
        SelectPeopleActivity screen = openPeople(R.id.shoping);
        // No click is made: opening on shoping is expected to start the user's own search by
        // itself.
        Intent search = waitForStarted(SearchOptionsActivity.class);
        assertEquals("ListFriends", search.getStringExtra("type"));
        assertEquals(String.valueOf(SearchOptionsActivity.getIam()), search.getStringExtra("_id"));
        assertEquals(1, search.getIntExtra("idSex", -1));
    }

    /** The contacts screen of the chooser lists the contacts; a contact's count opens its collection. */
    @Test
    public void contactsScreenOpensAContactsCollection() {
        SelectPeopleActivity people = openPeople(R.id.advices);
        people.findViewById(R.id.btnCollectionCouncil).performClick();
        // button2 is the contacts kind in the collection chooser, the one that starts
        // ContactsActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ContactsActivity screen = open(ContactsActivity.class, shadowOf(people).getNextStartedActivity());
        ListView list = contacts(screen);
        assertEquals("Я", ((SearchParam) list.getAdapter().getItem(0)).getName());
        row(list, 0).findViewById(R.id.btnFrendCount).performClick();
        assertEquals(GiftListActivity.class.getName(), started(screen));
        // The user's own count button is expected to set the contacts id to the user's id, just as
        // chooser kind 3 does.
        assertEquals((int) SearchOptionsActivity.getIam(), new SearchOptionsActivity().getIdContacts());
    }

    /** Entries with a known age come first, keeping their order; a row shows its sex-age label, or none on a dark row, and its days and count, if any. */
    @Test
    public void contactListOrderAndLabels() throws Exception {
        // The reply is built by hand so parsing and ordering run without a server. Коля has an ICQ
        // and days of -1, Оля has a count of -1, and only Я and Дед have a search_param.
        JSONObject reply = new JSONObject("{\"count\":4,\"item\":["
                + "{\"id\":1,\"name\":\"Я\",\"search_param\":{\"sex\":1,\"age\":2285}},"
                + "{\"id\":2,\"name\":\"Коля\",\"ICQ\":\"12345\",\"days_of_next_event\":-1,\"count_in_collection\":3},"
                + "{\"id\":3,\"name\":\"Дед\",\"search_param\":{\"sex\":0,\"age\":2288}},"
                + "{\"id\":4,\"name\":\"Оля\",\"days_of_next_event\":7,\"count_in_collection\":-1}]}");
        // A ContactsFragment that is not attached to any activity is enough to parse the reply
        // given to it.
        java.util.List<SearchParam> entries = new ContactsFragment().getListContact(reply);
        // Checked before the adapter is built, while index 1 is still Коля in reply order.
        assertEquals("12345", entries.get(1).getIcq());
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setAdapter(new tut.nahodimpodarki.ru.adapters.FrendlistAdapter(activity, entries));
        // Я and Дед have a search_param, so they come first in reply order; Коля and Оля follow in
        // reply order, with empty labels.
        String[] names = {"Я", "Дед", "Коля", "Оля"};
        String[] labels = {"Девушка 18 - 25", "Мужчина 56+", "", ""};
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            assertEquals(names[i], text(row, R.id.tvFrendName));
            assertEquals(labels[i], text(row, R.id.sex_age));
            // A row with no label gets the dark background, and a row with a label gets the plain
            // one.
            assertEquals(labels[i].isEmpty() ? R.drawable.frend_bg_dark : R.drawable.frend_bg, shadowOf(row.getBackground()).getCreatedFromResId());
        }
        // Коля's days of -1 hide his days button while his count of 3 shows; Оля's count of -1
        // hides her count while her 7 days show.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.btnFrendDays).getVisibility());
        assertEquals("3", text(row(list, 2), R.id.btnFrendCount));
        assertEquals("7", text(row(list, 3), R.id.btnFrendDays));
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.btnFrendCount).getVisibility());
        // A reused row shows the days and the count that its new contact has.
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, row(list, 2), list).findViewById(R.id.btnFrendDays).getVisibility());
        // Here Оля's row view, whose count was hidden, is reused for Коля, whose count is 3.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, row(list, 3), list).findViewById(R.id.btnFrendCount).getVisibility());
    }

    /** Prices and step: the root's, a country's, a city's; the default geo, or no geo list yet, gives 100-3000 by 1. */
    @Test
    public void priceAndStepFollowTheGeoList() {
        assertArrayEquals(new int[]{100, 3000, 1}, new ContactsFragment().getPriceAndStep(1800));
        // Loading the contacts tab makes a geo list available to a new ContactsFragment; after
        // that the same id 1800 gets a step of 100.
        contacts(openPeople(R.id.gifts_for_friends));
        ContactsFragment prices = new ContactsFragment();
        assertArrayEquals(new int[]{100, 3000, 100}, prices.getPriceAndStep(1800));
        assertArrayEquals(new int[]{100, 5000, 100}, prices.getPriceAndStep(1802));
        assertArrayEquals(new int[]{200, 6000, 100}, prices.getPriceAndStep(1814));
        assertArrayEquals(new int[]{100, 3000, 1}, prices.getPriceAndStep(1811));
        // An id that is not in the geo list gives all zeros.
        assertArrayEquals(new int[]{0, 0, 0}, prices.getPriceAndStep(99));
    }
}
