/*
 * Drives the contact editor through the contacts tab and checks both the screens and what the
 * server stores. openContactsTab sets hub, which every list and row helper reads, so it runs
 * first. openEditor records in started the intent it opened, and returnToHub replays the finished
 * editor's result to hub for that same intent, so each opened editor must be returned before the
 * next one overwrites started. addOnServer, update and listed talk to the server directly: they
 * set up contacts before the tab loads and read back what a save changed.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.collections.AddInCollectionResponse;
import tut.nahodimpodarki.ru.api.contacts.AddContactDateResponse;
import tut.nahodimpodarki.ru.api.contacts.UpdateContactResponse;
import tut.nahodimpodarki.ru.data.FillAge;
import tut.nahodimpodarki.ru.data.Professions;
import tut.nahodimpodarki.ru.data.SearchParam;
import tut.nahodimpodarki.ru.data.Thermaes;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.views.CollectionSelectDialog;
import tut.nahodimpodarki.ru.views.SelectDateDialog;

/** The contact editor (SaveContactsActivity) as the contacts tab opens it, against the stand-in. */
public class ContactEditorTest extends AppTestBase {

    private SelectPeopleActivity hub;
    /** The intent the tab started the editor with, to hand the editor's result back. */
    private Intent started;

    /** Main menu → gifts_for_friends → the hub on the contacts tab, its list loaded. */
    private void openContactsTab(Intent menuIntent) {
        hub = openPeople(menuIntent, R.id.gifts_for_friends);
        // The list loads from a reply on another thread. Waiting for a filled adapter keeps row
        // counts and lookups from running on an empty list.
        waitFor("contact list", () -> list().getAdapter() != null && list().getAdapter().getCount() > 0);
    }

    private ListView list() {
        return hub.findViewById(R.id.list_friends);
    }

