/*
 * Shows the user's contacts as gift-search targets and routes each contact to editing, search
 * options or a gift list. When the view is built, phone contacts are read from the device if the
 * user allowed it. A GetFrendlist task sends them to the server, and the "contactlist" reply is
 * parsed by getListContact into the static searchParam list, which initView binds to a
 * FrendlistAdapter. Row button taps store lastPositionClick and lastSearchParam. If sex or age is
 * unknown (-1), an AgeSexContactsDialog asks for them first and changeSexAge replays the tap.
 * Results from SaveContactsActivity (request code 0) then remove, update or add entries in the
 * shared list.
 */
package tut.nahodimpodarki.ru.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.yandex.metrica.Counter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SaveContactsActivity;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SelectPeopleActivity;
import tut.nahodimpodarki.ru.adapters.FrendlistAdapter;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.contacts.GetContactResponse;
import tut.nahodimpodarki.ru.data.Dates;
import tut.nahodimpodarki.ru.data.Frendlist;
import tut.nahodimpodarki.ru.data.SearchParam;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.utils.MetricaEvents;
import tut.nahodimpodarki.ru.utils.SharedParameters;
import tut.nahodimpodarki.ru.views.AgeSexContactsDialog;

/**
 * Acts as the click listener for its own buttons, the callback for the sex/age dialog and the
 * handler for each row's left, center and right buttons.
 */
public class ContactsFragment extends Fragment implements View.OnClickListener, AgeSexContactsDialog.ChangeContactSexAgeListerner, FrendlistAdapter.LeftCenterRightListener {

    /**
     * Result codes that SaveContactsActivity returns; onActivityResult uses them to choose between
     * removing, replacing or appending a contact.
     */
    public static final int REMOVE = 0;
    public static final int UPDATE = 1;
    public static final int ADD = 2;
    /**
     * Used as the step in setDefaultPrice when no geo-specific step is found.
     */
    public static final int DEFAULT_STEP = 1;
    /**
     * When true, the first initView opens the search flow for the list's first entry, then clears
     * the flag so it happens only once.
     */
    private boolean searchForMe = false;

    /**
     * Static, so it outlives the fragment instance; a non-null value on later onCreateView calls
     * means the list is rebuilt from the cached searchParam.
     */
    private static List<Frendlist> inviteFriends;
    /**
     * Backs the adapter and is shared by every instance and static helper. Index 0 is treated as
     * the user's own entry (setIam and the "search for me" metric).
     */
    private static List<SearchParam> searchParam;
    /**
     * Contact whose row button was tapped last; changeSexAge replays the action on it and the
     * collection-count helpers adjust it.
     */
    private static SearchParam lastSearchParam = null;
    /**
     * Static so the static helpers can refresh the list; they call it without a null check, so
     * initView must have run first.
     */
    private static FrendlistAdapter adapter;
    /**
     * JSON text taken from the activity intent in initView and parsed by getPriceAndStep on every
     * search-options launch.
     */
    static String geolist;
    private static int geo;
    private ImageButton btnAddFriend;
    public ImageButton btnArrowUp;
    private Button btnCollectionCouncil;
    private Button btnNearestDate;
    private Button btnPhotoGifts;
    private Activity activity;
    /**
     * Dialog that asks for missing sex and age before a row action can go ahead.
     */
    private AgeSexContactsDialog asDialog;

    private ListView list;
    private Context mContext;
    /**
     * Mirrors the saved preference; while false, the panel that offers to import phone contacts is
     * shown.
     */
    private boolean useContacts;
    /**
     * Passed as the age id when starting the add-contact screen, so a new contact begins with no
     * age chosen.
     */
    private final int DEFAULT_VALUE = 0;
    // 1 - left, 2 - center, 3 - right button of the last clicked contact
    private Integer lastPositionClick = 0;


    public ContactsFragment() {
    }

    /**
     * Lets the host request that the first contact's search opens automatically once the list
     * arrives.
     */
    public ContactsFragment(boolean searchForMe) {
        this.searchForMe = searchForMe;
    }

