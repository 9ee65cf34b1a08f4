package tut.nahodimpodarki.ru;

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
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;

import tut.nahodimpodarki.ru.api.ApiClient;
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
        private static final String[][] PHONES = {{"1", "+7 900 000-00-01"}, {"1", "+7 900 000-00-02"}, {"2", "+7 900 000-00-03"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{"1", "Анна"});
                c.addRow(new Object[]{"2", "Борис"});
                c.addRow(new Object[]{"3", "Вера"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] phone : PHONES) {
                if (phone[0].equals(args[0])) c.addRow(phone);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void freshContacts() throws Exception {
        for (String name : new String[]{"inviteFriends", "searchParam", "lastSearchParam", "adapter", "geolist"}) {
            Field field = ContactsFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    private static String token() {
        return Config.getConfig(RuntimeEnvironment.getApplication()).getToken();
    }

    /** Signs in, opens the main menu and taps one of its buttons; returns the people screen it starts. */
    private static SelectPeopleActivity openFromMenu(Intent menu, int button) {
        open(MainScreenActivity.class, menu).findViewById(button).performClick();
        return open(SelectPeopleActivity.class, waitForStarted(SelectPeopleActivity.class));
    }

    private static ListView contacts(android.app.Activity screen) {
        ListView list = screen.findViewById(R.id.list_friends);
        waitFor("contact list", () -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsTheCollectionAndTheNextEvent() throws Exception {
        Intent menu = signIn();
        JSONObject list = send(RequestContainer.setContactData(new java.util.ArrayList<>(), token()));
        int self = list.getJSONObject("contactlist").getJSONArray("item").getJSONObject(0).getInt("id");
        send(RequestContainer.getAddCollectionRequest(token(), 101, self, -1, -1));
        boolean[] added = new boolean[1];
        new ApiClient(RuntimeEnvironment.getApplication()).addContactDate(self, LocalDate.now().plusDays(5).withYear(1990).toString(), null, "День рождения",
                new ApiClient.ApiCallback<AddContactDateResponse>() {
                    @Override public void response(AddContactDateResponse r) { added[0] = true; }
                    @Override public void error() { }
                });
        waitFor("date added", () -> added[0]);

        SelectPeopleActivity screen = openFromMenu(menu, R.id.advices);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        TitleProvider titles = (TitleProvider) pager.getAdapter();
        assertEquals("Советы Пол - Возраст Контакты", titles.getTitle(0) + " " + titles.getTitle(1) + " " + titles.getTitle(2));
        TextView total = screen.findViewById(R.id.btnCollectionCouncil);
        TextView days = screen.findViewById(R.id.btnNearestDate);
        waitFor("getdata", () -> "1".equals(total.getText().toString()));
        assertEquals("5", days.getText().toString());

        screen.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/"));

        screen.findViewById(R.id.btnMenuSet).performClick();
        assertEquals(MenuSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