    /**
     * Ids are kept as strings on SearchParam, so the number is compared in its string form; the
     * method returns null once the contact is gone.
     */
    private SearchParam row(int id) {
        ListAdapter a = list().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((SearchParam) a.getItem(i)).getId().equals(String.valueOf(id))) return (SearchParam) a.getItem(i);
        }
        return null;
    }

    /** A tap on the row's photo: getcontact, then the editor in edit mode. */
    private SaveContactsActivity openEditor(int id) {
        ListAdapter a = list().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Matches items by identity against the object that row(id) returns, and taps only
            // that row's photo.
            if (a.getItem(i) == row(id)) a.getView(i, null, list()).findViewById(R.id.ivPhoto).performClick();
        }
        started = waitForStarted(SaveContactsActivity.class);
        assertEquals("edit", started.getStringExtra("type"));
        return open(SaveContactsActivity.class, started);
    }

    /** Hands the editor's result back to the hub, as Android does once it has finished. */
    private void returnToHub(SaveContactsActivity editor) {
        // The editor finishes only after its reply is handled, so the wait comes first. The
        // recorded code and intent then reach the hub as they would from a finished activity.
        waitFor("editor finished", editor::isFinishing);
        shadowOf(hub).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the first button of the first row of a picker's list, and returns its text. */
    private static String pickFirst(Activity picker, int listId) {
        ListView lv = picker.findViewById(listId);
        // Each picker row holds buttons, and btnOne of row 0 is the first choice. Its text is read
        // after the click so the caller can compare it.
        Button first = lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnOne);
        first.performClick();
        return first.getText().toString();
    }

    /** Stores a contact on the stand-in through the app's addcontact request; returns its id. */
    private static int addOnServer(String realName, String family, int sex, int age, int komu, int profession) throws JSONException {
        // Single-element arrays give the contact one whom id and one profession id; the reply's id
        // is the new contact's.
        return send(RequestContainer.getAddContactsRequest(new int[]{komu}, new int[]{profession}, new int[]{0},
                new int[]{}, new int[]{}, new int[]{}, new int[]{}, null, null, null, null, age, sex, 100, 3000, 0, "",
                "", realName, family, "", "", "", "", "", "", "", "", "", token())).getInt("id");
    }

    /** Changes a contact on the stand-in through the app's updatecontact request. */
    private static void update(int id, String json) {
        // The JSON text becomes a Gson object for updateContact, and api waits for its callback
        // before returning.
        ContactEditorTest.<UpdateContactResponse>api(cb -> new ApiClient(RuntimeEnvironment.getApplication())
                .updateContact(String.valueOf(id), JsonParser.parseString(json).getAsJsonObject(), cb));
    }

    /** The contact as the stand-in lists it (export_telbook's contactlist), or null. */
    private static JSONObject listed(int id) throws JSONException {
        // A null list uploads nothing and just reads back the server's contacts; the search is
        // linear over that reply.
        JSONArray items = send(RequestContainer.setContactData(null, token())).getJSONObject("contactlist").getJSONArray("item");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void addContact() {
        openContactsTab(signIn());
        // Taken before the add, to check that the list grows by exactly one.
        int rows = list().getAdapter().getCount();
        hub.findViewById(R.id.btnAddFriend).performClick();
        started = waitForStarted(SaveContactsActivity.class);
        assertEquals("add", started.getStringExtra("type"));
        SaveContactsActivity editor = open(SaveContactsActivity.class, started);
        // A new contact has no id yet, so the add-date button is left without a listener.
        assertFalse("no date before the contact exists", editor.findViewById(R.id.btnAddDate).hasOnClickListeners());

        editor.findViewById(R.id.btnSaveContacts).performClick();
        // With both name fields empty, the save only shows this toast.
        assertEquals(editor.getString(R.string.input_name_or_family), ShadowToast.getTextOfLatestToast());

        type(editor, R.id.etConName, "Ivan");
        type(editor, R.id.etConFamName, "Petrov");
        type(editor, R.id.etConTel, "+7 900 000 00 00");
        editor.findViewById(R.id.btnSaveContacts).performClick();
        // Names alone are not enough: the save first asks for sex and age in a dialog.
        Dialog ageSex = ShadowDialog.getLatestDialog();
        assertTrue("asks for an age", ageSex.isShowing());
        ageSex.findViewById(R.id.btnMale).performClick();
        ageSex.findViewById(R.id.btnAge26).performClick();
        ageSex.findViewById(R.id.btnAccept).performClick();

        editor.findViewById(R.id.btnWhom).performClick();
        // The pickers start for a result, yet the button text updates even on a cancelled result
        // with no data. So the choice reaches the editor outside the result intent.
        Intent who = shadowOf(editor).getNextStartedActivityForResult().intent;
        String whom = pickFirst(open(WhoThermaesActivity.class, who), R.id.lvMale);
        shadowOf(editor).receiveResult(who, Activity.RESULT_CANCELED, null);
        assertEquals(whom, text(editor, R.id.btnWhom));

        editor.findViewById(R.id.btnProf).performClick();
        Intent prof = shadowOf(editor).getNextStartedActivityForResult().intent;
        String profession = pickFirst(open(ProfessionsActivity.class, prof), R.id.lvProfessions);
        shadowOf(editor).receiveResult(prof, Activity.RESULT_CANCELED, null);
        assertEquals(profession, text(editor, R.id.btnProf));

        // A failed request hands the editor a null reply: it stays open.
        RequestContainer failed = new RequestContainer();
        failed.requestType = RequestContainer.RequestType.addContacts;
        failed.setResponseListener(editor);
        failed.setResponse(null);
        assertFalse(editor.isFinishing());
        // A refused add (the session has expired) leaves it open too, and the next save adds again.
        Config config = Config.getConfig(editor);
        String session = config.getToken();
        config.setToken("expired");
        editor.findViewById(R.id.btnSaveContacts).performClick();
        // Draining waits until the refused reply is handled, before the check that the editor is
        // still open.
        drainRequests();
        assertFalse(editor.isFinishing());
        config.setToken(session);

        editor.findViewById(R.id.btnSaveContacts).performClick();
        returnToHub(editor);
        assertEquals(rows + 1, list().getAdapter().getCount());
        // After an add, the hub goes on to the search screen. It passes the contact's full name in
        // the sex extra, along with the chosen whom and profession ids.
        Intent search = waitForStarted(SearchOptionsActivity.class);
        assertEquals("Ivan Petrov", search.getStringExtra("sex"));
        assertTrue(search.getIntExtra("komu", 0) > 0);
        assertTrue(search.getIntExtra("professiya", 0) > 0);
    }

    @Test
    public void viewAndEditContact() throws JSONException {
        // signIn runs the first start, which fills the database with the whom and profession lists
        // read next.
        Intent menu = signIn();
        DBConnector db = DBConnector.getInstance(RuntimeEnvironment.getApplication());
        Thermaes komu = db.getAllTermaes(WhoThermaesActivity.MALE).get(0);
        Professions profession = db.getAllProfessions().get(0);
        int id = addOnServer("Oleg", "Sidorov", 0, 2286, komu.getIdOne(), profession.getIdOne());
        // The tab opens after the server add, so its loaded list includes Oleg.
        openContactsTab(menu);
        // Boris, added here with no whom or profession.
        hub.findViewById(R.id.btnAddFriend).performClick();
        started = waitForStarted(SaveContactsActivity.class);
        SaveContactsActivity editor = open(SaveContactsActivity.class, started);
        type(editor, R.id.etConName, "Boris");
        type(editor, R.id.etConFamName, "Ivanov");
        editor.findViewById(R.id.btnSaveContacts).performClick();
        Dialog ageSex = ShadowDialog.getLatestDialog();
        ageSex.findViewById(R.id.btnMale).performClick();
        ageSex.findViewById(R.id.btnAge26).performClick();
        ageSex.findViewById(R.id.btnAccept).performClick();
        editor.findViewById(R.id.btnSaveContacts).performClick();
        returnToHub(editor);
        // Consumes the search screen that the add starts, as in addContact.
        waitForStarted(SearchOptionsActivity.class);
        // Boris's id comes from the result intent, whose addContactId extra holds the contact as
        // SearchParam JSON.
        String boris = new Gson().fromJson(shadowOf(editor).getResultIntent().getStringExtra("addContactId"), SearchParam.class).getId();

        editor = openEditor(id);
        assertEquals("Oleg", text(editor, R.id.etConName));
        assertEquals("Sidorov", text(editor, R.id.etConFamName));
        assertEquals(new FillAge(editor).getSexAgeById(0, 2286), text(editor, R.id.btnAgeSex));
        assertEquals(komu.getNameOne(), text(editor, R.id.btnWhom));
        assertEquals(profession.getNameOne(), text(editor, R.id.btnProf));
        editor.findViewById(R.id.btnSaveContacts).performClick();
        // An unchanged save sends nothing, so the editor finishes at once with the UPDATE code.
        assertTrue("nothing changed: returns at once", editor.isFinishing());
        assertEquals(ContactsFragment.UPDATE, shadowOf(editor).getResultCode());
        // Boris, opened next, does not take Oleg's whom or profession.
        editor = openEditor(Integer.parseInt(boris));
        // Boris's save also finishes at once. This shows his empty whom and profession were not
        // filled in from Oleg's, opened just before.
        editor.findViewById(R.id.btnSaveContacts).performClick();
        assertTrue("nothing changed: returns at once", editor.isFinishing());

        editor = openEditor(id);
        type(editor, R.id.etConName, "Olga");
        // A refused update (the session has expired) keeps the editor open; the next save sends the change again.
        Config config = Config.getConfig(editor);
        String session = config.getToken();
        config.setToken("expired");
        // The editor marks a refused reply either by finishing or by swapping its contact object.
        // The wait watches for either one, and the assert then checks it stayed open.
        Object edited = ReflectionHelpers.getField(editor, "contact");
        // A fixed copy is needed because editor is reassigned, while the lambda below needs an
        // effectively final variable.
        SaveContactsActivity refused = editor;
        refused.findViewById(R.id.btnSaveContacts).performClick();
        waitFor("the refusal", () -> refused.isFinishing() || ReflectionHelpers.getField(refused, "contact") != edited);
        assertFalse(editor.isFinishing());
        config.setToken(session);
        editor.findViewById(R.id.btnSaveContacts).performClick();
        returnToHub(editor);
        // The hub's row shows the joined name, while the server holds only the changed first name.
        assertEquals("Olga Sidorov", row(id).getName());
        assertEquals("Olga", listed(id).getString("real_name"));
    }

    /** A contact with only a combined name opens split at the first space; a save sends only the changed keys. */
    @Test
    public void editorSplitsTheNameAndSendsOnlyChangedKeys() throws JSONException {
        Intent menu = signIn();
        // Created with empty names and then given only a combined name, so the editor has to split
        // it.
        int id = addOnServer("", "", 1, 2285, 0, 0);
        update(id, "{\"name\":\"Anna Petrova\",\"email\":\"old@example.com\"}");
        openContactsTab(menu);

        SaveContactsActivity editor = openEditor(id);
        assertEquals("Anna", text(editor, R.id.etConName));
        assertEquals("Petrova", text(editor, R.id.etConFamName));
        // The email changes on the server after the editor has loaded. Since only the changed
        // phone is sent, the final assert finds the newer email kept.
        update(id, "{\"email\":\"new@example.com\"}");
        type(editor, R.id.etConTel, "123");
        editor.findViewById(R.id.btnSaveContacts).performClick();
        returnToHub(editor);
        JSONObject stored = listed(id);
        assertEquals("123", stored.getString("tel"));
        assertEquals("Anna", stored.getString("real_name"));
        assertEquals("new@example.com", stored.getString("email"));
    }

    @Test
    public void deleteContact() throws JSONException {
        Intent menu = signIn();
        int id = addOnServer("Boris", "Ivanov", 0, 2287, 0, 0);
        // Puts the contact into two collections, so the hub's total reads 2 before the delete and
        // 0 after it.
        for (int nid : new int[]{101, 102}) {
            ContactEditorTest.<AddInCollectionResponse>api(cb -> new ApiClient(RuntimeEnvironment.getApplication()).addToCollection(nid, id, -1, -1, cb));
        }
        openContactsTab(menu);
        waitFor("collection total", () -> Integer.valueOf(2).equals(SelectPeopleActivity.getFullCollection()));
        int rows = list().getAdapter().getCount();

        SaveContactsActivity editor = openEditor(id);
        editor.findViewById(R.id.btnDeleteContacts).performClick();
        returnToHub(editor);
        assertEquals(rows - 1, list().getAdapter().getCount());
        assertNull(row(id));
        assertEquals("0", text(hub, R.id.btnCollectionCouncil));
        assertNull(listed(id));
    }

    @Test
    public void addDate() throws JSONException {
        Intent menu = signIn();
        int id = addOnServer("Vera", "Orlova", 1, 2286, 0, 0);
        openContactsTab(menu);

        SaveContactsActivity editor = openEditor(id);
        editor.findViewById(R.id.btnAddDate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectDateDialog && dialog.isShowing());
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(1990, 4, 17);
        ((EditText) dialog.findViewById(R.id.etDiscriptionEvent)).setText("Birthday");
        dialog.findViewById(R.id.btnAccept).performClick();
        // The dialog closes after handling the accept; only then is the server's list read.
        waitFor("date dialog closed", () -> !dialog.isShowing());
        // DatePicker months count from 0, so the 4 set above reads back as month 05.
        JSONObject date = listed(id).getJSONArray("dates").getJSONObject(0);
        assertEquals("1990-05-17", date.getString("date"));
        assertEquals("Birthday", date.getString("description"));
    }

    /** Each listed contact keeps the dates that the server lists for it, and only those. */
    @Test
    public void listedContactsKeepTheirOwnDates() throws JSONException {
        Intent menu = signIn();
        int vera = addOnServer("Vera", "Orlova", 1, 2286, 0, 0);
        int oleg = addOnServer("Oleg", "Orlov", 0, 2286, 0, 0);
        ContactEditorTest.<AddContactDateResponse>api(cb -> new ApiClient(RuntimeEnvironment.getApplication()).addContactDate(vera, "1990-05-17", null, "Birthday", cb));
        openContactsTab(menu);
        // Only Vera got a date, so Oleg's empty list shows that dates are not shared between rows.
        assertEquals(1, row(vera).getDates().size());
        assertEquals("1990-05-17", row(vera).getDates().get(0).getdDate());
        assertEquals("Birthday", row(vera).getDates().get(0).getdDescription());
        assertEquals(0, row(oleg).getDates().size());
    }

    /** The header shows the collection count and the days to the next event that the start's getdata brought, as the contacts tab kept them. */
    @Test
    public void editorHeader() throws JSONException {
        signIn();
        // An empty upload returns the list whose first item is taken as the user's own contact.
        int self = send(RequestContainer.setContactData(new java.util.ArrayList<>(), token())).getJSONObject("contactlist").getJSONArray("item").getJSONObject(0).getInt("id");
        send(RequestContainer.getAddCollectionRequest(token(), 101, -1, 1, 2284));
        // The date is today plus five days, moved to 1992. The header's 5 shows it counts the days
        // to the date's next yearly return, not to the stored year.
        String birthday = java.time.LocalDate.now().plusDays(5).withYear(1992).toString();
        ContactEditorTest.<AddContactDateResponse>api(cb -> new ApiClient(RuntimeEnvironment.getApplication()).addContactDate(self, birthday, null, "День рождения", cb));
        // A new start through autoLogin is needed, because the header shows what a start brought,
        // and signIn's start came before this collection and date were added.
        openContactsTab(autoLogin());
        hub.findViewById(R.id.btnAddFriend).performClick();
        SaveContactsActivity editor = open(SaveContactsActivity.class, waitForStarted(SaveContactsActivity.class));
        assertEquals("1", text(editor, R.id.btnCollectionCouncil));
        assertEquals("5", text(editor, R.id.btnNearestDate));
        // Tapping the collection count opens the collection chooser dialog.
        editor.findViewById(R.id.btnCollectionCouncil).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof CollectionSelectDialog && chooser.isShowing());
    }
}