    /**
     * Appends without notifying the adapter. It needs searchParam to be non-null, which holds only
     * after a server reply or a cached list exists.
     */
    public static void addOne(SearchParam searchParam) {
        ContactsFragment.searchParam.add(searchParam);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_contacts, null);
        activity = getActivity();
        mContext = getActivity().getApplicationContext();
        btnArrowUp = (ImageButton) view.findViewById(R.id.btnUp);
        btnArrowUp.setOnClickListener(this);
        btnAddFriend = (ImageButton) view.findViewById(R.id.btnAddFriend);
        btnAddFriend.setOnClickListener(this);

        // Read before the list is built, because it decides whether device contacts are read and
        // sent at all.
        useContacts = SharedParameters.getInstance(mContext).getUseContacts();


        list = (ListView) view.findViewById(R.id.list_friends);
        boolean callService = true;
        // First creation: read device contacts only if allowed, otherwise send null. Later
        // creations show the cached list at once and still ask the server for a fresh copy.
        if (inviteFriends == null) {
            inviteFriends = (useContacts) ? getContacts() : null;
        } else {
            if (searchParam != null) {
                initView(searchParam);
            }
        }

        if (callService) {
            // The task only sends the request; the list is filled later, when the server replies
            // through its Response callback.
            GetFrendlist getFrendlist = new GetFrendlist(inviteFriends);
            getFrendlist.execute();
        }

