/*
 * A gift-search options screen. onCreate reads either a person ("SelectPeople") or a saved friend
 * ("ListFriends") from the launching Intent, fills the sliders, price fields and
 * whom/profession/occasion buttons, and builds up to five tag tables from DBConnector cursors
 * chosen by idSex and idAge. Tapping a tag goes through removeThermaes, which toggles its id in
 * one of five interim lists and its label in a parallel list, while mSelectShowThermes feeds the
 * summary line. Find merges the interim lists into IdLike and sends a search through
 * HTTPConnector; Response then opens GiftListActivity. Save puts the same values in a Search_Param
 * and either updates the contact through ApiClient or passes the JSON to SaveContactsActivity.
 * Most selection state is static, so other classes can read it through the static getters and
 * cleanSomeData can reset it.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yandex.metrica.Counter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.contacts.GetContactResponse;
import tut.nahodimpodarki.ru.api.contacts.Search_Param;
import tut.nahodimpodarki.ru.api.contacts.Terms;
import tut.nahodimpodarki.ru.api.contacts.UpdateContactResponse;
import tut.nahodimpodarki.ru.data.ErrorsCode;
import tut.nahodimpodarki.ru.data.Professions;
import tut.nahodimpodarki.ru.api.search.SearchOptions;
import tut.nahodimpodarki.ru.data.SearchParam;
import tut.nahodimpodarki.ru.data.Thermaes;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.utils.MetricaEvents;
import tut.nahodimpodarki.ru.views.CollectionSelectDialog;

/**
 * The activity is its own listener for clicks, seek-bar releases, touches and HTTP replies.
 * onClick, onStopTrackingTouch and onTouch dispatch on the view id, and Response dispatches on the
 * request type.
 */
