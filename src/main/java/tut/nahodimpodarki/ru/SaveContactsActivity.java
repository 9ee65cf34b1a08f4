/*
 * Shows a contact form that runs in one of three modes, chosen by the intent's "type" extra: "add"
 * clears shared search state, "save" fills the age/sex, whom and profession buttons from a JSON
 * Search_Param and extras, and "edit" fills every field from a JSON SearchParam and looks up the
 * stored whom and profession ids in the local database. Sex and age ids live in static fields
 * shared with dialogs, while other search choices are read back from a SearchOptionsActivity
 * object and its static fields. Saving either posts a new contact through HTTPConnector, whose
 * reply arrives in Response, or sends only the changed fields of an existing contact through
 * ApiClient. Successful paths finish with result code 0 (removed), 1 (updated) or 2 (added).
 */
package tut.nahodimpodarki.ru;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yandex.metrica.Counter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.adapters.ContactsAdapter;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.contacts.DelContactResponse;
import tut.nahodimpodarki.ru.api.contacts.Search_Param;
import tut.nahodimpodarki.ru.api.contacts.UpdateContactResponse;
import tut.nahodimpodarki.ru.data.Dates;
import tut.nahodimpodarki.ru.data.FillAge;
import tut.nahodimpodarki.ru.data.Professions;
import tut.nahodimpodarki.ru.data.SearchParam;
import tut.nahodimpodarki.ru.data.Thermaes;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.utils.MetricaEvents;
import tut.nahodimpodarki.ru.views.AgeSexDialog;
import tut.nahodimpodarki.ru.views.CollectionSelectDialog;
import tut.nahodimpodarki.ru.views.SelectDateDialog;

/**
 * The activity is its own click, focus and HTTP response listener, so one onClick switch and one
 * Response method serve every view and request registered with this.
 */