        if (!useContacts) {
            // Offered only while contacts are not allowed; it lets the user opt in from this
            // screen.
            final View useContacts_view = view.findViewById(R.id.use_contacts);
            useContacts_view.setVisibility(View.VISIBLE);
            Button addContacts = (Button) view.findViewById(R.id.add_contacts);
            addContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.using_contacts)
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int id) {
                                            // On consent: record the metric, hide the panel, save
                                            // the choice, read contacts and resend them.
                                            // useContacts was false here, so the flip makes it
                                            // true.
                                            Counter.sharedInstance().reportEvent(MetricaEvents.ContactsGetTelBookEvent.name());
                                            useContacts_view.setVisibility(View.GONE);
                                            SharedParameters.getInstance(mContext).saveUseContacts(true);
                                            inviteFriends = getContacts();
                                            GetFrendlist getFrendlist = new GetFrendlist(inviteFriends);
                                            getFrendlist.execute();
                                            useContacts = !useContacts;
                                            dialog.cancel();
                                        }
                                    })

                            .setNegativeButton("Отмена",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int id) {
                                            dialog.cancel();
                                        }
                                    });
                    final AlertDialog alert;
                    alert = builder.create();
                    alert.show();
                }
            });

        }
        return view;
    }

    /**
     * Needs a non-empty list, a created view and an attached activity. It rebinds the adapter and
     * copies launch extras into Config and the geo fields.
     */
    public void initView(List<SearchParam> searchParam) {
        // Ids come from String.valueOf(getJSONInteger(...)), so they are numeric, or "-1" when the
        // id is missing.
        SearchOptionsActivity.setIam(Integer.parseInt(searchParam.get(0).getId()));
        if (searchForMe) {
            searchForMe = false;
            center(searchParam.get(0));
        }
        // A fresh adapter is created on each call, so the static helpers always refresh the one
        // currently shown.
        adapter = new FrendlistAdapter(activity, searchParam);
        adapter.setLeftCenterRightListener(this);
        list.setAdapter(adapter);

        Intent intent = getActivity().getIntent();
        // Missing extras default to 0 and are stored in Config for other screens.
        count_in_collection = intent.getIntExtra("count_in_collection", 0);
        days_of_next_event = intent.getIntExtra("days_of_next_event", 0);
        Config.getConfig(getActivity()).setCount_in_collection(count_in_collection);
        Config.getConfig(getActivity()).setDays_of_next_event(days_of_next_event);

        default_geo = intent.getIntExtra("default_geo", 0);
        // Kept for getPriceAndStep, which falls back to default prices while it is empty.
        geolist = intent.getStringExtra("geolist");
    }

    @Override
    public void changeSexAge(int sexId, int ageId, int contactId) {
        adapter.changeSexAge(sexId, ageId, contactId);

        switch (lastPositionClick) {
            case 1:
                left(lastSearchParam);
                break;
            case 2:
                center(lastSearchParam);
                break;
            case 3:
                right(lastSearchParam);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddFriend:
                Counter.sharedInstance().reportEvent(MetricaEvents.ContactsAddNewEvent.name());
                SearchOptionsActivity.setIdAge(DEFAULT_VALUE);
                Intent intent = new Intent(getActivity(), SaveContactsActivity.class);
                intent.putExtra("type", "add");
                // Request code 0 routes the result to the branches in onActivityResult.
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * Keeps the count on the last tapped contact in step after a gift is added elsewhere; it does
     * nothing if no row was tapped yet.
     */
    public static void addCollectionCount() {
        if (lastSearchParam != null) {
            lastSearchParam.setCountCollection(lastSearchParam.getCountCollection() + 1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counterpart of addCollectionCount; it applies no lower bound, so repeated calls can go below
     * zero.
     */
    public static void removeCollectionCount() {
        if (lastSearchParam != null) {
            lastSearchParam.setCountCollection(lastSearchParam.getCountCollection() - 1);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from request code 0 that carry data change the list; any other result just
        // redraws it.
        if (data != null && requestCode == 0) {
            if (resultCode == REMOVE) {
                String removeContactId = data.getStringExtra("removeContactId");
                // Finds the entry by id. The break after remove is required, since the for-each
                // iterator would throw ConcurrentModificationException if it continued.
                for (SearchParam sp : searchParam) {
                    if (sp.getId().equals(removeContactId)) {
                        SelectPeopleActivity activity = (SelectPeopleActivity) getActivity();
                        Integer fullCollection = SelectPeopleActivity.getFullCollection();
                        // The removed contact's items leave the overall total: a total of 10 minus
                        // a count of 3 leaves 7.
                        fullCollection = fullCollection - sp.getCountCollection();
                        SelectPeopleActivity activity1 = (SelectPeopleActivity) getActivity();
                        SelectPeopleActivity.setFullCollection(fullCollection);
                        searchParam.remove(sp);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (resultCode == UPDATE) {
                // The extra holds a Gson-serialized SearchParam. Replacing it at the same index
                // keeps the entry's position in the list.
                String json = data.getStringExtra("updateContactId");
                SearchParam updatedContact = new Gson().fromJson(json, SearchParam.class);
                for (int i = 0; i < searchParam.size(); i++) {
                    SearchParam sp = searchParam.get(i);
                    if (sp.getId().equals(updatedContact.getId())) {
                        searchParam.set(i, updatedContact);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (resultCode == ADD) {
                // The new contact's items join the overall total (10 + 2 = 12). center then opens
                // its search, or first asks for sex and age.
                String json = data.getStringExtra("addContactId");
                SearchParam addContact = new Gson().fromJson(json, SearchParam.class);
                SelectPeopleActivity activity = (SelectPeopleActivity) getActivity();
                Integer fullCollection = SelectPeopleActivity.getFullCollection();
                fullCollection = fullCollection + addContact.getCountCollection();
                SelectPeopleActivity activity1 = (SelectPeopleActivity) getActivity();
                SelectPeopleActivity.setFullCollection(fullCollection);
                addContactToList(addContact);
                center(addContact);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static so other screens can append. Like the other helpers, it needs searchParam and adapter
     * to be set.
     */
    public static void addContactToList(SearchParam addContact) {
        searchParam.add(addContact);
        adapter.notifyDataSetChanged();
    }


    /**
     * Fallback price range used by setDefaultPrice when geolist is empty, fails to parse, or geo
     * equals default_geo.
     */
    final int DEFAULT_MIN_PRICE = 100;
    final int DEFAULT_MAX_PRICE = 3000;
    private int default_geo;
    int count_in_collection;
    int days_of_next_event;

    @Override
    public void left(SearchParam searchParam) {
        lastPositionClick = 1;
        lastSearchParam = searchParam;
        // Integer.valueOf throws NumberFormatException if the id is not numeric.
        int idContacts = Integer.valueOf(searchParam.getId());
        int idSex = searchParam.getsSex();
        int idAge = searchParam.getsAge();

        // -1 is what getJSONInteger yields for a missing value. Both sex and age are needed before
        // editing. Otherwise the dialog asks for them and changeSexAge replays this action.
        if (idSex != -1 && idAge != -1) {
            // Refreshes the contact from the server, then startActivityForPosition opens the edit
            // screen because lastPositionClick is 1.
            getUpdatedContact(searchParam);
        } else {
            asDialog = new AgeSexContactsDialog(activity, idContacts);
            asDialog.addSelectAgeSexListener(this);
            asDialog.show();
        }
    }

    @Override
    public void center(SearchParam searchParam) {
        lastPositionClick = 2;
        lastSearchParam = searchParam;
        if (searchParam.getsSex() != -1 && searchParam.getsAge() != -1) {
            getUpdatedContact(searchParam);
        } else {
            asDialog = new AgeSexContactsDialog(activity, Integer.parseInt(searchParam.getId()));
            asDialog.addSelectAgeSexListener(this);
            asDialog.show();
        }
    }

    /**
     * Fetches the contact from the server and writes into the same object the list holds, so the
     * row shows the new values. On error it goes ahead with the cached data.
     */
    private void getUpdatedContact(final SearchParam searchParam) {
        final ApiClient api = new ApiClient(getActivity().getApplicationContext());
        api.getContact(Integer.valueOf(searchParam.getId()), new ApiClient.ApiCallback<GetContactResponse>() {
            @Override
            public void response(GetContactResponse response) {
                // Terms-based fields are copied only when terms are present; the collection count
                // below is updated in every successful reply.
                if (response.getSearch_param().getTerms() != null) {
                    searchParam.setsPrice_min(response.getSearch_param().getPrice_min());
                    searchParam.setsPrice_max(response.getSearch_param().getPrice_max());
                    searchParam.setActiv(response.getSearch_param().getActiv());
                    searchParam.setBlis(response.getSearch_param().getBlis());
                    searchParam.setRomantika(response.getSearch_param().getRomantika());
                    searchParam.setStatus(response.getSearch_param().getStatus());

                    List<Integer> array = response.getSearch_param().getTerms().getChto_nravitsya();
                    // Copies the boxed list into the int[] that SearchParam stores.
                    int chto_nravitsya[] = new int[array.size()];
                    for (int i = 0; i < array.size(); i++) {
                        chto_nravitsya[i] = array.get(i);
                    }
                    searchParam.setsChto_nravitsya(chto_nravitsya);
                    // Only the first value is kept: a komu of [5, 7] becomes 5. Empty or missing
                    // lists leave the old value.
                    if (response.getSearch_param().getTerms().getKomu() != null && response.getSearch_param().getTerms().getKomu().size() > 0) {
                        Integer komu = response.getSearch_param().getTerms().getKomu().get(0);
                        searchParam.setsKomu(komu);
                    }
                    if (response.getSearch_param().getTerms().getProfessiya() != null && response.getSearch_param().getTerms().getProfessiya().size() > 0) {
                        Integer professiya = response.getSearch_param().getTerms().getProfessiya().get(0);
                        searchParam.setsProfessiya(professiya);
                    }
                    if (response.getSearch_param().getTerms().getSobitiya() != null && response.getSearch_param().getTerms().getSobitiya().size() > 0) {
                        // Stored as a one-element array, and startSearchOptionsActivity reads only
                        // index 0.
                        int[] sobitiya = new int[1];
                        sobitiya[0] = response.getSearch_param().getTerms().getSobitiya().get(0);
                        searchParam.setsSobitiya(sobitiya);
                    }

                }
                searchParam.setCountCollection(response.getCount_in_collection());
                // Runs on success and on error, so a tap always leads to a screen.
                startActivityForPosition(searchParam);
            }

            @Override
            public void error() {
                startActivityForPosition(searchParam);
            }
        });
    }

    /**
     * Dispatches on the stored tap: 1 opens editing, 2 opens search options. It then resets to 0
     * so a later dialog callback does not replay an action that already ran.
     */
    private void startActivityForPosition(SearchParam searchParam) {
        if (lastPositionClick == 1) {
            startSaveContactsActivity(searchParam);
        } else if (lastPositionClick == 2) {
            // Compares against the first list entry, the user's own, to pick which metric to
            // report.
            if (ContactsFragment.searchParam.get(0).equals(searchParam)) {
                Counter.sharedInstance().reportEvent(MetricaEvents.ContactsSearchForMeEvent.name());
            } else {
                Counter.sharedInstance().reportEvent(MetricaEvents.ContactsSearchEvent.name());
            }
            startSearchOptionsActivity(searchParam);
        } else if (lastPositionClick == 3) {
        }
        lastPositionClick = 0;
    }

    /**
     * Opens editing with request code 0, so REMOVE, UPDATE or ADD results come back to
     * onActivityResult.
     */
    private void startSaveContactsActivity(SearchParam searchParam) {
        Intent intent = new Intent(getActivity(), SaveContactsActivity.class);
        intent.putExtra("type", "edit");
        String contact = new Gson().toJson(searchParam);
        intent.putExtra("contact", contact);
        startActivityForResult(intent, 0);
    }

    /**
     * Builds the search-options intent from the contact's fields plus the price range for the
     * current geo.
     */
    private void startSearchOptionsActivity(SearchParam searchParam) {
        int geo = getGeo();
        // Yields {min, max, step} for the current geo, for example {100, 3000, 1} when the
        // defaults apply.
        int priceAndStep[] = getPriceAndStep(geo);
        int idContacts = Integer.valueOf(searchParam.getId());
        SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
        searchOptionsActivity.setIdContacts(idContacts);

        String sex = searchParam.getName();
        String _id = searchParam.getId();
        Log.d(MainActivity.TAG, "idSex = " + searchParam.getsSex() + "idAge = " + searchParam.getAge());
        Log.d(MainActivity.TAG, "idAgeItem ==" + searchParam.getsAge());

        Intent mIntent = new Intent(mContext, SearchOptionsActivity.class);
        mIntent.putExtra("type", "ListFriends");
        mIntent.putExtra("priceAndStep", priceAndStep);
        mIntent.putExtra("geo", geo);
        mIntent.putExtra("sex", sex);
        mIntent.putExtra("idSex", searchParam.getsSex());
        mIntent.putExtra("idAge", searchParam.getsAge());
        mIntent.putExtra("idContacts", idContacts);
        mIntent.putExtra("_id", _id);
        mIntent.putExtra("min", searchParam.getsPrice_min());
        mIntent.putExtra("max", searchParam.getsPrice_max());
        mIntent.putExtra("activ", searchParam.getActiv());
        mIntent.putExtra("blis", searchParam.getBlis());
        mIntent.putExtra("romantika", searchParam.getRomantika());
        mIntent.putExtra("status", searchParam.getStatus());
        mIntent.putIntegerArrayListExtra("selectedTerms", searchParam.getSelectedTerms());
        // Optional terms are sent only when set and positive, so -1 or 0 leave the extra absent.
        if (searchParam.getsKomu() != null && searchParam.getsKomu() > 0) {
            mIntent.putExtra("komu", searchParam.getsKomu());
        }
        if (searchParam.getsProfessiya() != null && searchParam.getsProfessiya() > 0) {
            mIntent.putExtra("professiya", searchParam.getsProfessiya());
        }
        if (searchParam.getsSobitiya() != null && searchParam.getsSobitiya().length > 0) {
            mIntent.putExtra("sobitiya", searchParam.getsSobitiya()[0]);
        }
        // -1 marks a missing count, so it is left out of the extras; 0 is still sent.
        if (searchParam.getCountCollection() >= 0) {
            mIntent.putExtra("collectionCount", searchParam.getCountCollection());
        }

        startActivity(mIntent);
    }

    @Override
    public void right(SearchParam searchParam) {
        lastPositionClick = 3;
        lastSearchParam = searchParam;
        int idContacts = Integer.valueOf(searchParam.getId());
        int idSex = searchParam.getsSex();
        int idAge = searchParam.getsAge();
        if (idSex != -1 && idAge != -1) {
            // Reset at once, because this path opens its screen directly instead of going through
            // startActivityForPosition.
            lastPositionClick = 0;
            SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
            searchOptionsActivity.setIdContacts(idContacts);
            Intent intent = new Intent(mContext, GiftListActivity.class);
            intent.putExtra("json", "");
            intent.putExtra("forWho", "");
            startActivity(intent);
        } else {
            asDialog = new AgeSexContactsDialog(activity, idContacts);
            asDialog.addSelectAgeSexListener(this);
            asDialog.show();
        }
    }


    /**
     * Sends the contact data in onPreExecute on the UI thread and handles server replies in
     * Response. Only the sendContacts reply changes the list.
     */
    public class GetFrendlist extends AsyncTask<Void, Void, Boolean> implements ResponseListener {
        List<Frendlist> inviteFriends;
        List<Frendlist> mFrendlist;
        /**
         * Set to true once a "contactlist" reply arrives; doInBackground waits on it.
         */
        boolean done = true;
        JSONObject innerObject;

        public GetFrendlist(List<Frendlist> inviteFriends) {
            this.inviteFriends = inviteFriends;
        }

        @Override
        protected void onPreExecute() {
            // Carries the device contacts, or null when import is off, together with the user's
            // token.
            RequestContainer rc = RequestContainer.setContactData(inviteFriends, Config.getConfig(mContext).getToken());
            rc.setResponseListener(this);
            HTTPConnector.getInstance().SendRequest(rc);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Busy-waits while done is false and stops after 10000 ms measured from entry.
            long cTime = new Date().getTime();
            while (!done) {
                if (10000 + cTime <= new Date().getTime()) {
                    done = false;
                    break;
                }
            }
            return done;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (done) {

            }
        }

        @Override
        public void Response(RequestContainer rc) {
            // Frendlist replies go to getFrendlistArray on "ok"; any other status logs the error
            // code.
            if (rc.getType() == RequestContainer.RequestType.Frendlist) {
                String response = rc.getResponse();
                try {
                    JSONObject obj = new JSONObject(response);
                    Log.i(MainActivity.TAG, "Frendlist: " + obj.toString());
                    if (obj.getString("status").equals("ok")) {
                        innerObject = obj.getJSONObject("data");
                        getFrendlistArray(innerObject.getJSONObject("frendlist"));
                    } else {
                        Log.i(MainActivity.TAG, "ERROR" + obj.getInt("code"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (rc.getType() == RequestContainer.RequestType.sendContacts) {
                String response = rc.getResponse();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("ok")) {
                        Log.i(MainActivity.TAG, "SendContacts: " + obj.toString(4));
                        if (obj.has("contactlist")) {
                            done = true;
                            // Replaces the shared static list, so every instance and static helper
                            // sees the server's version from now on.
                            searchParam = getListContact(obj.getJSONObject("contactlist"));
                            // initView touches the adapter and ListView, so it is posted to the UI
                            // thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView(searchParam);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Starts a new empty list once "item" and "count" are read. If either key is missing, the
         * JSONException is logged and the previous mFrendlist, possibly null, is returned.
         */
        public List<Frendlist> getFrendlistArray(JSONObject frendlist) {


            try {
                JSONArray items = frendlist.getJSONArray("item");
                String count = frendlist.getString("count");
                mFrendlist = new ArrayList<Frendlist>();


                JSONObject item;
                for (int i = 0; i < items.length(); i++) {
                    item = items.getJSONObject(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mFrendlist;
        }
    }


    /**
     * Adds one entry per phone row, so a contact with two numbers appears twice, and a contact
     * with no number is skipped. Every entry has id "0", its display name and number, empty family
     * and email, and -1 for sex and age.
     */
    private List<Frendlist> getContacts() {
        List<Frendlist> inviteFriends = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();
        // Queries all contacts, then runs one phone query per contact, filtered by CONTACT_ID.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int k = 0;
        while (cur.moveToNext()) {
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            while (pCur.moveToNext()) {
                k++;
                String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String email = "";
                String femily = "";
                inviteFriends.add(new Frendlist("0", name, femily, phoneNumber, email, -1, -1));
            }
            // Each phone cursor is closed inside the loop, so only one stays open at a time.
            pCur.close();
        }
        cur.close();
        return inviteFriends;
    }


    /**
     * Parses {count, item[]} into SearchParam entries. An item without search_param or terms
     * passes null objects, which the helpers turn into -1 or null fields. A JSONException stops
     * parsing but keeps the entries built so far.
     */
    public List<SearchParam> getListContact(JSONObject contactList) {
        List<SearchParam> searchParams = new ArrayList<SearchParam>();
        if (contactList.has("count")) {
            try {
                // A missing or zero count yields an empty list.
                if (contactList.getInt("count") > 0) {
                    JSONArray items = contactList.getJSONArray("item");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject search = null;
                        JSONObject terms = null;
                        List<Dates> dates = new ArrayList<Dates>();
                        if (item.has("search_param")) {
                            search = item.getJSONObject("search_param");
                            if (search.has("terms")) {
                                terms = search.getJSONObject("terms");
                            }
                        }
                        if (item.has("dates")) {
                            JSONArray aDates = item.getJSONArray("dates");
                            for (int k = 0; k < aDates.length(); k++) {
                                JSONObject date = aDates.getJSONObject(k);
                                // Missing date fields become -1 or "", using the same helpers as
                                // the contact fields.
                                dates.add(new Dates(getJSONInteger(date, "id"),
                                        getJSONInteger(date, "term"),
                                        getJSONString(date, "description"),
                                        getJSONString(date, "date")));
                            }
                        }
                        Log.i(MainActivity.TAG, getJSONString(item, "name") + "name");
                        searchParams.add(new SearchParam(String.valueOf(getJSONInteger(item, "id")),
                                getJSONString(item, "name"),
                                getJSONString(item, "family"),
                                getJSONString(item, "tel"),
                                getJSONString(item, "email"),
                                getJSONInteger(item, "days_of_next_event"),
                                getJSONInteger(item, "count_in_collection"),
                                getJSONString(item, "real_name"),
                                getJSONString(item, "otchestvo"),
                                getJSONInteger(item, "term_prozv"),
                                getJSONInteger(item, "term_prof"),
                                getJSONString(item, "description"),
                                getJSONString(item, "facebook"),
                                getJSONString(item, "vkontakte"),
                                getJSONString(item, "twitter"),
                                getJSONString(item, "skype"),
                                getJSONString(item, "ICQ"),
                                getJSONInteger(item, "age"),
                                getJSONString(item, "image"),
                                getJSONInteger(search, "sex"),
                                getJSONInteger(search, "age"),
                                getJSONInteger(search, "price_min"),
                                getJSONInteger(search, "price_max"),
                                getJSONInteger(terms, "komu"),
                                getJSONInteger(terms, "professiya"),
                                getJSONArray(terms, "sobitiya"),
                                getJSONArray(terms, "chto_nravitsya"),
                                getJSONArray(terms, "activ"),
                                getJSONArray(terms, "blis"),
                                getJSONArray(terms, "romantika"),
                                getJSONArray(terms, "status"),
                                dates
                        ));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return searchParams;
    }

    /**
     * Returns -1 when the object is null, the key is missing, or the value prints as "null"
     * (JSONObject.NULL included). A value that getInt rejects falls back to the first element of
     * an int array: {"age":[3,4]} gives 3.
     */
    public int getJSONInteger(JSONObject o, String name) throws JSONException {
        int i;
        if (o != null) {
            if (o.has(name)) {
                Object object = o.get(name);
                if (!object.toString().equals("null")) {
                    try {
                        i = o.getInt(name);
                    }catch (JSONException e){
                        // If the value is also not an int array, getJSONArray throws and the
                        // JSONException reaches the caller.
                        i = getJSONArray(o, name)[0];
                    }

                } else {
                    i = -1;
                }
            } else {
                i = -1;
            }
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * Returns "" for a missing key; getString turns numbers into text. Callers must pass a
     * non-null object.
     */
    public String getJSONString(JSONObject o, String name) throws JSONException {
        String object;
        if (o.has(name)) {
            object = o.getString(name);
        } else {
            object = "";
        }
        return object;
    }

    /**
     * Returns null for a null object or missing key, otherwise the values as ints. A value that is
     * not an int array throws JSONException.
     */
    public int[] getJSONArray(JSONObject o, String name) throws JSONException {
        int[] array = null;
        if (o != null) {
            if (o.has(name)) {
                JSONArray objectArray = o.getJSONArray(name);
                array = new int[objectArray.length()];
                for (int i = 0; i < objectArray.length(); i++) {
                    array[i] = objectArray.getInt(i);
                }
            }
        }
        return array;
    }


    /**
     * Returns {min, max, step} for the given geo id. It checks root's tid first. If geo is not
     * default_geo, it checks each country's tid, then that country's citys rows [_, tid, min, max,
     * step]. If geo equals default_geo, or on a parse error or empty geolist, defaults are used. A
     * geo found nowhere leaves {0, 0, 0}.
     */
    public int[] getPriceAndStep(int geo) {
        int[] priceAndStep = new int[3];
        if (!TextUtils.isEmpty(geolist)) {
            try {
                JSONObject aGeolist = new JSONObject(geolist);
                int countryId;
                if (aGeolist.getJSONObject("root").getInt("tid") == (geo)) {
                    priceAndStep[0] = aGeolist.getJSONObject("root").getInt("price_min");
                    priceAndStep[1] = aGeolist.getJSONObject("root").getInt("price_max");
                    priceAndStep[2] = aGeolist.getJSONObject("root").getInt("step");
                } else if (aGeolist.getInt("default_geo") != (geo)) {
                    JSONArray countrys = aGeolist.getJSONArray("country");
                    for (int i = 0; i < countrys.length(); i++) {
                        JSONObject country = countrys.getJSONObject(i);
                        countryId = country.getInt("tid");
                        if (countryId == geo) {
                            priceAndStep[0] = country.getInt("price_min");
                            priceAndStep[1] = country.getInt("price_max");
                            priceAndStep[2] = country.getInt("step");
                            break;
                        } else {
                            if (country.has("citys")) {
                                JSONArray citys = country.getJSONArray("citys");
                                for (int j = 0; j < citys.length(); j++) {
                                    JSONArray city = citys.getJSONArray(j);
                                    // A city row such as [x, 42, 500, 5000, 100] gives {500, 5000,
                                    // 100} when geo is 42 and returns at once.
                                    if (city.getInt(1) == geo) {
                                        priceAndStep[0] = city.getInt(2);
                                        priceAndStep[1] = city.getInt(3);
                                        priceAndStep[2] = city.getInt(4);
                                        return priceAndStep;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    setDefaultPrice(priceAndStep);
                }
            } catch (JSONException e) {
                setDefaultPrice(priceAndStep);
                e.printStackTrace();
            }
        } else {
            setDefaultPrice(priceAndStep);
        }
        return priceAndStep;
    }

    /**
     * Fills the given array in place and returns that same array.
     */
    private int[] setDefaultPrice(int[] priceAndStep) {
        priceAndStep[0] = DEFAULT_MIN_PRICE;
        priceAndStep[1] = DEFAULT_MAX_PRICE;
        priceAndStep[2] = DEFAULT_STEP;
        return priceAndStep;
    }

    /**
     * The current geo belongs to PeopleFragment's static state, not to this fragment.
     */
    public int getGeo() {
        return PeopleFragment.getCurrentGeo();
    }
}
