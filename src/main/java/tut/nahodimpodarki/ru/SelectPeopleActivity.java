/*
 * Runs the main screen: a three-page swipe view of advice, sex-and-age and contact pages under a
 * title strip, plus header buttons for choosing a collection, sharing a store link and opening
 * settings. onCreate builds the pages, wires the buttons, then asks ApiClient for the collection
 * count and days until the next event, which the callbacks write onto two header buttons. The
 * collection dialog reports its choice back through onCollectionTypeSelect, which either opens the
 * contacts screen or sets search filters and opens the gift list. The collection count and its
 * button live in static fields, so setFullCollection only works once onCreate has found the
 * button.
 */
package tut.nahodimpodarki.ru;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.yandex.metrica.Counter;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.GetDataResponse;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.fragments.AnswersFragment;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.fragments.PeopleFragment;
import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;
import tut.nahodimpodarki.ru.pageview.TitleProvider;
import tut.nahodimpodarki.ru.utils.MetricaEvents;
import tut.nahodimpodarki.ru.views.CollectionSelectDialog;

public class SelectPeopleActivity extends FragmentActivity implements View.OnClickListener, CollectionSelectDialog.CollectionTypeListener {

    /**
     * Last collection count, readable from anywhere through getFullCollection; it stays 0 until
     * the API answers, and the error path also sets 0.
     */
    private static Integer fullCollection = 0;
    /**
     * Static so that the static setFullCollection can reach it; it holds the button of whichever
     * instance ran onCreate last.
     */
    private static Button btnCollectionCouncil;

    /**
     * Set in onCreate to the newest instance; getInstance returns null until the first onCreate.
     */
    private static SelectPeopleActivity instance;