public class SaveContactsActivity extends Activity implements
        View.OnClickListener, View.OnFocusChangeListener, ResponseListener {

    private EditText etConName, etConFamName, etConTel, etConEmail,
            etConICQ, etConNotes, etConSkype, etConVK, etConFB, etConTwitter;

    private Button btnWhom, btnProf;
    /**
     * Static, and reassigned in each onCreate, so it refers to the button of the most recently
     * created instance and can be retitled through btnAgeSexTitle.
     */
    public static Button btnAgeSex;
    private Button btnCongratMale;
    private ImageButton btnAddDate, btnPhotoMenu;
    /**
     * Set only in "save" mode; its sex value decides whether the age/sex button shows extras text,
     * stays as is, or is hidden.
     */
    private Search_Param sp;
    private Button btnCalendar, btnColCount;
    private Button btnDeleteContacts, btnSaveContacts;
    /**
     * Null in "add" and "save" modes until saveContacts builds a new contact; in "edit" mode it
     * holds the loaded contact, which saveContacts overwrites field by field as it finds changes.
     */
    private SearchParam contact;
    private LinearLayout llDates;
    private ContactsAdapter adapter;
    private ListView lvDates;
    private SelectDateDialog DateDialog;
    private android.view.View divider;
    /**
     * -1 means no selection. Static, so the values outlive the activity; onCreate resets them in
     * "add" mode and loads them in the other two modes, and setSexAge writes them from outside.
     */
    public static int sexId = -1, ageId = -1;

    /**
     * Created with new rather than started, so it only serves as a holder: its getters and setters
     * carry the whom, profession, sex, age, like, geo and event choices that saveContacts reads
     * back.
     */
    private SearchOptionsActivity mSearchOptionsActivity;
    private AgeSexDialog asDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_save_contacts);

        mSearchOptionsActivity = new SearchOptionsActivity();
        asDialog = new AgeSexDialog( this );
        DateDialog = new SelectDateDialog(this);

        btnCalendar = (Button) findViewById(R.id.btnNearestDate);
        btnCalendar.setOnClickListener(this);
        // The +"" turns the int into a String; setText with a bare int would treat it as a string
        // resource id.
        btnCalendar.setText(Config.getConfig(this).getDays_of_next_event()+"");
        btnColCount = (Button) findViewById(R.id.btnCollectionCouncil);
        btnColCount.setOnClickListener(this);
        btnColCount.setText(Config.getConfig(this).getCount_in_collection()+"");
        btnCongratMale = (Button) findViewById(R.id.btnCongrtMale);
        btnCongratMale.setOnClickListener(this);
        btnAgeSex = (Button) findViewById(R.id.btnAgeSex);
        btnAgeSex.setOnClickListener(this);
        divider = findViewById(R.id.imageView1);

        btnPhotoMenu = (ImageButton) findViewById(R.id.btnPhotoGifts);
        btnPhotoMenu.setOnClickListener(this);
        btnPhotoMenu.setVisibility( View.GONE ); // hide

        btnWhom = (Button) findViewById(R.id.btnWhom);
        btnWhom.setOnClickListener(this);
        btnProf = (Button) findViewById(R.id.btnProf);
        btnProf.setOnClickListener(this);
        llDates = (LinearLayout) findViewById(R.id.llDates);

        etConName = (EditText) findViewById(R.id.etConName);
        etConName.setOnFocusChangeListener(this);
        etConFamName = (EditText) findViewById(R.id.etConFamName);
        etConFamName.setOnFocusChangeListener(this);
        etConEmail = (EditText) findViewById(R.id.etConEmail);
        etConEmail.setOnFocusChangeListener(this);
        etConFB = (EditText) findViewById(R.id.etConFB);
        etConFB.setOnFocusChangeListener(this);
        etConICQ = (EditText) findViewById(R.id.etConICQ);
        etConICQ.setOnFocusChangeListener(this);
        etConNotes = (EditText) findViewById(R.id.etConNotes);
        etConNotes.setOnFocusChangeListener(this);
        etConSkype = (EditText) findViewById(R.id.etConSkype);
        etConSkype.setOnFocusChangeListener(this);
        etConTel = (EditText) findViewById(R.id.etConTel);
        etConTel.setOnFocusChangeListener(this);
        etConTwitter = (EditText) findViewById(R.id.etConTwitter);
        etConTwitter.setOnFocusChangeListener(this);
        etConVK = (EditText) findViewById(R.id.etConVK);
        etConVK.setOnFocusChangeListener(this);

        // The delete button gets its listener only at the end of onCreate, and only when a contact
        // was loaded.
        btnDeleteContacts = (Button) findViewById(R.id.btnDeleteContacts);
        btnSaveContacts = (Button) findViewById(R.id.btnSaveContacts);
        btnSaveContacts.setOnClickListener(this);

        // Like the delete button, this one is wired only when contact is non-null.
        btnAddDate = (ImageButton) findViewById(R.id.btnAddDate);

        Intent intent = getIntent();
        // The "type" extra must be present: equals is called on it, so a missing extra throws a
        // NullPointerException. A type matching none of the three branches leaves the form empty.
        if (intent.getStringExtra("type").equals("add")) {
            SearchOptionsActivity.cleanSomeData();
            sexId = -1;
            ageId = -1;
        } else if (intent.getStringExtra("type").equals("save")) {

            // Sex and age from the JSON parameter become the shared selection ids before the
            // buttons are filled.
            sp = new Gson().fromJson(intent.getStringExtra("Search_Param"), Search_Param.class);
            sexId = sp.sex;
            ageId = sp.age;

            // A sex of 0 or more shows the extras' labels; -2 hides the age/sex button and its
            // divider; -1 leaves the default text.
            if (sp.sex >= 0) {
                btnAgeSex.setText(intent.getStringExtra("sex") + " " + intent.getStringExtra("age"));
                // When the "whom" extra equals this fixed string, the button shows a different
                // fixed text instead of the extra itself.
                if (intent.getStringExtra("whom").equals("\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405")) {
                    btnWhom.setText("\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405");
                } else {
                    btnWhom.setText(intent.getStringExtra("whom"));
                }

                btnProf.setText(intent.getStringExtra("profession"));

                if (SearchOptionsActivity.searchOptions != null) {
                    SearchOptionsActivity.searchOptions.getSex();
                }
            } else if (sp.sex == -2) {
                btnAgeSex.setVisibility( View.GONE );
                divider.setVisibility( View.GONE );
            }

        } else if (intent.getStringExtra("type").equals("edit")) {

            // With "invisible" set, save and delete are hidden, so this editor can only be left
            // without saving.
            boolean setBottomButtonsInvisible = intent.getBooleanExtra("invisible", false);

            if (setBottomButtonsInvisible) {
                btnSaveContacts.setVisibility(View.GONE);
                btnDeleteContacts.setVisibility(View.GONE);
            }

            String contactJson = intent.getStringExtra("contact");
            Log.d("Json", contactJson);

            contact = new Gson().fromJson(contactJson, SearchParam.class);

            // When only the combined name exists, it is split at the first space: "Ann Lee Smith"
            // gives first name "Ann" and family "Lee Smith". spaceIndex > 0 skips names with no
            // space or with a leading space.
            if (TextUtils.isEmpty(contact.getReal_name()) && TextUtils.isEmpty(contact.getFamily_name()) && !TextUtils.isEmpty(contact.getName())) {
                int spaceIndex = contact.getName().indexOf(" ");
                if (spaceIndex > 0) {
                    etConName.setText(contact.getName().substring(0, spaceIndex));
                    changeBackground(etConName);
                    etConFamName.setText(contact.getName().substring(spaceIndex + 1, contact.getName().length()));
                    changeBackground(etConFamName);
                }
            }

            // Stored first and family names, when present, overwrite anything the split above put
            // in.
            if (!TextUtils.isEmpty(contact.getReal_name())) {
                etConName.setText(contact.getReal_name());
                changeBackground(etConName);
            }
            if (!TextUtils.isEmpty(contact.getFamily_name())) {
                etConFamName.setText(contact.getFamily_name());
                changeBackground(etConFamName);
            }
            if (!TextUtils.isEmpty(contact.getTel())) {
                etConTel.setText(contact.getTel());
                changeBackground(etConTel);
            }

            // The button label comes from FillAge for the stored ids, and the same ids then become
            // the shared selection.
            FillAge mFillAge = new FillAge( this );
            btnAgeSex.setText(mFillAge.getSexAgeById(contact.getsSex(), contact.getsAge()));
            sexId = contact.getsSex();
            ageId = contact.getsAge();

            // Copying the ids into the holder lets saveContacts send unchanged values when the
            // user never reopens a picker; a missing whom or profession id is stored as 0.
            mSearchOptionsActivity.setIdSex( contact.getsSex() );
            SearchOptionsActivity.setIdAge( contact.getsAge() );
            mSearchOptionsActivity.setIdThermaes(contact.getsKomu() != null ? contact.getsKomu() : 0);
            mSearchOptionsActivity.setIdProfessions(contact.getsProfessiya() != null ? contact.getsProfessiya() : 0);

            // Exceptions in the database lookups are only logged, so the fields below are still
            // filled.
            try {
                if (contact.getsKomu() != null) {

                    Integer komuId = contact.getsKomu();

                    // Sex 0 selects the male list; any other value, including -1, selects the
                    // female list.
                    int sex = 0;
                    if (sexId == 0) {
                        sex = WhoThermaesActivity.MALE;
                    } else {
                        sex = WhoThermaesActivity.FEMALE;
                    }
                    List<Thermaes> komusList = DBConnector.getInstance(getApplicationContext()).getAllTermaes(sex);
                    // Each row carries three id/name pairs, checked in the order One, Two, Three;
                    // the first match in list order sets both the button and the holder's name,
                    // and the loop stops.
                    for (Thermaes komu : komusList) {
                        if (komu.getIdOne() == komuId) {
                            btnWhom.setText(komu.getNameOne());
                            mSearchOptionsActivity.setWhomThermaes(komu.getNameOne());
                            break;
                        } else if (komu.getIdTwo() == komuId) {
                            btnWhom.setText(komu.getNameTwo());
                            mSearchOptionsActivity.setWhomThermaes(komu.getNameTwo());
                            break;
                        } else if (komu.getIdThree() == komuId) {
                            btnWhom.setText(komu.getNameThree());
                            mSearchOptionsActivity.setWhomThermaes(komu.getNameThree());
                            break;
                        }
                    }
                }

                if (contact.getsProfessiya() != null) {
                    Integer professionId = contact.getsProfessiya();

                    // The same three-pair search as for whom, but over the full profession list,
                    // not split by sex.
                    List<Professions> professionsList = DBConnector.getInstance(getApplicationContext()).getAllProfessions();

                    for (Professions el : professionsList) {
                        if (el.getIdOne() == professionId) {
                            btnProf.setText(el.getNameOne());
                            mSearchOptionsActivity.setProfessionsThermaes(el.getNameOne());
                            break;
                        } else if (el.getIdTwo() == professionId) {
                            btnProf.setText(el.getNameTwo());
                            mSearchOptionsActivity.setProfessionsThermaes(el.getNameTwo());
                            break;
                        } else if (el.getIdThree() == professionId) {
                            btnProf.setText(el.getNameThree());
                            mSearchOptionsActivity.setProfessionsThermaes(el.getNameThree());
                            break;
                        }
                    }
                }
            }catch (Exception e){
                Log.d("SaveContactsActivity", e.getMessage());
            }

            // The remaining fields are filled, and highlighted, only when non-empty, so empty ones
            // keep the layout's default look.
            if (!TextUtils.isEmpty(contact.getEmail())) {
                etConEmail.setText(contact.getEmail());
                changeBackground(etConEmail);
            }
            if (!TextUtils.isEmpty(contact.getDescription())) {
                etConNotes.setText(contact.getDescription());
                changeBackground(etConNotes);
            }
            if (!TextUtils.isEmpty(contact.getIcq())) {
                etConICQ.setText(contact.getIcq());
                changeBackground(etConICQ);
            }
            if (!TextUtils.isEmpty(contact.getSkype())) {
                etConSkype.setText(contact.getSkype());
                changeBackground(etConSkype);
            }
            if (!TextUtils.isEmpty(contact.getVkontakte())) {
                etConVK.setText(contact.getVkontakte());
                changeBackground(etConVK);
            }
            if (!TextUtils.isEmpty(contact.getFacebook())) {
                etConFB.setText(contact.getFacebook());
                changeBackground(etConFB);
            }
            if (!TextUtils.isEmpty(contact.getTwitter())) {
                etConTwitter.setText(contact.getTwitter());
                changeBackground(etConTwitter);
            }

        }

        // Runs in every mode, after the fields are filled.
        getDates();

        // contact is only set in edit mode, so the delete and add-date buttons get listeners only
        // there.
        if (contact != null) {
            btnAddDate.setOnClickListener(this);
            btnDeleteContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the contact at click time; removeContact needs a numeric id.
                    removeContact(contact.getId());
                }
            });
        }

    }

    /**
     * Builds a ContactsAdapter over a new empty list, then inflates each row the adapter reports
     * and adds it straight into llDates with 2-pixel top and bottom margins, without using the
     * ListView.
     */
    private void getDates() {
        new ApiClient(this);

        List<Dates> dates = new ArrayList<Dates>();
        adapter = new ContactsAdapter(this, dates);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, not density-independent units.
        lp.setMargins(0, 2, 0, 2);
        View item;
        for (int i = 0; i < adapter.getCount(); i++) {
            item = adapter.getView(i, null, null);
            item.setLayoutParams(lp);
            llDates.addView(item);
        }
    }

    /**
     * Uses the same drawable as a focused field, which marks a field that holds text.
     */
    private void changeBackground(View view) {
        view.setBackgroundResource(R.drawable.et_light);
    }

    /**
     * Integer.parseInt throws NumberFormatException on an empty or non-numeric id. Only an "ok"
     * status finishes the activity, with code 0 and the removed id.
     */
    private void removeContact(final String contactId) {
        ApiClient api = new ApiClient(getApplicationContext());
        Integer id = Integer.parseInt(contactId);
        api.delContact(id, new ApiClient.ApiCallback<DelContactResponse>() {
            @Override
            public void response(DelContactResponse response) {
                if ("ok".equals(response.getStatus())) {
                    sendUpdateResult(contactId);
                }
            }

            // On error or a refusal the activity stays open and shows nothing.
            @Override
            public void error() {
            }
        });
    }

    /**
     * The request code is the id of the button that opened the picker, so the switch tells which
     * picker returned. The text is read back from the holder whatever resultCode is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case R.id.btnWhom:
                btnWhom.setText(mSearchOptionsActivity.getWhomThermaes());
                break;
            case R.id.btnProf:
                btnProf.setText(mSearchOptionsActivity.getProfessionsThermaes());
                break;
        }
    }

    /**
     * Dispatches every click registered with this; the delete button has its own listener set in
     * onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAgeSex:
                // The dialog opens preselected with the shared ids, -1 meaning nothing chosen.
                asDialog.setCurrentSelection( sexId , ageId );
                asDialog.show();
                break;
            case R.id.btnWhom:
                Intent who = new Intent(this, WhoThermaesActivity.class);
                // The picker receives the current sex id, which may be -1 when none is chosen.
                who.putExtra("idSex", sexId);
                startActivityForResult(who, R.id.btnWhom);
                break;
            case R.id.btnProf:
                Intent profTermaes = new Intent(this, ProfessionsActivity.class);
                profTermaes.putExtra("type", "SearchOptionsActivity");
                startActivityForResult(profTermaes,
                        R.id.btnProf);
                break;
            case R.id.btnAddDate:
                // This button is wired only when contact is non-null, so contact is set here; its
                // id must parse as an integer.
                DateDialog.setContactId(Integer.parseInt(contact.getId()));
                DateDialog.show();
                break;
            case R.id.btnSaveContacts:
                saveContacts();
                break;
            case R.id.btnCollectionCouncil:
                // The event is reported before the dialog opens; the chosen collection type goes
                // to the SelectPeopleActivity instance, not to this activity.
                Counter.sharedInstance().reportEvent( MetricaEvents.CollectionButtonEvent.name() );
                CollectionSelectDialog dialog = new CollectionSelectDialog( this );
                dialog.setCollectionTypeListener( SelectPeopleActivity.getInstance() );
                dialog.show();
                break;
        }
    }

    /**
     * Reads every field and the holder's choices, then either sends the differences of an existing
     * contact or checks the input and adds a new one.
     */
    public void saveContacts() {

        final String real_name = etConName.getText().toString();
        final String family = etConFamName.getText().toString();
        // The name is always joined with one space, so an empty family gives "Ann " and two empty
        // fields give " ".
        final String name = real_name + " " + family;
        final String otchestvo = "";
        String email = etConEmail.getText().toString();
        String tel = etConTel.getText().toString();
        String description = etConNotes.getText().toString();
        String facebook = etConFB.getText().toString();
        String vkontakte = etConVK.getText().toString();
        String twitter = etConTwitter.getText().toString();
        String skype = etConSkype.getText().toString();
        String ICQ = etConICQ.getText().toString();
        int prof = mSearchOptionsActivity.getIdProfessions();
        // Single choices are wrapped in one-element arrays because both request formats take lists
        // of ids.
        int[] professiya = new int[]{prof};

        int whom = mSearchOptionsActivity.getIdThermaes();
        int[] komu = new int[]{whom};
        int chto_nravitsya[] = mSearchOptionsActivity.getIdLike();

        // A null like list becomes an empty array so that the add request always gets an array.
        chto_nravitsya = checkedArray(chto_nravitsya);

        // These choices come from static fields of SearchOptionsActivity, so they hold whatever
        // was last set there by any instance.
        Integer activ = SearchOptionsActivity.IdActivity;

        Integer blis = SearchOptionsActivity.IdBlis;

        Integer romantika = SearchOptionsActivity.IdRomance;

        Integer status = SearchOptionsActivity.IdStatus;

        // Age and sex are taken from the holder, not from the static sexId and ageId.
        int age = mSearchOptionsActivity.getIdAge();
        int sex = mSearchOptionsActivity.getIdSex();
        Log.d( MainActivity.TAG, "Age = " + age + "  Sex = " + sex );

        int price_min = SearchOptionsActivity.minPriceValue;
        int price_max = SearchOptionsActivity.maxPriceValue;
        int geo = mSearchOptionsActivity.getGeo();
        String image = "";
        int event = mSearchOptionsActivity.getIdEvents();
        int[] sobitiya = new int[]{event};

        // contact is non-null when editing, or while an add in this activity waits for its reply,
        // which fills in the empty id; a second tap then sends nothing.
        if (contact != null && "".equals(contact.getId())) {
            return;
        }
        if (contact != null) {
            // The loaded values, put back when the update fails so that a later save sends the
            // changes again.
            final String loaded = new Gson().toJson(contact);

            // obj holds changed top-level fields, searchParam holds sex and age, and terms sits
            // inside searchParam for profession and whom.
            JsonObject obj = new JsonObject();
            JsonObject searchParam = new JsonObject();
            JsonObject terms = new JsonObject();

            boolean callUpdateService = false;

            // Each comparison calls equals on the loaded value, so every loaded text field must be
            // non-null here. A change is written into contact at once, so the updated contact can
            // be returned after success.
            if (!contact.getReal_name().equals(real_name)) {
                contact.setReal_name(real_name);
                obj.addProperty("real_name", real_name);
                callUpdateService = true;
            }

            if (!contact.getFamily_name().equals(family)) {
                contact.setFamily_name(family);
                obj.addProperty("family", family);
                callUpdateService = true;
            }

            // Compares against the joined form: a loaded "Ann Lee Smith" that was split into "Ann"
            // and "Lee Smith" joins back to the same text and is not resent.
            if (!contact.getName().equals(name)) {
                contact.setName(name);
                obj.addProperty("name", name);
                callUpdateService = true;
            }


            // Sex and age are always sent together, even when only one changed.
            if (contact.getsSex() != sex || contact.getsAge() != age) {

                contact.setsSex(sex);
                contact.setsAge(age);

                searchParam.addProperty("sex", sex);
                searchParam.addProperty("age", age);

                callUpdateService = true;
            }

            // && binds tighter than ||: the id counts as changed when the stored id differs, or
            // when none is stored and a positive id is chosen. A stored null with 0 chosen is not
            // sent.
            if (contact.getsProfessiya() != null && contact.getsProfessiya() != professiya[0] || (contact.getsProfessiya() == null && professiya[0] > 0)) {
                contact.setsProfessiya(professiya[0]);
                terms.addProperty("professiya", professiya[0]);
                // Adding "terms" again replaces the same object under the same key, so one terms
                // object can carry both profession and whom.
                searchParam.add("terms", terms);
                callUpdateService = true;
            }

            if (contact.getsKomu() != null && contact.getsKomu() != komu[0] || (contact.getsKomu() == null && komu[0] > 0)) {
                contact.setsKomu(komu[0]);
                terms.addProperty("komu", komu[0]);
                searchParam.add("terms", terms);
                callUpdateService = true;
            }

            // search_param is always present, as an empty object when neither sex, age nor terms
            // changed.
            obj.add("search_param", searchParam);

            if (!contact.getTel().equals(tel)) {
                contact.setTel(tel);
                obj.addProperty("tel", tel);
                callUpdateService = true;
            }

            if (!contact.getEmail().equals(email)) {
                contact.setEmail(email);
                obj.addProperty("email", email);
                callUpdateService = true;
            }

            if (!contact.getDescription().equals(description)) {
                contact.setDescription(description);
                obj.addProperty("description", description);
                callUpdateService = true;
            }

            if (!contact.getIcq().equals(ICQ)) {
                contact.setIcq(ICQ);
                // The key is sent as "ICQ" in capitals, unlike the other lower-case keys.
                obj.addProperty("ICQ", ICQ);
                callUpdateService = true;
            }

            if (!contact.getSkype().equals(skype)) {
                contact.setSkype(skype);
                obj.addProperty("skype", skype);
                callUpdateService = true;
            }

            if (!contact.getVkontakte().equals(vkontakte)) {
                contact.setVkontakte(vkontakte);
                obj.addProperty("vkontakte", vkontakte);
                callUpdateService = true;
            }

            if (!contact.getFacebook().equals(facebook)) {
                contact.setFacebook(facebook);
                obj.addProperty("facebook", facebook);
                callUpdateService = true;
            }

            if (!contact.getTwitter().equals(twitter)) {
                contact.setTwitter(twitter);
                obj.addProperty("twitter", twitter);
                callUpdateService = true;
            }

            // When nothing differs, no request is sent and the activity finishes at once with code
            // 1.
            if (callUpdateService) {
                callUpdateContact(contact.getId(), obj, loaded);
            } else {
                sendUpdateResult();
            }
        } else {
            // A new contact needs a first or family name; an age of 0 reopens the age/sex dialog
            // instead of sending.
            if (family.equals("") && real_name.equals("")) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.input_name_or_family), Toast.LENGTH_SHORT);
                toast.show();
            } else if (age == 0) {
                asDialog.setCurrentSelection( sexId , ageId );
                asDialog.show();
            } else {
                // The empty id marks a pending add: the guard before the update path returns early
                // while it stays empty, and Response fills it in from the reply.
                contact = new SearchParam("", name, family, tel, email, -1, -1, real_name, otchestvo, -1, prof, description, facebook, vkontakte, twitter, skype, ICQ, age, image, sex, age, price_min, price_max, null, null, new int[]{}, new int[]{}, new int[]{}, new int[]{}, new int[]{}, new int[]{}, null);
                RequestContainer rc = RequestContainer.getAddContactsRequest(
                        komu, professiya,
                        sobitiya, new int[]{}, new int[]{}, new int[]{},
                        chto_nravitsya, activ, blis, romantika, status,
                        age, sex, price_min, price_max, geo, image,
                        name, real_name, family, otchestvo, email,
                        tel, description, facebook, vkontakte, twitter,
                        skype, ICQ, Config.getConfig(this).getToken()
                );
                // The reply comes back through Response in this activity.
                rc.setResponseListener(this);
                HTTPConnector.getInstance().SendRequest(rc);
            }
        }
    }

    /**
     * A status other than "ok" goes through the same error path as a failed call, putting back the
     * values saved before the changes were applied.
     */
    private void callUpdateContact(String contactId, JsonObject data, final String loaded) {
        ApiClient api = new ApiClient(getApplicationContext());
        api.updateContact(contactId, data, new ApiClient.ApiCallback<UpdateContactResponse>() {
            @Override
            public void response(UpdateContactResponse response) {
                if ("ok".equals(response.getStatus())) {
                    sendUpdateResult();
                } else {
                    error();
                }
            }

            // The server stored nothing: the editor stays open with the loaded values.
            @Override
            public void error() {
                contact = new Gson().fromJson(loaded, SearchParam.class);
            }
        });
    }

    /**
     * Result code 0 carries the removed contact's id under "removeContactId".
     */
    private void sendUpdateResult(String contactId) {
        Intent intent = new Intent();
        intent.putExtra("removeContactId", contactId);
        setResult(0, intent);
        finish();
    }

    /**
     * Result code 1 carries the whole contact, as JSON, under "updateContactId".
     */
    private void sendUpdateResult() {
        Intent intent = new Intent();
        intent.putExtra("updateContactId", new Gson().toJson(contact));
        setResult(1, intent);
        finish();
    }

    /**
     * Result code 2 carries the whole new contact, with its server id, under "addContactId".
     */
    private void sendAddResult() {
        Intent intent = new Intent();
        intent.putExtra("addContactId", new Gson().toJson(contact));
        setResult(2, intent);
        finish();
    }

    /**
     * Returns the same array, or a new empty one when it was null.
     */
    private int[] checkedArray(int[] array) {
        if (array == null)
            array = new int[]{};
        return array;
    }

    /**
     * Each of the ten text fields turns light while focused; on losing focus onEmptyChange makes
     * it dark if it is empty and light otherwise.
     */
    @SuppressLint("NewApi")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etConName:
            case R.id.etConFamName:
            case R.id.etConTel:
            case R.id.etConEmail:
            case R.id.etConICQ:
            case R.id.etConNotes:
            case R.id.etConSkype:
            case R.id.etConVK:
            case R.id.etConFB:
            case R.id.etConTwitter:
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.et_light);
                } else {
                    onEmptyChange(v);
                }
                break;
        }
    }

    /**
     * Casts to EditText, so only text fields may be passed. Returns whether the field is empty;
     * onFocusChange ignores the return value.
     */
    @SuppressLint("NewApi")
    public boolean onEmptyChange(View v) {
        EditText et = (EditText) v;
        boolean empty;
        if (et.getText().toString().equals("")) {
            v.setBackgroundResource(R.drawable.et_dark);
            empty = true;
        } else {
            v.setBackgroundResource(R.drawable.et_light);
            empty = false;
        }
        return empty;
    }

    /**
     * Only calls super; no state is restored on return.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void Response(RequestContainer rc) {

        // Only add-contact replies are handled. A status other than "ok", malformed JSON or no
        // reply at all (null on a failed request) leaves the activity open.
        if (rc.getType() == RequestContainer.RequestType.addContacts) {
            String response = rc.getResponse();
            try {
                JSONObject obj = new JSONObject(response);
                Log.i(MainActivity.TAG, "addContacts: " + obj.toString(4));
                if (obj.getString("status").equals("ok")) {

                    // The server id replaces the empty one, and the collection count starts at 0
                    // before the contact is returned as JSON.
                    contact.setId(obj.getString("id"));
                    contact.setCountCollection(0);

                    sendAddResult();
                } else {
                    // Nothing was added, so the next save adds again.
                    contact = null;
                }
            } catch (JSONException | NullPointerException e) {
                contact = null;
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes to the static button; the null check covers calls made before any onCreate has
     * assigned it.
     */
    public void btnAgeSexTitle( String title ){
        if( btnAgeSex != null ) btnAgeSex.setText( title );
    }

    /**
     * Sets only the shared static ids; the button label and the holder's ids are left unchanged.
     */
    public void setSexAge( int idSex , int idAge ){
        sexId = idSex;
        ageId = idAge;
    }

}