public class SearchOptionsActivity extends Activity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ResponseListener,
        View.OnTouchListener {

    /**
     * Set to this in onCreate, and used as the context for intents, toasts and the connectivity
     * lookup.
     */
    private Context mContext;
    /**
     * Slider positions are copied into the static IdBlis, IdActivity, IdStatus and IdRomance only
     * when a drag ends or a reset runs. Calling setProgress from code does not update them.
     */
    private SeekBar sbProximity, sbActivity, sbStatus, sbRomance;
    /**
     * Each table is emptied and refilled by its createTable method. Every row holds three TextView
     * cells, one tag per cell.
     */
    private TableLayout tblLike, tblHobbies, tblFashionOrGames, tblForCause,
            tblSport;
    /**
     * Section headings. Touching one clears that section, and their colour shows whether anything
     * in the section is selected.
     */
    private TextView tvTitle, tvLike, tvHobbies, tvFashionOrGames, tvForCouse,
            tvSport, tvWhom, tvProfession, tvHolidays, tvShowSelectThearmes;
    /**
     * btnPriceInterval is reassigned for each of the four price buttons in onCreate, so after
     * onCreate it refers to the max-plus button. The other three keep their listeners through the
     * view itself.
     */
    private ImageButton btnFindGifts, btnResetLike, btnResetHobbies,
            btnResetFashionOrGames, btnResetForCause, btnResetSport,
            btnMenuSettings, btnPriceInterval;
    private EditText etMinPrice, etMaxPrice;
    /**
     * Static so that the static setCountIntCollection can write the count into it. It is assigned
     * in onCreate, so that method needs onCreate to have run first.
     */
    private static Button btnCollectionCouncil;
    /**
     * Merged ids of every selected tag, rebuilt on Save and on Find. When nothing is selected it
     * holds the single value 0, which getListFromArray then drops.
     */
    public static int[] IdLike;
    /**
     * Holds at most one profession id. The value 0 means none, because getListFromArray keeps only
     * positive ids.
     */
    private static int[] idProfession;
    /**
     * Age label taken from the intent. When it is null, the whom/profession/occasion block is
     * hidden and createTableLike stops skipping items that have children.
     */
    String age;
    /**
     * Message shown in lDialog while the search request is in flight.
     */
    final private String SEARCH_GIFTS = "Поиск подарков...";
    /**
     * Label of the chosen "whom" term. It starts as the default button caption, and
     * onActivityResult compares it with that caption to decide whether tvWhom shows anything.
     */
    private static String whomThermaes;
    /**
     * Copy of the title text taken once the title is set in onCreate, exposed through getWhomWG.
     */
    private static String whomWG;
    private static String professionThermaes;
    /**
     * Labels shown in the summary line tvShowSelectThearmes. Each stored label has no leading "-",
     * and the order is the order in which tags were tapped.
     */
    private ArrayList<String> mSelectShowThermes;
    /**
     * Ids to mark as selected when the tables are built. In the "ListFriends" case it is replaced
     * by the intent's list. Each matching id is removed once its tag has been clicked, so it is
     * applied only once.
     */
    private ArrayList<Integer> selectedTerms = new ArrayList<Integer>();
    /**
     * Set when idSex is 2. removeThermaes then allows at most one selected tag per list, and
     * setOnTouchLike limits summary updates.
     */
    private boolean onlyOneTermSelectionFlag = false;
    private static String eventsThermaes;
    /**
     * Selected tag ids per section. Each list stays index-aligned with its String list below,
     * because removeThermaes adds and removes at the same index in both.
     */
    private ArrayList<Integer> interim, interimLike, interimHobbies,
            interimFashionOrGames, interimForCouse, interimSport;
    /**
     * A value of -1 means there is no saved contact. Save then opens SaveContactsActivity instead
     * of updating, and touching the title fetches the contact only while this is positive.
     */
    private static int idContacts = -1;
    /**
     * Supplied by the intent; -1 when missing. createTable chooses tables from these values, where
     * idSex 1 and 0 pick the paired tables and 2 uses idAge.
     */
    private static int idSex, idAge;
    /**
     * Region value passed straight into the search request. It defaults to 3091 when the intent
     * has no "geo" extra.
     */
    private static int geo;
    public static SearchOptions searchOptions;
    private ProgressDialog dialog;
    /**
     * Only stored and returned through setIam and getIam.
     */
    private static Integer iam;
    /**
     * Display labels of the selected tags, parallel to the interim id lists. clearSelectThermaes
     * uses them to remove a section's entries from the summary.
     */
    private ArrayList<String> interimLikeString, interimHobbiesString,
            interimFashionOrGamesString, interimForCouseString,
            interimSportString;
    /**
     * While true, the background loops started by incrementMinPrice and incrementMaxPrice keep
     * stepping the price. It is read and written only through the synchronized accessors.
     */
    private boolean incrementsPrice;
    /**
     * Price increment taken from the third element of the intent's "priceAndStep" array.
     */
    private int step;
    /**
     * Each array holds one id. 0 means nothing chosen and is filtered out by getListFromArray when
     * Search_Param is built.
     */
    private static int[] idThermaes,idEvents;
    /**
     * Static so that setWhomThermaes and setProfessionsThermaes can relabel them. Both setters
     * check for null before using them.
     */
    private static Button btnWho, btnPrefession;
    private Button btnEvents;
    /**
     * sess_id and end are filled from a successful search reply. count_in_collection mirrors the
     * number shown on btnCollectionCouncil.
     */
    private static int sess_id, end, count_in_collection;
    /**
     * Raw slider progress values sent with both the search and the save. onCreate sets them to 0
     * and cleanSomeData sets them to -1.
     */
    public static Integer IdRomance = 0, IdBlis = 0, IdActivity = 0,
            IdStatus = 0;
    /**
     * Current price bounds. The editors, the step buttons and the repeat loops all write them, and
     * Find refuses to search when min is above max.
     */
    public static int minPriceValue;
    public static int maxPriceValue;
    /**
     * Contact key read from the "ListFriends" intent and exposed through the static get_id and
     * set_id.
     */
    private static String _id;
    /**
     * Non-cancelable progress dialog shown during the search. Every outcome in Response dismisses
     * it.
     */
    private ProgressDialog lDialog;
    /**
     * Slider headings. setColorText and setColorTextActivity highlight them when the slider leaves
     * its neutral range, and touching one resets its slider.
     */
    private TextView tvRomance, tvProximity, tvActivity, tvStatus;
    private ImageButton btnResetRomance, btnResetProximity, btnResetActivity,
            btnResetStatus, btnSave;
    public String DIALOG_MESSAGE = "Загрузка..";
    /**
     * These constants are passed as the type argument to DBConnector.getAllFeaturesItems.
     * createTable and the reset handlers pick between the paired she/he values by idSex.
     */
    private final int activity = 2296;
    private final int romance = 2297;
    private final int blis = 2295;
    private final int status = 2298;
    private final int shelike = 2428;
    private final int helike = 2427;
    private final int sheHobbies = 2482;
    private final int heHobbies = 2431;
    private final int sheFashion = 2487;
    private final int heGames = 2467;
    private final int heForCouse = 2457;
    private final int sheForCouse = 2480;
    private final int sheSport = 2481;
    private final int heSport = 2429;
    /**
     * These four types are used only when idSex is 2, and one is chosen by idAge against the
     * MainActivity constants. groups also passes femily as a second argument.
     */
    private final int toddlers = 2518;
    private final int femily = 2519;
    private final int pets = 2521;
    private final int groups = 2520;
    /**
     * Top and bottom margin, in pixels, applied to every tag cell.
     */
    private final int pading = 15;



    /**
     * Returns the static label, so every instance sees the same value.
     */
    public String getWhom() {
        return whomThermaes;
    }

    public static String getProfessionThermaes() {
        return professionThermaes;
    }


    /**
     * Hides the soft keyboard attached to the window of the view with the given id. The two price
     * editors call it when Done or Enter is pressed.
     */
    private void hideKeyboard(int id) {
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(id).getWindowToken(), 0);

    }

    /**
     * Builds the screen and restores the selection state. The launching Intent must carry a "type"
     * extra, because equals is called on it directly. The order matters: the static state is reset
     * first, then the views are bound, then the intent is read, and only then are the tables
     * built, since table building consumes selectedTerms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search_options);
        // The static term arrays and slider values can still hold a previous screen's choices, so
        // they are reset before the intent is read.
        idThermaes = new int[1];
        idEvents = new int[1];
        idProfession = new int[1];
        IdLike = new int[0];
        IdRomance = IdBlis = IdActivity = IdStatus = 0;
        lDialog = new ProgressDialog(this);
        lDialog.setCancelable(false);
        interim = new ArrayList<Integer>();
        interimLike = new ArrayList<Integer>();
        interimHobbies = new ArrayList<Integer>();
        interimFashionOrGames = new ArrayList<Integer>();
        interimForCouse = new ArrayList<Integer>();
        interimSport = new ArrayList<Integer>();
        interimLikeString = new ArrayList<String>();
        interimHobbiesString = new ArrayList<String>();
        interimFashionOrGamesString = new ArrayList<String>();
        interimForCouseString = new ArrayList<String>();
        interimSportString = new ArrayList<String>();
        mSelectShowThermes = new ArrayList<String>();
        // These default captions double as markers: onActivityResult blanks the summary text views
        // while the label still equals its default.
        whomThermaes = "Кому";
        professionThermaes = "Профессия";
        eventsThermaes = "Повод";

        // Created with the same settings as lDialog.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);

        sbProximity = (SeekBar) findViewById(R.id.sbProximity);
        sbProximity.setOnSeekBarChangeListener(this);

        sbRomance = (SeekBar) findViewById(R.id.sbRomance);
        sbRomance.setOnSeekBarChangeListener(this);

        sbActivity = (SeekBar) findViewById(R.id.sbActivity);
        sbActivity.setOnSeekBarChangeListener(this);
        // The activity slider starts at 50. In the "ListFriends" case this is overwritten by the
        // saved "activ" value.
        sbActivity.setProgress(50);

        sbStatus = (SeekBar) findViewById(R.id.sbStatus);
        sbStatus.setOnSeekBarChangeListener(this);

        tblLike = (TableLayout) findViewById(R.id.tblLike);
        tblHobbies = (TableLayout) findViewById(R.id.tblHobbies);
        tblFashionOrGames = (TableLayout) findViewById(R.id.tblFashionOrGames);
        tblForCause = (TableLayout) findViewById(R.id.tblForCause);
        tblSport = (TableLayout) findViewById(R.id.tblSport);

        mContext = this;
        btnCollectionCouncil = (Button) findViewById(R.id.btnCollectionCouncil);
        btnCollectionCouncil.setOnClickListener(this);
        btnResetLike = (ImageButton) findViewById(R.id.btnResetLike);
        btnResetLike.setOnClickListener(this);

        btnResetHobbies = (ImageButton) findViewById(R.id.btnResetHobbies);
        btnResetHobbies.setOnClickListener(this);

        btnResetFashionOrGames = (ImageButton) findViewById(R.id.btnResetFashionOrGames);
        btnResetFashionOrGames.setOnClickListener(this);

        btnResetForCause = (ImageButton) findViewById(R.id.btnResetForCause);
        btnResetForCause.setOnClickListener(this);

        btnResetSport = (ImageButton) findViewById(R.id.btnResetSport);
        btnResetSport.setOnClickListener(this);

        btnMenuSettings = (ImageButton) findViewById(R.id.btnMenuSettings);
        btnMenuSettings.setOnClickListener(this);

        btnSave = (ImageButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        btnFindGifts = (ImageButton) findViewById(R.id.btnFindGifts);
        btnFindGifts.setOnClickListener(this);

        btnEvents = (Button) findViewById(R.id.btnEvents);
        btnEvents.setOnClickListener(this);

        btnWho = (Button) findViewById(R.id.btnWho);
        btnWho.setOnClickListener(this);

        btnPrefession = (Button) findViewById(R.id.btnPrefession);
        btnPrefession.setOnClickListener(this);

        // Each price button gets both a touch and a click listener. onTouch drives the repeating
        // change, and onClick has no case for these ids, so the click ends in the default branch.
        btnPriceInterval = (ImageButton) findViewById(R.id.btnMinMinus);
        btnPriceInterval.setOnTouchListener(this);
        btnPriceInterval.setOnClickListener(this);

        btnPriceInterval = (ImageButton) findViewById(R.id.btnMinPlus);
        btnPriceInterval.setOnTouchListener(this);
        btnPriceInterval.setOnClickListener(this);

        btnPriceInterval = (ImageButton) findViewById(R.id.btnMaxMinus);
        btnPriceInterval.setOnTouchListener(this);
        btnPriceInterval.setOnClickListener(this);

        btnPriceInterval = (ImageButton) findViewById(R.id.btnMaxPlus);
        btnPriceInterval.setOnTouchListener(this);
        btnPriceInterval.setOnClickListener(this);

        etMinPrice = (EditText) findViewById(R.id.etMinPrice);
        etMinPrice.setOnClickListener(this);
        // Done, or a key-down of Enter or the D-pad centre, hides the keyboard and consumes the
        // action. Any other action returns false so the default handling still runs.
        etMinPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event
                        .getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    hideKeyboard(R.id.etMinPrice);
                    return true;
                }
                return false;
            }

        });
        etMaxPrice = (EditText) findViewById(R.id.etMaxPrice);
        etMaxPrice.setOnClickListener(this);
        etMaxPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event
                        .getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    hideKeyboard(R.id.etMaxPrice);
                    return true;
                }
                return false;
            }

        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setOnTouchListener(this);
        tvLike = (TextView) findViewById(R.id.tvLike);
        tvLike.setOnTouchListener(this);
        tvHobbies = (TextView) findViewById(R.id.tvHobbies);
        tvHobbies.setOnTouchListener(this);
        tvFashionOrGames = (TextView) findViewById(R.id.tvFashionOrGames);
        tvFashionOrGames.setOnTouchListener(this);
        tvForCouse = (TextView) findViewById(R.id.tvForCause);
        tvForCouse.setOnTouchListener(this);
        tvSport = (TextView) findViewById(R.id.tvSport);
        tvSport.setOnTouchListener(this);

        tvWhom = (TextView) findViewById(R.id.tvWhom);
        tvProfession = (TextView) findViewById(R.id.tvProfession);
        tvHolidays = (TextView) findViewById(R.id.tvHolidays);

        tvRomance = (TextView) findViewById(R.id.tvRomance);
        tvRomance.setOnTouchListener(this);

        tvProximity = (TextView) findViewById(R.id.tvProximity);
        tvProximity.setOnTouchListener(this);

        tvActivity = (TextView) findViewById(R.id.tvActivity);
        tvActivity.setOnTouchListener(this);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvStatus.setOnTouchListener(this);
        tvShowSelectThearmes = (TextView) findViewById(R.id.tvShowSelectThearmaes);

        btnResetRomance = (ImageButton) findViewById(R.id.btnResetRomance);
        btnResetRomance.setOnClickListener(this);
        btnResetProximity = (ImageButton) findViewById(R.id.btnResetProximity);
        btnResetProximity.setOnClickListener(this);
        btnResetActivity = (ImageButton) findViewById(R.id.btnResetActivity);
        btnResetActivity.setOnClickListener(this);
        btnResetStatus = (ImageButton) findViewById(R.id.btnResetStatus);
        btnResetStatus.setOnClickListener(this);

        // Defaults for the price bounds when neither intent branch supplies them, for example when
        // the type extra matches neither string.
        int[] price = { 0, 0 };
        count_in_collection = 0;
        sex = "";
        age = "";
        Intent intent = getIntent();
        // "SelectPeople" describes a new person. The "priceAndStep" array must hold at least three
        // values: min, max and step.
        if (intent.getStringExtra("type").equals("SelectPeople")) {
            sex = intent.getStringExtra("sex");
            age = intent.getStringExtra("age");
            Log.d(MainActivity.TAG, "Age = " + age);
            String like = intent.getStringExtra("like");
            idAge = intent.getIntExtra("idAge", -1);
            Log.d(MainActivity.TAG, "idAge ==" + idAge);
            idSex = intent.getIntExtra("idSex", -1);
            geo = intent.getIntExtra("geo", 3091);
            idContacts = intent.getIntExtra("idContacts", -1);
            int[] priceAndStep = intent.getIntArrayExtra("priceAndStep");
            price[0] = priceAndStep[0];
            price[1] = priceAndStep[1];
            step = priceAndStep[2];
            count_in_collection = intent.getIntExtra("count_in_collection", 0);
            // For idSex 2 only the title is shown. Save, the summary and the romance and "all"
            // views are hidden, and only one tag may be chosen.
            if (idSex != 2) {
                tvTitle.setText(sex + " " + age);
                tvLike.setText(like);

            } else {
                tvTitle.setText(sex);
                btnSave.setVisibility(View.INVISIBLE);
                tvShowSelectThearmes.setVisibility(View.GONE);
                onlyOneTermSelectionFlag = true;
                findViewById(R.id.romantica_text).setVisibility(View.GONE);
                findViewById(R.id.romantica_value).setVisibility(View.GONE);
                findViewById(R.id.blizost_vse).setVisibility(View.GONE);
                findViewById(R.id.activnost_vse).setVisibility(View.GONE);
                findViewById(R.id.status_vse).setVisibility(View.GONE);
            }
            whomWG = tvTitle.getText().toString();
        } else if (intent.getStringExtra("type").equals("ListFriends")) {

            sex = intent.getStringExtra("sex");

            int[] priceAndStep = intent.getIntArrayExtra("priceAndStep");
            price[0] = priceAndStep[0];
            price[1] = priceAndStep[1];

            step = priceAndStep[2];
            idAge = intent.getIntExtra("idAge", -1);
            Log.d(MainActivity.TAG, "idAge ==" + idAge);
            idSex = intent.getIntExtra("idSex", -1);
            geo = intent.getIntExtra("geo", 3091);
            idContacts = intent.getIntExtra("idContacts", -1);
            _id = intent.getStringExtra("_id");
            tvTitle.setText(sex);
            whomWG = tvTitle.getText().toString();
            int min = intent.getIntExtra("min", 0);
            int max = intent.getIntExtra("max", 0);
            if (min > 0 && max > 0) {
                price[0] = min;
                price[1] = max;
            }
            // The saved slider values are written to the statics and the bars. setProgress does
            // not trigger onStopTrackingTouch, so the headings keep their default colour.
            IdActivity = intent.getIntExtra("activ", 0);
            IdBlis = intent.getIntExtra("blis", 0);
            IdRomance = intent.getIntExtra("romantika", 0);
            IdStatus = intent.getIntExtra("status", 0);
            sbActivity.setProgress(IdActivity);
            sbProximity.setProgress(IdBlis);
            sbRomance.setProgress(IdRomance);
            sbStatus.setProgress(IdStatus);
            // Replaced by the intent's list. The createTable methods then click each matching tag,
            // and this has to happen before createTable runs at the end of onCreate.
            selectedTerms = intent.getIntegerArrayListExtra("selectedTerms");
            // A positive "komu" id is looked up in the Thermaes list for the sex, where idSex 0
            // selects MALE and anything else selects FEMALE. Each entry holds three id/name pairs,
            // and the first match supplies the label. If no pair matches, the id is still stored
            // and the button keeps the default caption.
            int komu = intent.getIntExtra("komu", -1);
            if (komu > 0) {
                List<Thermaes> thermaesList = WhoThermaesActivity.getThermaes(getApplicationContext(), idSex == 0 ? WhoThermaesActivity.MALE : WhoThermaesActivity.FEMALE);
                for (Thermaes thermaes : thermaesList) {
                    if (komu == thermaes.getIdOne()) {
                        whomThermaes = thermaes.getNameOne();
                        break;
                    } else if (komu == thermaes.getIdTwo()) {
                        whomThermaes = thermaes.getNameTwo();
                        break;
                    } else if (komu == thermaes.getIdThree()) {
                        whomThermaes = thermaes.getNameThree();
                        break;
                    }
                }
                idThermaes = new int[1];
                idThermaes[0] = komu;
                btnWho.setText(whomThermaes);
            }
            // This uses the same three-pair search as "komu", over the professions list.
            int professiya = intent.getIntExtra("professiya", -1);
            if (professiya > 0) {
                List<Professions> professionsList = ProfessionsActivity.getProfessions(getApplicationContext());
                for (Professions professions : professionsList) {
                    if (professiya == professions.getIdOne()) {
                        professionThermaes = professions.getNameOne();
                        break;
                    } else if (professiya == professions.getIdTwo()) {
                        professionThermaes = professions.getNameTwo();
                        break;
                    } else if (professiya == professions.getIdThree()) {
                        professionThermaes = professions.getNameThree();
                        break;
                    }
                }
                idProfession = new int[1];
                idProfession[0] = professiya;
                btnPrefession.setText(professionThermaes);
            }
            // Occasions are matched on tid alone. An unknown id is still stored, and the label
            // stays at its default.
            int sobitiya = intent.getIntExtra("sobitiya", -1);
            if (sobitiya > 0) {
                List<EventsActivity.Event> events = EventsActivity.getEvents(getApplicationContext());
                for (EventsActivity.Event event : events) {
                    if (event.tid == sobitiya) {
                        eventsThermaes = event.name;
                        break;
                    }
                }
                idEvents = new int[1];
                idEvents[0] = sobitiya;
                btnEvents.setText(eventsThermaes);
            }
        }

        // A "collectionCount" of 0 or more refreshes the collection button. The default of -1
        // leaves it unchanged.
        if (intent.getIntExtra("collectionCount", -1) >= 0) {
            SearchOptionsActivity
                    .setCountIntCollection(intent.getIntExtra("collectionCount",
                            -1));
        }
        try {
            minPriceValue = price[0];
            maxPriceValue = price[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both editors show the chosen bounds. The "" prefix converts the int to text.
        etMinPrice.setText("" + minPriceValue);
        etMaxPrice.setText("" + maxPriceValue);

        // age starts as "" and becomes null only when a "SelectPeople" intent has no "age" extra,
        // so only that case hides the block.
        if (age == null) {
            findViewById(R.id.who_profession_event).setVisibility(View.GONE);
        }
        createTable();
    }

    /**
     * Stores the count and shows it on the static button. Calling this before any onCreate has
     * assigned btnCollectionCouncil throws a NullPointerException.
     */
    public static void setCountIntCollection(int count_in_collection) {
        SearchOptionsActivity.count_in_collection = count_in_collection;
        btnCollectionCouncil
                .setText("" + SearchOptionsActivity.count_in_collection);
    }

    /**
     * Label taken from the intent's "sex" extra. It is used as the title, or as its first part,
     * and is passed on to SaveContactsActivity.
     */
    String sex;

    public static int getCountIntCollection() {
        return count_in_collection;
    }

    /**
     * Chooses tables from idSex and idAge. idSex 1 and idSex 0 each build all five sections with
     * their paired types and show the headings. idSex 2 with one of four idAge constants builds
     * only the like table and hides the headings. Any other combination builds no tables.
     */
    private void createTable() {

        if (idSex == 1) {
            createTableLike(shelike);
            createTableHobbies(sheHobbies);
            createTableFashionOrGames(sheFashion);
            // The third section is labelled from resources as fashion for idSex 1 and games for
            // idSex 0.
            tvFashionOrGames.setText(getResources().getString(R.string.fashion));
            createTableForCouse(sheForCouse);
            createTableSport(sheSport);
            setVisibility(View.VISIBLE);
        } else if (idSex == 0) {
            createTableLike(helike);
            createTableHobbies(heHobbies);
            createTableFashionOrGames(heGames);
            tvFashionOrGames.setText(getResources().getString(R.string.game));
            createTableForCouse(heForCouse);
            createTableSport(heSport);
            setVisibility(View.VISIBLE);
        } else if (idSex == 2 && idAge == MainActivity.TODDLERS) {
            createTableLike(toddlers);
            setVisibility(View.INVISIBLE);
        } else if (idSex == 2 && idAge == MainActivity.FEMILY) {
            createTableLike(femily);
            setVisibility(View.INVISIBLE);
        } else if (idSex == 2 && idAge == MainActivity.PETS) {
            createTableLike(pets);
            setVisibility(View.INVISIBLE);
        } else if (idSex == 2 && idAge == MainActivity.GROUPS) {
            createTableLike(groups);
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows or hides only the five section headings; the tables themselves keep their state.
     */
    private void setVisibility(int visibility) {
        tvLike.setVisibility(visibility);
        tvHobbies.setVisibility(visibility);
        tvFashionOrGames.setVisibility(visibility);
        tvForCouse.setVisibility(visibility);
        tvSport.setVisibility(visibility);

    }

    /**
     * Returns the positive values in their original order. For example, {0, 17, -3, 4} gives [17,
     * 4], and the default {0} gives an empty list.
     */
    private List<Integer> getListFromArray(int[] array) {
        List<Integer> list = new ArrayList<>();
        for (int value : array) {
            if (value > 0) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Handles the buttons and both price editors. Table tags have their own click listeners set in
     * the setOnTouch methods.
     */
    @Override
    public void onClick(View view) {
        Intent intent, who, events;
        switch (view.getId()) {
            case R.id.btnMenuSettings:
                startActivity(new Intent(mContext, MenuSettingsActivity.class));
                break;
            case R.id.btnCollectionCouncil:
                // Reports a metrics event, then opens the collection picker with the listener
                // instance obtained from SelectPeopleActivity.getInstance().
                Counter.sharedInstance().reportEvent(MetricaEvents.CollectionButtonEvent.name());
                CollectionSelectDialog dialog = new CollectionSelectDialog(mContext);
                dialog.setCollectionTypeListener(SelectPeopleActivity.getInstance());
                dialog.show();
                break;
            case R.id.btnSave:
                Counter.sharedInstance().reportEvent(MetricaEvents.SearchParamsSaveEvent.name());
                // The sections are merged in the order like, hobbies, for-cause, fashion/games,
                // sport. For example, like [5, 7] and hobbies [9] give IdLike {5, 7, 9}, and an
                // empty merge gives {0}.
                interim.clear();
                interim.addAll(interimLike);
                interim.addAll(interimHobbies);
                interim.addAll(interimForCouse);
                interim.addAll(interimFashionOrGames);
                interim.addAll(interimSport);
                Log.d(MainActivity.TAG, "interim = " + interim.size());
                if (interim.size() == 0) {
                    IdLike = new int[interim.size() + 1];
                    IdLike[0] = 0;

                } else {
                    IdLike = new int[interim.size()];
                    for (int i = 0; i < IdLike.length; i++) {
                        IdLike[i] = interim.get(i);
                    }
                }
                // takeTypedPrices runs just before the prices are read. Its result is not checked,
                // so a field without a number contributes its previous value.
                Search_Param sp = new Search_Param();
                takeTypedPrices();
                sp.price_min = minPriceValue;
                sp.price_max = maxPriceValue;
                sp.terms = new Terms();
                // Each term array becomes a list of its positive ids, so an unchosen whom,
                // profession or occasion is sent as an empty list.
                sp.terms.setKomu(getListFromArray(idThermaes));
                sp.terms.setProfessiya(getListFromArray(idProfession));
                // The occasion id fills both sobitiya and prazdniki.
                sp.terms.setSobitiya(getListFromArray(idEvents));
                sp.terms.setPrazdniki(getListFromArray(idEvents));
                sp.terms.setChto_nravitsya(getListFromArray(IdLike));
                sp.setActive(IdActivity);
                sp.setBlis(IdBlis);
                sp.setRomantika(IdRomance);
                sp.setStatus(IdStatus);

                // Sex and age ids are copied as they are; the next branch may still change sex.
                sp.sex = idSex;
                sp.age = idAge;

                // With a known contact, the search parameters are saved to it and a toast confirms
                // on success. An error callback shows nothing.
                if ( idContacts != -1 ) {
                    final ApiClient api = new ApiClient(getApplicationContext());
                    api.updateContact(Integer.toString(idContacts), sp, new ApiClient.ApiCallback<UpdateContactResponse>() {
                        @Override
                        public void response(UpdateContactResponse response) {
                            Toast.makeText(getApplicationContext(), "Контакт сохранен", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void error() {
                        }
                    });
                } else {
                    // With no contact and an age id below -1, sex is sent as -2.
                    if (sp.age < -1) {
                        sp.sex = -2;
                    }
                    // Request code 1 routes the result to the case 1 branch of onActivityResult,
                    // which adopts the new contact id. The search parameters travel as Gson JSON.
                    Intent intentSave = new Intent(mContext, SaveContactsActivity.class);
                    intentSave.putExtra("type", "save");
                    intentSave.putExtra("sex", sex);
                    intentSave.putExtra("age", age);
                    intentSave.putExtra("whom", whomThermaes);
                    intentSave.putExtra("profession", professionThermaes);
                    intentSave.putExtra("events", eventsThermaes);
                    intentSave.putExtra("Search_Param", new Gson().toJson(sp));
                    startActivityForResult(intentSave, 1);
                }
                break;
            case R.id.btnFindGifts:
                Counter.sharedInstance().reportEvent(MetricaEvents.SearchParamsFindEvent.name());
                // When a field holds no number, or min is above max, no request is sent. The min
                // text is selected and the keyboard is forced open so it can be edited.
                if (takeTypedPrices() && minPriceValue <= maxPriceValue) {

                    // Runs only after both prices parsed and min is at most max. The tag ids are
                    // then merged exactly as in Save, and the request is built only when a network
                    // is connected.
                    if (isOnline()) {
                        interim.clear();
                        interim.addAll(interimLike);
                        interim.addAll(interimHobbies);
                        interim.addAll(interimForCouse);
                        interim.addAll(interimFashionOrGames);
                        interim.addAll(interimSport);
                        Log.d(MainActivity.TAG, "interim = " + interim.size());
                        if (interim.size() == 0) {
                            IdLike = new int[interim.size() + 1];
                            IdLike[0] = 0;

                        } else {
                            IdLike = new int[interim.size()];
                            for (int i = 0; i < IdLike.length; i++) {
                                IdLike[i] = interim.get(i);
                            }
                        }
                        // onClick already runs on the UI thread, so runOnUiThread shows the dialog
                        // straight away.
                        lDialog.setMessage(SEARCH_GIFTS);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lDialog.show();
                            }
                        });

                        // The request carries the contact, age, sex, prices, region, term arrays,
                        // merged tag ids, slider values and the token from Config. The occasion
                        // array is passed twice, and this activity is the listener, so the reply
                        // arrives in Response.
                        RequestContainer rc = RequestContainer
                                .getSearchRequest(idContacts, idAge, idSex,
                                        minPriceValue, maxPriceValue, geo, idThermaes, idEvents, idEvents,
                                        IdLike, IdActivity, IdBlis, IdRomance,
                                        IdStatus, idProfession, 0, -1,
                                        Config.getConfig(this).getToken());
                        rc.setResponseListener(this);
                        HTTPConnector.getInstance().SendRequest(rc);
                    } else {
                        Toast.makeText(mContext,
                                "Нет Интернет соединения...",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    etMinPrice.setSelection(0, etMinPrice.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etMinPrice,
                            InputMethodManager.SHOW_FORCED);
                }

                break;
            // The request codes are the button ids, which onActivityResult switches on to relabel
            // the matching button.
            case R.id.btnWho:
                who = new Intent(mContext, WhoThermaesActivity.class);
                who.putExtra("idSex", idSex);
                startActivityForResult(who, R.id.btnWho);
                break;
            case R.id.btnPrefession:
                intent = new Intent(mContext, ProfessionsActivity.class);
                intent.putExtra("type", "SearchOptionsActivity");
                startActivityForResult(intent, R.id.btnPrefession);

                break;
            case R.id.btnEvents:
                events = new Intent(mContext, EventsActivity.class);
                startActivityForResult(events, R.id.btnEvents);
                break;

            // Progress 0 is at most 100, so setColorText turns the heading yellow and hides the
            // reset button.
            case R.id.btnResetRomance:
                setColorText(tvRomance, 0, btnResetRomance);
                sbRomance.setProgress(0);
                IdRomance = 0;
                getRomanceId(0);

                break;
            case R.id.btnResetProximity:

                setColorText(tvProximity, 0, btnResetProximity);
                sbProximity.setProgress(0);
                IdBlis = 0;
                getBlisId(0);
                break;
            // The like section is rebuilt with the she or he type, chosen by idSex. For idSex 2
            // with a known idAge, the block below then rebuilds it again with the specific type
            // and hides the headings.
            case R.id.btnResetLike:
                interimLike.clear();
                if (idSex == 1) {
                    createTableLike(shelike);
                } else {
                    createTableLike(helike);
                }
                // Must run before interimLikeString is cleared, because it removes summary entries
                // by matching the labels still held in that list.
                clearSelectThermaes(interimLikeString);
                interimLikeString.clear();
                showSelectThermaes();
                btnResetLike.setVisibility(View.INVISIBLE);
                if (idSex == 2 && idAge == MainActivity.TODDLERS) {
                    createTableLike(toddlers);
                    setVisibility(View.INVISIBLE);
                } else if (idSex == 2 && idAge == MainActivity.FEMILY) {
                    createTableLike(femily);
                    setVisibility(View.INVISIBLE);
                } else if (idSex == 2 && idAge == MainActivity.PETS) {
                    createTableLike(pets);
                    setVisibility(View.INVISIBLE);
                } else if (idSex == 2 && idAge == MainActivity.GROUPS) {
                    createTableLike(groups);
                    setVisibility(View.INVISIBLE);
                }
                // The heading goes back to grey without a shadow, marking the section as empty.
                tvLike.setTextColor(Color.parseColor(getResources().getString(
                        R.color.greyColor)));
                tvLike.setShadowLayer(0, 4, 4,
                        Color.parseColor("#000000"));

                break;
            // The other four section resets follow the same order: clear the ids, rebuild the
            // table, remove the section's labels from the summary, clear them, then grey the
            // heading.
            case R.id.btnResetHobbies:
                interimHobbies.clear();
                if (idSex == 1) {
                    createTableHobbies(sheHobbies);
                } else {
                    createTableHobbies(heHobbies);
                }
                clearSelectThermaes(interimHobbiesString);
                interimHobbiesString.clear();
                showSelectThermaes();
                btnResetHobbies.setVisibility(View.INVISIBLE);
                tvHobbies.setTextColor(Color.parseColor(getResources()
                        .getString(R.color.greyColor)));
                tvHobbies.setShadowLayer(0, 4, 4,
                        Color.parseColor("#000000"));

                break;
            case R.id.btnResetFashionOrGames:
                interimFashionOrGames.clear();
                if (idSex == 1) {
                    createTableFashionOrGames(sheFashion);
                } else {
                    createTableFashionOrGames(heGames);
                }
                clearSelectThermaes(interimFashionOrGamesString);
                interimFashionOrGamesString.clear();
                showSelectThermaes();
                btnResetFashionOrGames.setVisibility(View.INVISIBLE);
                tvFashionOrGames
                        .setTextColor(Color.parseColor(getResources().getString(
                                R.color.greyColor)));
                tvFashionOrGames.setShadowLayer(0, 4, 4,
                        Color.parseColor("#000000"));
                break;
            case R.id.btnResetForCause:
                interimForCouse.clear();
                if (idSex == 1) {
                    createTableForCouse(sheForCouse);
                } else {
                    createTableForCouse(heForCouse);
                }
                clearSelectThermaes(interimForCouseString);
                interimForCouseString.clear();
                showSelectThermaes();
                btnResetForCause.setVisibility(View.INVISIBLE);
                tvForCouse.setTextColor(Color.parseColor(getResources()
                        .getString(R.color.greyColor)));
                tvForCouse.setShadowLayer(0, 4, 4,
                        Color.parseColor("#000000"));
                break;
            case R.id.btnResetSport:
                interimSport.clear();
                if (idSex == 1) {
                    createTableSport(sheSport);
                } else {
                    createTableSport(heSport);
                }
                btnResetSport.setVisibility(View.INVISIBLE);
                clearSelectThermaes(interimSportString);
                interimSportString.clear();
                showSelectThermaes();
                btnResetSport.setVisibility(View.INVISIBLE);
                tvSport.setTextColor(Color.parseColor(getResources().getString(
                        R.color.greyColor)));
                tvSport.setShadowLayer(0, 4, 4,
                        Color.parseColor("#000000"));

                break;
            // 250 lies within the neutral 200–300 band of setColorTextActivity, so the heading
            // turns yellow and the reset button is hidden.
            case R.id.btnResetActivity:
                setColorTextActivity(tvActivity, 250, btnResetActivity);

                getActivityId(0, 0);
                sbActivity.setProgress(250);
                IdActivity = 250;
                break;
            case R.id.btnResetStatus:
                setColorText(tvStatus, 0, btnResetStatus);
                // The status reset also sets progress 0, which is at most 100, so the heading
                // turns yellow.
                getStatusId(0);
                sbStatus.setProgress(0);
                IdStatus = 0;

                break;

            // Tapping a price editor selects all its text, so typing replaces the value.
            case R.id.etMinPrice:
                etMinPrice.setSelection(0, etMinPrice.getText().length());
                break;
            case R.id.etMaxPrice:
                etMaxPrice.setSelection(0, etMaxPrice.getText().length());
                break;

            default:
                break;
        }
    }

    /**
     * With type false the price drops by one step, and a value below one step goes to 0. With type
     * true it rises by one step. With step 100, 300 becomes 200, 50 becomes 0 and 0 stays 0.
     */
    public void setMinValuePrice(boolean type) {
        if (type == false) {
            if (minPriceValue < step) {
                minPriceValue = 0;
            } else {
                minPriceValue = minPriceValue - step;
            }
        } else {
            minPriceValue = minPriceValue + step;
        }
    }

    /**
     * Takes the typed prices as the current ones; false when a field holds no number, which
     * leaves that price as it was.
     */
    private boolean takeTypedPrices() {
        try {
            minPriceValue = Integer.parseInt(etMinPrice.getText().toString());
            maxPriceValue = Integer.parseInt(etMaxPrice.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int getMinValuePrice() {
        return minPriceValue;
    }

    /**
     * Works like setMinValuePrice but on maxPriceValue. For example, with a step of 500, 700
     * becomes 200, 400 becomes 0, and 0 rises to 500.
     */
    public void setMaxValuePrice(boolean type) {
        if (type == false) {
            if (maxPriceValue < step) {
                maxPriceValue = 0;
            } else {
                maxPriceValue = maxPriceValue - step;
            }
        } else {
            maxPriceValue = maxPriceValue + step;
        }
    }

    public int getMaxValuePrice() {
        return maxPriceValue;
    }

    /**
     * Posts requestFocus to the UI thread. The repeating price loops call it from their background
     * threads.
     */
    private void setFocus(final EditText editText) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                editText.requestFocus();
            }
        });
    }

    /**
     * Left empty, so slider values are captured only when a drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar view, int progress, boolean arg2) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * On release, the raw progress is stored in the matching static and the heading colour is
     * updated. The value is then sorted into 100-wide bands, so for example a romance progress of
     * 150 falls in band 1.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sbRomance:
                int progress = seekBar.getProgress();
                IdRomance = progress;
                setColorText(tvRomance, progress, btnResetRomance);
                if (progress > 0 && progress < 100) {
                    getRomanceId(0);
                } else if (progress >= 100 && progress < 200) {
                    getRomanceId(1);
                } else if (progress >= 200 && progress < 300) {
                    getRomanceId(2);
                } else {
                    getRomanceId(3);
                }
                Log.d(MainActivity.TAG, "Romance =" + seekBar.getProgress());
                break;
            case R.id.sbProximity:

                int proximityProgress = seekBar.getProgress();
                IdBlis = proximityProgress;
                setColorText(tvProximity, proximityProgress, btnResetProximity);
                if (proximityProgress > 0 && proximityProgress < 100) {
                    getBlisId(0);
                } else if (proximityProgress >= 100 && proximityProgress < 200) {
                    getBlisId(1);
                } else if (proximityProgress >= 200 && proximityProgress < 300) {
                    getBlisId(2);
                } else {
                    getBlisId(3);
                }

                Log.d(MainActivity.TAG, "Blis =" + seekBar.getProgress());
                break;
            case R.id.sbActivity:

                // Activity uses setColorTextActivity, whose neutral band is in the middle of the
                // bar rather than at 0.
                int activityProgress = seekBar.getProgress();

                IdActivity = activityProgress;
                setColorTextActivity(tvActivity, activityProgress, btnResetActivity);
                if (activityProgress > 0 && activityProgress < 100) {
                    getActivityId(2, 0);
                } else if (activityProgress >= 100 && activityProgress < 200) {
                    getActivityId(1, 1);
                } else if (activityProgress >= 300 && activityProgress < 400) {
                    getActivityId(1, 2);
                } else if (activityProgress >= 400 && activityProgress < 500) {
                    getActivityId(2, 2);
                }
                break;
            case R.id.sbStatus:
                int statusProgress = seekBar.getProgress();
                IdStatus = statusProgress;
                setColorText(tvStatus, statusProgress, btnResetStatus);
                if (statusProgress > 0 && statusProgress < 100) {
                    getStatusId(0);
                } else if (statusProgress >= 100 && statusProgress < 200) {
                    getStatusId(1);
                } else if (statusProgress >= 200 && statusProgress < 300) {
                    getStatusId(2);
                } else {
                    getStatusId(3);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Progress above 100 makes the heading white with a shadow and shows the reset button.
     * Otherwise the heading is yellow with no shadow and the reset button is hidden. For example,
     * 100 gives yellow and 101 gives white.
     */
    private void setColorText(TextView view, int progress,
                              ImageButton imageButton) {
        if (progress > 100) {
            view.setTextColor(Color.parseColor(getResources().getString(
                    R.color.WhiteColor)));
            view.setShadowLayer(3, 5, 5, Color.parseColor("#000000"));
            imageButton.setVisibility(View.VISIBLE);
        } else {
            view.setTextColor(Color.parseColor(getResources().getString(
                    R.color.yellowColor)));
            view.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
            imageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The neutral band is 200 to 300 inclusive. For example, 199 is white, 200 and 300 are yellow,
     * and 301 is white again.
     */
    private void setColorTextActivity(TextView view, int progress,
                                      ImageButton imageButton) {
        if (progress > 300 || progress < 200) {
            view.setTextColor(Color.parseColor(getResources().getString(
                    R.color.WhiteColor)));
            view.setShadowLayer(2, 5, 5, Color.parseColor("#000000"));
            imageButton.setVisibility(View.VISIBLE);
        } else {
            view.setTextColor(Color.parseColor(getResources().getString(
                    R.color.yellowColor)));
            view.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
            imageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void getRomanceId(int count) {

    }

    private void getBlisId(int count) {

    }

    private void getActivityId(int count, int position) {
    }

    private void getStatusId(int count) {
    }

    /**
     * resultCode is not checked, so the button labels are refreshed from the static labels even
     * when the chooser was left without a choice. Only case 1 reads the returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        optionIsSelected = true;
        switch (requestCode) {
            // The result from SaveContactsActivity carries the new contact as JSON in
            // "addContactId". Its id becomes idContacts, so a later Save updates the contact
            // instead of creating another. The contact is also added to ContactsFragment's list.
            case 1:
                if (data != null) {
                    String arg = data.getStringExtra("addContactId");
                    SearchParam searchParam = new Gson().fromJson(arg, SearchParam.class);
                    idContacts = Integer.parseInt(searchParam.getId());           // Идентификатор текущего контакта
                    tvTitle.setText(searchParam.getReal_name());
                    ContactsFragment.addContactToList(searchParam);
                }
                break;
            case R.id.btnWho:
                btnWho.setText(whomThermaes);
                // The summary text is blank while the label still equals the default caption. Only
                // the profession branch also checks for null before comparing.
                if (!whomThermaes.equals("Кому")) {
                    tvWhom.setText(whomThermaes);
                } else {
                    tvWhom.setText("");
                }
                break;
            case R.id.btnPrefession:
                btnPrefession.setText(professionThermaes);
                if (professionThermaes != null
                        && !professionThermaes.equals("Профессия")) {
                    tvProfession.setText(professionThermaes);
                } else {
                    tvProfession.setText("");
                }
                break;
            case R.id.btnEvents:
                btnEvents.setText(eventsThermaes);
                if (!eventsThermaes.equals("Повод")) {
                    tvHolidays.setText(eventsThermaes);
                } else {
                    tvHolidays.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the shared static array with a one-element array. "this." still refers to the
     * static field, so every instance sees the change.
     */
    public void setIdThermaes(int idThermaes) {
        this.idThermaes = new int[1];
        this.idThermaes[0] = idThermaes;
        Log.d(MainActivity.TAG, "this.idThermaes[0] " + this.idThermaes[0]);
    }

    /**
     * Returns the first id, or 0 when the array is null or empty, because the exception is caught.
     */
    public int getIdThermaes() {
        try {
            return idThermaes[0];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Updates the static label and, if the static button already exists, its caption.
     */
    public void setWhomThermaes(String whomThermaes) {
        this.whomThermaes = whomThermaes;
        if (btnWho != null) {
            btnWho.setText(whomThermaes);
        }
    }

    public int getIdContacts() {
        return idContacts;
    }

    /**
     * Writes the static field, so the next Save on any instance treats this contact as the
     * existing one.
     */
    public void setIdContacts(int idContacts) {
        this.idContacts = idContacts;
    }

    public int getIdAge() {
        return idAge;
    }

    public static void setIdAge(int idAge) {
        SearchOptionsActivity.idAge = idAge;
    }

    public int getIdSex() {
        return idSex;
    }

    public void setIdSex(int idSex) {
        this.idSex = idSex;
    }

    public String getWhomThermaes() {
        return this.whomThermaes;
    }

    public void setProfessionsThermaes(String professionsThermaes) {
        this.professionThermaes = professionsThermaes;
        if (btnPrefession != null) {
            btnPrefession.setText(professionsThermaes);
        }
    }

    public String getProfessionsThermaes() {
        return professionThermaes;
    }

    /**
     * Works like setIdThermaes, replacing the static profession array with one id.
     */
    public void setIdProfessions(int idProfession) {
        this.idProfession = new int[1];
        this.idProfession[0] = idProfession;
        Log.d(MainActivity.TAG, "this.idProfession[0] " + this.idProfession[0]);
    }

    public int getIdProfessions() {
        try {
            return idProfession[0];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces the occasion array. That array is sent twice in both the search and the save.
     */
    public void setIdEvents(int idEvents) {
        this.idEvents = new int[1];
        this.idEvents[0] = idEvents;
    }

    public int getIdEvents() {
        try {
            return idEvents[0];
        } catch (Exception e) {
            return 0;
        }
    }

    public void setEventsThermaes(String eventsThermaes) {
        this.eventsThermaes = eventsThermaes;
    }

    public String getEventsThermaes() {
        return this.eventsThermaes;
    }

    public int getSessId() {
        return sess_id;
    }

    public int[] getIdLike() {
        return SearchOptionsActivity.IdLike;
    }

    private boolean optionIsSelected = false;

    @Override
    protected void onResume() {
        if (optionIsSelected) {
            optionIsSelected = false;
        }
        super.onResume();

    }

    /**
     * Only Search replies are handled. Status "ok" stores sess_id and end, then opens
     * GiftListActivity with the full JSON and the title. Any other status shows the message for
     * its error code. Any exception, such as unparsable JSON or a missing key, only dismisses the
     * dialog and prints the trace, with no message to the user.
     */
    @Override
    public void Response(RequestContainer rc) {
        if (rc.getType() == RequestContainer.RequestType.Search) {
            String response = rc.getResponse();
            try {
                JSONObject obj = new JSONObject(response);
                Log.i(MainActivity.TAG, "Search: " + obj.toString(4));
                if (obj.getString("status").equals("ok")) {
                    JSONObject o = obj.getJSONObject("results");
                    sess_id = o.getInt("sess_id");
                    end = o.getInt("end");
                    lDialog.dismiss();
                    Intent intent = new Intent(mContext,
                            GiftListActivity.class);
                    intent.putExtra("json", obj.toString());
                    intent.putExtra("forWho", tvTitle.getText().toString());
                    startActivity(intent);
                } else {
                    lDialog.dismiss();
                    Log.i(MainActivity.TAG,
                            "ERROR" + obj.getInt("code"));
                    // The message is looked up from the numeric "code" in the response; this
                    // runs on the HTTP thread, so the Toast is posted to the UI thread.
                    final String message = new ErrorsCode(getApplicationContext()).getErrorDesc(obj
                            .getInt("code"));
                    // The message is final so the posted Runnable can read it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception ex) {
                lDialog.dismiss();
                ex.printStackTrace();
            }

        }
    }

    /**
     * Fills tblLike with tags for the given type, three per row. Cases 1 and 2 advance the cursor
     * inside the switch, and the row's third item is advanced at the end of the while loop. With 7
     * items, the rows hold items 0–2 and 3–5, then item 6 plus two empty cells: reading past the
     * end throws, the exception is caught, and an empty TextView is still added.
     */
    private void createTableLike(int type) {
        // receiving a list of tags
        Cursor cursor;
        // For groups the query also receives femily as a second argument.
        if (type == groups) {
            cursor = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(type,
                    femily);
        } else {
            cursor = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(type);
        }
        tblLike.removeAllViewsInLayout();
        int count = cursor.getCount();
        Log.d(MainActivity.TAG, "count = " + count);
        // tr is indexed by the cursor position of each row's first item, which is always below
        // count. tv reuses indices 1–3 for every row, so only the row views keep the cells.
        TableRow[] tr = new TableRow[count];
        TextView[] tv = new TextView[count * 3 + 1];
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Create a row object
            int position = cursor.getPosition();
            tr[position] = new TableRow(this);
            tr[position].setTag(position);
            // Loop on columns in the row to set the value of the
            // Textview in the table
            for (int j = 1; j <= 3; j++) {
                // With age present, an item whose tid has child items is skipped: the cursor moves
                // on and j is decremented so the same column takes the next item. Once the cursor
                // passes the end, the check stops and the cell is left empty.
                if (age != null && !cursor.isAfterLast()) {
                    // Items that have child items are skipped
                    int tid = cursor
                            .getInt(cursor.getColumnIndex("tid"));
                    Cursor childCursor = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(tid);
                    if (childCursor.getCount() > 0) {
                        cursor.moveToNext();
                        j--;
                        continue;
                    }
                }
                tv[j] = new TextView(this);
                // define the properties of the view
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        android.widget.TableRow.LayoutParams.FILL_PARENT,
                        android.widget.TableRow.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                tv[j].setGravity(Gravity.LEFT);
                params.setMargins(0, pading, 0, pading);
                tv[j].getTextSize();
                tv[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv[j].setTextColor(Color.parseColor(getResources().getString(
                        R.color.yellowColor)));
                // Set the column content
                // Set the text based on the column id
                try {
                    switch (j) {
                        case 1: {
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            // The click listener is attached before the preselection check,
                            // because performClick runs it. Attaching it afterwards would leave
                            // preselected tags unselected.
                            setOnTouchLike(tv[j]);
                            // A tag whose tid is in selectedTerms is selected by a programmatic
                            // click, and that id is removed so it is used only once. The loop
                            // breaks immediately after the removal, so it never continues over the
                            // changed list.
                            for (Integer selectedTerm : selectedTerms) {
                                // The Integer is unboxed, so ids are compared by value.
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        }
                        case 2: {
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchLike(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        }
                        case 3: {
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchLike(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tv[j].setLayoutParams(params);
                // Set the new Textview in the row
                tr[position].addView(tv[j]);
            }
            // Insert the line in the table
            tblLike.addView(tr[position]);
            cursor.moveToNext();
        }

    }

    /**
     * Toggles the tapped label in the summary list. It runs after removeThermaes has changed the
     * text. On select the text is "-Books", and substring(1) stores "Books". On deselect the
     * prefix is already gone, so "Books" matches and is removed.
     */
    private void selectThermaes(TextView view) {
        for (int i = 0; i < mSelectShowThermes.size(); i++) {
            if (mSelectShowThermes.get(i).toString()
                    .equals(view.getText().toString())) {
                mSelectShowThermes.remove(i);
                return;
            }
        }
        mSelectShowThermes.add(view.getText().toString()
                .substring(1, view.getText().toString().length()));
    }

    /**
     * Rebuilds the summary line, putting two spaces before each label. For example, ["Books",
     * "Tea"] gives "  Books  Tea".
     */
    private void showSelectThermaes() {
        tvShowSelectThearmes.setText("");
        for (int i = 0; i < mSelectShowThermes.size(); i++) {
            tvShowSelectThearmes.setText(tvShowSelectThearmes.getText()
                    .toString() + "  " + mSelectShowThermes.get(i).toString());
        }
    }

    /**
     * Removes from the summary every entry equal to one of the section's labels. Callers clear
     * their own label list only after calling this.
     */
    private void clearSelectThermaes(ArrayList<String> arrayString) {
        for (int i = 0; i < mSelectShowThermes.size(); i++) {
            for (int j = 0; j < arrayString.size(); j++) {
                if (mSelectShowThermes.get(i).equals(
                        arrayString.get(j).toString()))
                    mSelectShowThermes.remove(i);
            }
        }
    }

    /**
     * Toggles id in the section's parallel lists. If the id is found at index i, both lists lose
     * index i, the "-" prefix is removed and the tag turns plain yellow. Otherwise the id is added
     * along with the label without its prefix, and the tag gets a "-" and bold-italic white text.
     * In single-term mode the add is refused once the list already has one entry, so tapping a
     * second tag leaves everything unchanged.
     */
    private void removeThermaes(ArrayList<Integer> array,
                                ArrayList<String> arrayString, int id, TextView view,
                                ImageButton imageButton, TextView tv) {

        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == id) {
                arrayString.remove(i);
                array.remove(i);
                // The reset button and heading are refreshed after the lists change, so they
                // reflect the new size.
                setVisibilityReset(imageButton, array, tv);
                view.setText(view.getText().toString().substring(1,
                        view.getText().toString().length()));
                view.setTypeface(Typeface.DEFAULT);
                view.setTextColor(Color.parseColor(getResources().getString(
                        R.color.yellowColor)));
                return;
            }
        }
        if (!onlyOneTermSelectionFlag || array.size() <= 0) {
            view.setText("-" + view.getText().toString());
            view.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC),
                    Typeface.BOLD_ITALIC);
            view.setTextColor(Color.parseColor(getResources().getString(
                    R.color.WhiteColor)));
            array.add(id);
            arrayString.add(view.getText().toString()
                    .substring(1, view.getText().toString().length()));

            setVisibilityReset(imageButton, array, tv);
        }

    }

    /**
     * An empty section hides its reset button and greys its heading. A non-empty one shows the
     * button and gives the heading white text with a shadow.
     */
    private void setVisibilityReset(ImageButton imageButton,
                                    ArrayList<Integer> array, TextView view) {
        if (array.size() == 0) {
            imageButton.setVisibility(View.INVISIBLE);
            view.setTextColor(Color.parseColor(getResources().getString(
                    R.color.greyColor)));
            view.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
        } else {
            imageButton.setVisibility(View.VISIBLE);
            view.setTextColor(Color.parseColor(getResources().getString(
                    R.color.WhiteColor)));
            view.setShadowLayer(2, 5, 5, Color.parseColor("#000000"));
        }
    }

    /**
     * count is taken before the toggle. The summary is updated unless single-term mode is on and
     * the list shrank. For example, in single-term mode with count 1, a deselect leaves size 0, so
     * the summary is not updated.
     */
    private void setOnTouchLike(final TextView view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = Integer.parseInt(String.valueOf(view.getTag()));
                int count = interimLike.size();
                removeThermaes(interimLike, interimLikeString, id, view,
                        btnResetLike, tvLike);
                if (!onlyOneTermSelectionFlag || count <= 0 || count <= interimLike.size()) {
                    selectThermaes(view);
                    showSelectThermaes();
                }
            }
        });
    }

    public int getGeo() {
        return geo;
    }

    /**
     * Lays out tblHobbies the same way as createTableLike, three per row, with empty trailing
     * cells, but without skipping items that have children.
     */
    private void createTableHobbies(int type) {
        // receiving a list of tags
        Cursor cursor = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(type);
        tblHobbies.removeAllViewsInLayout();
        int count = cursor.getCount();
        TableRow[] tr = new TableRow[count];
        TextView[] tv = new TextView[count * 3 + 1];
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Create a row object
            int position = cursor.getPosition();
            tr[position] = new TableRow(this);
            tr[position].setTag(position);
            // Loop on columns in the row to set the value of the
            // Textview in the table
            for (int j = 1; j <= 3; j++) {
                tv[j] = new TextView(this);
                // define the properties of the view
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        android.widget.TableRow.LayoutParams.FILL_PARENT,
                        android.widget.TableRow.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                params.setMargins(0, pading, 0, pading);
                tv[j].setGravity(Gravity.LEFT);
                tv[j].getTextSize();
                tv[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv[j].setTextColor(Color.parseColor(getResources().getString(
                        R.color.yellowColor)));
                // Set the column content
                // Set the text based on the column id
                try {
                    switch (j) {
                        case 1:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchHobbies(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        case 2:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchHobbies(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        case 3:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchHobbies(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tv[j].setLayoutParams(params);
                // Set the new Textview in the row
                tr[position].addView(tv[j]);
            }
            // Insert the line in the table
            tblHobbies.addView(tr[position]);
            cursor.moveToNext();
        }

    }

    /**
     * Unlike the like section, there is no single-term check here, so every tap also toggles the
     * summary entry.
     */
    private void setOnTouchHobbies(final TextView view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = Integer.parseInt(String.valueOf(view.getTag()));
                removeThermaes(interimHobbies, interimHobbiesString, id, view,
                        btnResetHobbies, tvHobbies);
                selectThermaes(view);
                showSelectThermaes();
            }
        });
    }

    /**
     * Builds the fashion/games table in the same layout; the heading text was already set by
     * createTable.
     */
    private void createTableFashionOrGames(int type) {
        // receiving a list of tags
        Cursor cursor = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(type);
        Log.d(MainActivity.TAG, "cursor = " + cursor.getCount());
        tblFashionOrGames.removeAllViewsInLayout();
        int count = cursor.getCount();

        TableRow[] tr = new TableRow[count];
        TextView[] tv = new TextView[count * 3 + 1];

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Create a row object
            int position = cursor.getPosition();
            tr[position] = new TableRow(this);
            tr[position].setTag(position);
            // Loop on columns in the row to set the value of the
            // Textview in the table
            for (int j = 1; j <= 3; j++) {

                tv[j] = new TextView(this);
                // define the properties of the view

                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        android.widget.TableRow.LayoutParams.FILL_PARENT,
                        android.widget.TableRow.LayoutParams.WRAP_CONTENT);
                params.weight = 1;

                params.setMargins(0, pading, 0, pading);
                tv[j].setGravity(Gravity.LEFT);
                tv[j].getTextSize();
                tv[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv[j].setTextColor(Color.parseColor(getResources().getString(
                        R.color.yellowColor)));
                // Set the column content

                // Set the text based on the column id
                try {
                    switch (j) {
                        case 1:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchFashionOrGames(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        case 2:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));

                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchFashionOrGames(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        case 3:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));

                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchFashionOrGames(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv[j].setLayoutParams(params);
                // Set the new Textview in the row
                tr[position].addView(tv[j]);
            }
            // Insert the line in the table
            tblFashionOrGames.addView(tr[position]);
            cursor.moveToNext();
        }

    }

    private void setOnTouchFashionOrGames(final TextView view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = Integer.parseInt(String.valueOf(view.getTag()));
                removeThermaes(interimFashionOrGames,
                        interimFashionOrGamesString, id, view,
                        btnResetFashionOrGames, tvFashionOrGames);
                selectThermaes(view);
                showSelectThermaes();
            }
        });
    }

    /**
     * The cells use WRAP_CONTENT width with weight 1, while the other tables use FILL_PARENT, or 0
     * in the sport table.
     */
    private void createTableForCouse(int type) {
        // receiving a list of tags
        Cursor cursor = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(type);
        tblForCause.removeAllViewsInLayout();
        int count = cursor.getCount();
        TableRow[] tr = new TableRow[count];
        TextView[] tv = new TextView[count * 3 + 1];
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Create a row object
            int position = cursor.getPosition();
            tr[position] = new TableRow(this);
            tr[position].setTag(position);
            // Loop on columns in the row to set the value of the
            // Textview in the table
            for (int j = 1; j <= 3; j++) {
                tv[j] = new TextView(this);
                // define the properties of the view
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        android.widget.TableRow.LayoutParams.WRAP_CONTENT,
                        android.widget.TableRow.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                params.setMargins(0, pading, 0, pading);
                tv[j].getTextSize();
                tv[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv[j].setGravity(Gravity.LEFT);
                tv[j].setTextColor(Color.parseColor(getResources().getString(
                        R.color.yellowColor)));
                // Set the column content

                // Set the text based on the column id
                try {
                    switch (j) {
                        case 1:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForCause(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        case 2:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForCause(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        case 3:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForCause(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tv[j].setLayoutParams(params);
                // Set the new Textview in the row
                tr[position].addView(tv[j]);
            }
            // Insert the line in the table
            tblForCause.addView(tr[position]);
            cursor.moveToNext();
        }

    }

    private void setOnTouchForCause(final TextView view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = Integer.parseInt(String.valueOf(view.getTag()));
                removeThermaes(interimForCouse, interimForCouseString, id, view,
                        btnResetForCause, tvForCouse);
                selectThermaes(view);
                showSelectThermaes();
            }
        });
    }

    /**
     * The cells have zero width and weight 1, so the three columns split the row evenly whatever
     * the label lengths.
     */
    private void createTableSport(int type) {
        // receiving a list of tags
        Cursor cursor = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(type);
        Log.d(MainActivity.TAG, "cursor = " + cursor.getCount());
        tblSport.removeAllViewsInLayout();
        int count = cursor.getCount();

        TableRow[] tr = new TableRow[count];
        TextView[] tv = new TextView[count * 3 + 1];

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Create a row object
            int position = cursor.getPosition();
            tr[position] = new TableRow(this);
            tr[position].setTag(position);
            // Loop on columns in the row to set the value of the
            // Textview in the table
            for (int j = 1; j <= 3; j++) {
                tv[j] = new TextView(this);
                // define the properties of the view
                TableRow.LayoutParams params = new TableRow.LayoutParams(0,
                        android.widget.TableRow.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                tv[j].getTextSize();
                tv[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                params.setMargins(0, pading, 0, pading);
                tv[j].setGravity(Gravity.LEFT);
                tv[j].setTextColor(Color.parseColor(getResources().getString(
                        R.color.yellowColor)));

                // Set the column content
                // Set the text based on the column id
                try {
                    switch (j) {
                        case 1:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));

                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchSport(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }                            cursor.moveToNext();
                            break;
                        case 2:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchSport(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            cursor.moveToNext();
                            break;
                        case 3:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchSport(tv[j]);
                            for (Integer selectedTerm : selectedTerms) {
                                if (selectedTerm == Integer.parseInt(tv[j].getTag().toString())) {
                                    tv[j].performClick();
                                    selectedTerms.remove(selectedTerm);
                                    break;
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tv[j].setLayoutParams(params);
                // Set the new Textview in the row
                tr[position].addView(tv[j]);
            }
            // Insert the line in the table
            tblSport.addView(tr[position]);
            cursor.moveToNext();
        }

    }

    private void setOnTouchSport(final TextView view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = Integer.parseInt(String.valueOf(view.getTag()));
                removeThermaes(interimSport, interimSportString, id, view,
                        btnResetSport, tvSport);
                selectThermaes(view);
                showSelectThermaes();
            }
        });
    }

    /**
     * Returns false except for max-plus down and up, so the other views' click listeners still
     * fire. The label cases do not check the action, so each event of a gesture, such as down,
     * moves and up, runs the reset again.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            // Only the touch down of a tap requests the contact while idContacts > 0.
            case R.id.tvTitle:
                if (idContacts > 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
                    getContact(idContacts);
                }
                break;
            case R.id.tvRomance:
                sbRomance.setProgress(0);
                IdRomance = 0;
                setColorText(tvRomance, 0, btnResetRomance);
                getRomanceId(0);

                break;
            case R.id.tvProximity:
                sbProximity.setProgress(0);
                IdBlis = 0;
                setColorText(tvProximity, 0, btnResetProximity);
                getBlisId(0);
                break;
            // Touching the like heading chooses only between the she and he tables. Unlike
            // btnResetLike, it has no idSex 2 branch.
            case R.id.tvLike:
                interimLike.clear();
                if (idSex == 1) {
                    createTableLike(shelike);
                } else {
                    createTableLike(helike);
                }

                clearSelectThermaes(interimLikeString);
                interimLikeString.clear();
                showSelectThermaes();
                btnResetLike.setVisibility(View.INVISIBLE);
                tvLike.setTextColor(Color.parseColor(getResources().getString(
                        R.color.greyColor)));
                break;
            case R.id.tvHobbies:
                interimHobbies.clear();
                if (idSex == 1) {
                    createTableHobbies(sheHobbies);
                } else {
                    createTableHobbies(heHobbies);
                }

                clearSelectThermaes(interimHobbiesString);
                interimHobbiesString.clear();
                showSelectThermaes();
                btnResetHobbies.setVisibility(View.INVISIBLE);
                tvHobbies.setTextColor(Color.parseColor(getResources()
                        .getString(R.color.greyColor)));
                break;
            case R.id.tvFashionOrGames:
                interimFashionOrGames.clear();
                if (idSex == 1) {
                    createTableFashionOrGames(sheFashion);
                } else {
                    createTableFashionOrGames(heGames);
                }

                clearSelectThermaes(interimFashionOrGamesString);
                interimFashionOrGamesString.clear();
                showSelectThermaes();
                btnResetFashionOrGames.setVisibility(View.INVISIBLE);
                tvFashionOrGames
                        .setTextColor(Color.parseColor(getResources().getString(
                                R.color.greyColor)));

                break;
            case R.id.tvForCause:
                interimForCouse.clear();
                if (idSex == 1) {
                    createTableForCouse(sheForCouse);
                } else {
                    createTableForCouse(heForCouse);
                }
                clearSelectThermaes(interimForCouseString);
                interimForCouseString.clear();
                showSelectThermaes();
                btnResetForCause.setVisibility(View.INVISIBLE);
                tvForCouse.setTextColor(Color.parseColor(getResources()
                        .getString(R.color.greyColor)));
                break;
            case R.id.tvSport:
                interimSport.clear();
                if (idSex == 1) {
                    createTableSport(sheSport);
                } else {
                    createTableSport(heSport);
                }
                clearSelectThermaes(interimSportString);
                interimSportString.clear();
                showSelectThermaes();
                btnResetSport.setVisibility(View.INVISIBLE);
                tvSport.setTextColor(Color.parseColor(getResources().getString(
                        R.color.greyColor)));
                break;
            // The activity reset goes back to 250, the neutral middle of the bar, rather than 0.
            case R.id.tvActivity:

                setColorTextActivity(tvActivity, 250, btnResetActivity);

                getActivityId(0, 0);
                sbActivity.setProgress(250);
                IdActivity = 250;

                break;
            case R.id.tvStatus:
                getStatusId(0);
                sbStatus.setProgress(0);
                IdStatus = 0;

                setColorText(tvStatus, 0, btnResetStatus);
                break;

            case R.id.btnMinPlus:
                // ACTION_DOWN starts the repeating change, and ACTION_UP or a cancelled gesture stops it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The flag is set before the thread starts, because the loop checks it first
                    // and would otherwise end at once.
                    setIncrementPrice(true);
                    incrementMinPrice(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setIncrementPrice(false);
                }
                break;

            case R.id.btnMinMinus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setIncrementPrice(true);
                    incrementMinPrice(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setIncrementPrice(false);

                }
                break;
            case R.id.btnMaxMinus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setIncrementPrice(true);
                    incrementMaxPrice(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setIncrementPrice(false);

                }
                break;
            case R.id.btnMaxPlus:
                // The max-plus down and up events are consumed, so its click listener does not
                // fire for them.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setIncrementPrice(true);
                    incrementMaxPrice(true);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setIncrementPrice(false);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Fetches the contact through ApiClient and opens the editor with the reply. An error callback
     * does nothing.
     */
    private void getContact(final Integer contactId) {
        ApiClient api = new ApiClient(getApplication());
        api.getContact(contactId, new ApiClient.ApiCallback<GetContactResponse>() {

            @Override
            public void response(GetContactResponse response) {
                openContactEditor(contactId, response);
            }

            @Override
            public void error() {

            }

        });

    }

    /**
     * Opens SaveContactsActivity in edit mode with the contact as JSON. Request code 0 falls into
     * the default branch of onActivityResult.
     */
    private void openContactEditor(Integer contactId, GetContactResponse contactResponse) {
        Intent intent = new Intent(this, SaveContactsActivity.class);
        SearchParam searchParam = new SearchParam(contactId, contactResponse);
        intent.putExtra("type", "edit");
        intent.putExtra("contact", new Gson().toJson(searchParam));
        intent.putExtra("invisible", new Boolean(true));
        startActivityForResult(intent, 0);
    }


    /**
     * Starts a thread that changes the max price every 250 ms while the flag is true. Each tick
     * posts a UI task that re-reads the editor, applies one step and writes the result back; text
     * that is not a number becomes "0". For example, with a step of 100 and "1000" in the field,
     * holding for one second gives about four ticks, ending near 1400.
     */
    private void incrementMaxPrice(final boolean type) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isIncrementsPrice()) {
                    try {
                        setFocus(etMaxPrice);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    maxPriceValue = Integer.parseInt(etMaxPrice
                                            .getText().toString());
                                    setMaxValuePrice(type);
                                    etMaxPrice.setText(String
                                            .valueOf(getMaxValuePrice()));
                                } catch (Exception e) {
                                    etMaxPrice.setText("0");
                                }
                            }
                        });
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The synchronized modifier covers only starting the thread; the method returns immediately.
     * The loop works like incrementMaxPrice, on etMinPrice.
     */
    synchronized private void incrementMinPrice(final boolean type) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isIncrementsPrice()) {
                    try {
                        setFocus(etMinPrice);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    minPriceValue = Integer
                                            .parseInt(etMinPrice.getText()
                                                    .toString());
                                    setMinValuePrice(type);
                                    etMinPrice.setText(String
                                            .valueOf(getMinValuePrice()));
                                } catch (Exception e) {

                                    etMinPrice.setText("0");
                                }

                            }
                        });
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Both accessors synchronize on the activity, so the false written on touch-up is seen by the
     * worker's next check.
     */
    synchronized private boolean isIncrementsPrice() {
        return incrementsPrice;
    }

    synchronized private void setIncrementPrice(boolean inc) {
        incrementsPrice = inc;
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null && nInfo.isConnected()) {
            return true;
        } else
            return false;
    }

    /**
     * Holds the "end" value from the last successful search reply.
     */
    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        SearchOptionsActivity.end = end;
    }

    public static String get_id() {
        return _id;
    }

    public static void set_id(String _id) {
        SearchOptionsActivity._id = _id;
    }

    public String getWhomWG() {
        return whomWG;
    }

    public void setWhomWG(String whomWG) {
        this.whomWG = whomWG;
    }

    public static void setIam(Integer iam) {
        SearchOptionsActivity.iam = iam;
    }

    public static Integer getIam() {
        return iam;
    }

    /**
     * Resets the static term arrays and clears IdLike. The sliders are set to -1 here, not the 0
     * used by onCreate. The labels and idContacts are left unchanged.
     */
    public static void cleanSomeData() {
        idThermaes = new int[1];
        idEvents = new int[1];
        idProfession = new int[1];
        IdLike = new int[0];
        IdActivity = -1;
        IdBlis = -1;
        IdRomance = -1;
        IdStatus = -1;
    }

}