    public static SelectPeopleActivity getInstance() {
        return instance;
    }
    private final int pading = 15;
    private final int FORMAN = 1649;
    private final int FORWOMEN = 1648;
    private Context mContext;
    private TableLayout tblForMan;
    private TableLayout tblForWomen;
    private Button btnProfessionMen;
    private Button btnProfessionWomen;
    private String like;
    private Button btnNearestDate;
    private TitlePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_start);

        mContext = this;
        instance = this;

        // Index of the page to open on; the default 1 is the "Пол - Возраст" page, since pages are
        // added in the order advice, sex-age, contacts.
        int fragmentId = 1;

        // Passed only to ContactsFragment's constructor.
        boolean searchForMe = false;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            fragmentId = extras.getInt("fragmentId", 1);
            searchForMe = extras.getBoolean("searchForMe", false);
        }

        // Parallel lists: the title at index n names the page at index n, which getTitle relies
        // on.
        ArrayList<Fragment> pages = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();

        pages.add(new AnswersFragment());
        titles.add("Советы");

        pages.add(new PeopleFragment());
        titles.add("Пол - Возраст");

        pages.add(new ContactsFragment(searchForMe));
        titles.add("Контакты");

        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), pages, titles);
        ViewPager mPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        mPager.setAdapter(mAdapter);
        // The contacts page sets the user's own id (getIam) that the chooser's kind 3 reads, so
        // every page is created whichever tab the screen opens on.
        mPager.setOffscreenPageLimit(pages.size() - 1);
        indicator.setViewPager(mPager);
        // Selecting through the indicator moves the pager and keeps the title strip in step.
        indicator.setCurrentItem(fragmentId);

        btnCollectionCouncil = (Button) findViewById(R.id.btnCollectionCouncil);
        btnCollectionCouncil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Counter.sharedInstance().reportEvent(MetricaEvents.CollectionButtonEvent.name());
                CollectionSelectDialog collectionDialog = new CollectionSelectDialog(mContext);
                collectionDialog.setCollectionTypeListener(SelectPeopleActivity.this);
                collectionDialog.show();

            }
        });

        ImageButton btnMenuSet = (ImageButton) findViewById(R.id.btnMenuSet);
        btnMenuSet.setOnClickListener(this);

        btnNearestDate = (Button) findViewById(R.id.btnNearestDate);

        View share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Counter.sharedInstance().reportEvent(MetricaEvents.ShareEvent.name());
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=tutdar.nahodimpodarki.ru&hl=ru");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Отправить ссылку на приложение"));
            }
        });

        // Runs last because its callbacks write to btnCollectionCouncil and btnNearestDate, both
        // of which must already be found above.
        setCollection();

    }

    /**
     * Fires one asynchronous getData request; on success the server's collection count and
     * days-to-event reach the header, and on error the header shows 0 and "-".
     */
    private void setCollection() {
        ApiClient api = new ApiClient(getApplicationContext());
        // The config is initialised here first, if it is still null, before getData is called.
        if (Config.getConfig() == null) {
            Config.getConfig(this);// Init config if null
        }

        ApiClient.ApiCallback<GetDataResponse> callback = new ApiClient.ApiCallback<GetDataResponse>() {
            @Override
            public void response(GetDataResponse response) {
                SelectPeopleActivity.setFullCollection(response.data.count_in_collection);
                SelectPeopleActivity.this.setEventDayCount(response.data.days_of_next_event);
            }

            @Override
            public void error() {
                SelectPeopleActivity.setFullCollection(0);
                // -1 is the value setEventDayCount treats as "no event", so the button shows "-".
                SelectPeopleActivity.this.setEventDayCount(-1);
            }
        };
        api.getData(callback);
    }

    /**
     * Shows the day count as text, e.g. 5 becomes "5"; both null and -1 give "-". The null check
     * comes first because comparing a null Integer with -1 would unbox it and throw.
     */
    private void setEventDayCount(final Integer days_of_next_event) {
        if (days_of_next_event != null && days_of_next_event != -1) {
            btnNearestDate.setText(Integer.toString(days_of_next_event));
        } else {
            btnNearestDate.setText("-");
        }
    }

    /**
     * Returns prebuilt fragment instances rather than creating them in getItem, so each page keeps
     * the one fragment made in onCreate.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter implements TitleProvider {
        List<Fragment> pages;
        List<String> titles;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> pages, List<String> titles) {
            super(fm);
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Read by TitlePageIndicator to label each page.
         */
        @Override
        public String getTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Stores the count and mirrors it on the collection button; number must not be null because
     * toString is called on it, and onCreate must have run or the static button is still null.
     */
    public static void setFullCollection(Integer number) {
        fullCollection = number;
        btnCollectionCouncil.setText(number.toString());
    }

    public static Integer getFullCollection() {
        return fullCollection;
    }

    /**
     * Only btnMenuSet registers this activity as its click listener; the share and collection
     * buttons have their own anonymous listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMenuSet:
                startActivity(new Intent(mContext, MenuSettingsActivity.class));
                break;
            default:
                break;
        }

    }

    //------------------new tables-------------//
    private void createTableForMen(int type) {

        // Fills the men's table from the feature rows of the given type, three cursor rows per
        // TableRow, each cell showing "name" and tagged with "tid".
        DBConnector dbc = DBConnector.getInstance(getApplicationContext());

        Cursor cursor = dbc.getAllFeaturesItems(type);

        tblForMan.removeAllViewsInLayout();

        int length = cursor.getCount();

        // Rows are indexed by the cursor position at the start of each row, so with 6 rows tr[0]
        // and tr[3] are filled.
        TableRow[] tr = new TableRow[length];
        TextView[] tv = new TextView[length * 3 + 1];

        cursor.moveToFirst();
        int i = 0, j = 1;
        while (!cursor.isAfterLast()) {
            i = cursor.getPosition();
            tr[i] = new TableRow(this);

            tr[i].setTag(i);

            for (j = 1; j <= 3; j++) {
                tv[j] = new TextView(this);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.setMargins(0, pading, 0, pading);
                tv[j].setGravity(Gravity.LEFT);
                tv[j].setTextColor(Color.parseColor(getResources().getString(
                        R.color.yellowColor)));

                // If the cursor runs out part way through a row, getString throws and is caught
                // here, and the cell is still added with no text. For example, with 4 rows the
                // second TableRow reads row 3, then its next two cells read past the end and stay
                // blank.
                try {
                    switch (j) {
                        case 1:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForMen(tv[j]);
                            // Cells 1 and 2 advance the cursor; cell 3 leaves that to the outer
                            // moveToNext, so each TableRow uses exactly three rows.
                            cursor.moveToNext();
                            break;
                        case 2:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForMen(tv[j]);
                            cursor.moveToNext();
                            break;
                        case 3:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForMen(tv[j]);
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv[j].setLayoutParams(lp);
                tr[i].addView(tv[j]);
            }

            tblForMan.addView(tr[i]);

            // Moves to the first row of the next TableRow; past the last row, isAfterLast ends the
            // loop.
            cursor.moveToNext();

        }

    }

    /**
     * Each men's table cell opens CongratulationsActivity when the finger lifts.
     */
    private void setOnTouchForMen(final TextView view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent m) {
                final int action = m.getAction();
                switch (action) {
                    // Only the release starts the activity, so one tap opens it once rather than
                    // on both down and up.
                    case MotionEvent.ACTION_UP:
                        Intent intent = new Intent(mContext,
                                CongratulationsActivity.class);
                        startActivity(intent);
                        // Logs the cell's tag, which is the "tid" set when the table was built.
                        Log.d(MainActivity.TAG, "viewview = " + view.getTag());
                        break;
                }

                // Return used here to indicate that this event was handled
                // already
                return true;
            }
        });
    }

    /**
     * Same three-rows-per-TableRow layout as createTableForMen, but it fills tblForWomen and uses
     * the women's touch handler.
     */
    private void createTableForWomen(int type) {

        DBConnector dbc = DBConnector.getInstance(getApplicationContext());

        Cursor cursor = dbc.getAllFeaturesItems(type);

        tblForWomen.removeAllViewsInLayout();

        int length = cursor.getCount();

        TableRow[] tr = new TableRow[length];
        TextView[] tv = new TextView[length * 3 + 1];

        cursor.moveToFirst();
        int i = 0, j = 1;
        while (!cursor.isAfterLast()) {
            i = cursor.getPosition();

            tr[i] = new TableRow(this);

            tr[i].setTag(i);

            for (j = 1; j <= 3; j++) {
                tv[j] = new TextView(this);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.setMargins(0, pading, 0, pading);
                tv[j].setGravity(Gravity.LEFT);
                tv[j].setTextColor(Color.parseColor(getResources().getString(
                        R.color.yellowColor)));

                try {
                    switch (j) {
                        case 1:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForWomen(tv[j]);
                            cursor.moveToNext();
                            break;
                        case 2:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForWomen(tv[j]);
                            cursor.moveToNext();
                            break;
                        case 3:
                            tv[j].setText(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            tv[j].setTag(cursor.getString(cursor
                                    .getColumnIndex("tid")));
                            setOnTouchForWomen(tv[j]);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv[j].setLayoutParams(lp);
                tr[i].addView(tv[j]);
            }
            tblForWomen.addView(tr[i]);
            cursor.moveToNext();
        }

    }

    /**
     * Same behaviour as setOnTouchForMen without the log line; returning true consumes every
     * touch, so no click listener on the cell would fire.
     */
    private void setOnTouchForWomen(final TextView view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent m) {
                final int action = m.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        Intent intent = new Intent(mContext,
                                CongratulationsActivity.class);
                        startActivity(intent);

                        break;
                }

                // Return used here to indicate that this event was handled
                // already
                return true;
            }
        });
    }

    /**
     * Called back by CollectionSelectDialog with the chosen kind: 2 opens ContactsActivity; 1 and
     * 4 clear the contact, sex and age filters to -1; 3 restricts to the user's own contact id; 4
     * also asks the gift list to show questions first. Any other value opens GiftListActivity with
     * the filters left as they were.
     */
    @Override
    public void onCollectionTypeSelect(Integer type) {

        // type is unboxed for each comparison, so a null type would throw here.
        if (type == 2) {
            Intent intent = new Intent(mContext, ContactsActivity.class);
            startActivity(intent);
        } else {
            SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();

            if (type == 1 || type == 4) {
                mSearchOptionsActivity.setIdContacts(-1);
                mSearchOptionsActivity.setIdSex(-1);
                SearchOptionsActivity.setIdAge(-1);
            } else if (type == 3) {
                // getIam returns the id that the contacts page stored for the user.
                int idIam = SearchOptionsActivity.getIam();
                mSearchOptionsActivity.setIdContacts(idIam);
            }

            Intent intent = new Intent(mContext, GiftListActivity.class);

            intent.putExtra("json", "");
            intent.putExtra("forWho", "");

            if (type == 4) {
                // Added only for kind 4, which otherwise shares kind 1's cleared filters.
                intent.putExtra("questionFirst", true);
            }

            startActivity(intent);
        }
    }

}
