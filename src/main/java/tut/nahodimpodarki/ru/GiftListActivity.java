/*
 * Activity that shows gift search results, a contact's gift collection, suggested questions and
 * room collections as swipeable pages, with one button that cycles the layout of the current page.
 * onCreate builds the pages and adds the search page only when the launching intent carries a
 * search response. It then sends four requests whose callbacks fill the lists and adapters. page()
 * maps pager positions to fixed page numbers, so setButtonImage and onClick use the same numbers
 * with or without the search page. The mode counters choose which of each page's views is visible,
 * loadNextGifts appends further search results using sessId and the two search flags, and sort
 * reorders the collection. Several lists, adapters and the sort button are static, so each new
 * instance replaces them for all instances.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.adapters.CollectionContactsAdapter;
import tut.nahodimpodarki.ru.adapters.CollectionContactsTileAdapter;
import tut.nahodimpodarki.ru.adapters.CollectionListAdapter;
import tut.nahodimpodarki.ru.adapters.CollectionTileAdapter;
import tut.nahodimpodarki.ru.adapters.CollectionWallAdapter;
import tut.nahodimpodarki.ru.adapters.PageAdapter;
import tut.nahodimpodarki.ru.adapters.QuestionsListAdapter;
import tut.nahodimpodarki.ru.adapters.QuestionsWallAdapter;
import tut.nahodimpodarki.ru.adapters.RoomCollectionsAdapter;
import tut.nahodimpodarki.ru.adapters.RoomCollectionsWallAdapter;
import tut.nahodimpodarki.ru.adapters.SearchListAdapter;
import tut.nahodimpodarki.ru.adapters.SearchTileAdapter;
import tut.nahodimpodarki.ru.adapters.SearchWallAdapter;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.Gift;
import tut.nahodimpodarki.ru.api.collections.GetCollectionResponse;
import tut.nahodimpodarki.ru.api.collections.GetRoomResponse;
import tut.nahodimpodarki.ru.api.questions.GetSelfQuestionsResponse;
import tut.nahodimpodarki.ru.api.questions.Question;
import tut.nahodimpodarki.ru.api.search.SearchResponse;
import tut.nahodimpodarki.ru.data.CollectionContacts;
import tut.nahodimpodarki.ru.data.CollectionContactsTile;
import tut.nahodimpodarki.ru.data.GiftList;
import tut.nahodimpodarki.ru.data.GiftTile;
import tut.nahodimpodarki.ru.data.RoomCollections;
import tut.nahodimpodarki.ru.data.SelfQuestion;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;
import tut.nahodimpodarki.ru.views.SortContactsCollectionDialog;

public class GiftListActivity extends Activity implements View.OnClickListener, ResponseListener, AddItemToQuestionAdapter {
    /**
     * Returns null until the first getSelfQuestions response with a non-null question list
     * arrives, because that callback is the only place the adapter is created.
     */
    public QuestionsListAdapter getSelfQuestionAdapter() {
        return questionsListAdapter;
    }

    /**
     * Search results from the "json" intent extra, later extended by loadNextGifts. It stays null
     * when the extra is empty, which leaves out the search page and makes page() shift later
     * positions by one.
     */
    private List<Gift> list;
    private SearchResponse searchResponse;
    /**
     * Created in onCreate, where it supplies the sex id for the page titles and the contacts id,
     * and receives the end flag of the first search response. The request methods read their
     * options through fresh local instances instead.
     */
    private SearchOptionsActivity mSearchOptionsActivity;
    /**
     * Becomes false once a next-page response reports end equal to 1, and its getter exposes that
     * so callers can stop asking for more pages.
     */
    private boolean searchNext = true;
    /**
     * Cleared just before a next-page request is sent and set back when its response arrives, so
     * while it is false a request is in flight.
     */
    private boolean searchNextNotStarted = true;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public boolean getSearchNext() {
        return searchNext;
    }

    public boolean getSearchNextNotStarted() {
        return searchNextNotStarted;
    }

    public List<Gift> getSearchList() {
        return list;
    }

    /**
     * Appends to the list the search adapters were built on, then redraws whichever search adapter
     * exists. loadNextGifts calls it through runOnUiThread, because adapter changes have to happen
     * on the UI thread.
     */
    public void addItemsToSearchList(List<Gift> gifts) {
        list.addAll(gifts);
        updateSearchAdapters(gifts);
    }

    /**
     * Requests the next 50 results for the current search options and session. Nothing is sent,
     * and neither flag changes, unless the options' getEnd() reads 0.
     */
    public void loadNextGifts() {
        // This local instance shadows the field of the same name. Every option comes from its
        // getters or from static SearchOptionsActivity fields.
        SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
        int idAge = mSearchOptionsActivity.getIdAge();
        int idSex = mSearchOptionsActivity.getIdSex();
        int minPriceValue = mSearchOptionsActivity.getMinValuePrice();
        int maxPriceValue = mSearchOptionsActivity.getMaxValuePrice();
        int geo = mSearchOptionsActivity.getGeo();
        int[] idThermaes = {mSearchOptionsActivity.getIdThermaes()};
        int[] idEvents = {mSearchOptionsActivity.getIdEvents()};
        int[] IdLike = SearchOptionsActivity.IdLike;
        Integer IdActivity = SearchOptionsActivity.IdActivity;
        Integer IdBlis = SearchOptionsActivity.IdBlis;
        Integer IdRomance = SearchOptionsActivity.IdRomance;
        Integer IdStatus = SearchOptionsActivity.IdStatus;
        int[] idProfession = {mSearchOptionsActivity.getIdProfessions()};
        int sess_id = sessId;
        int end = mSearchOptionsActivity.getEnd();
        // The request carries a page size of 50, sessId from the previous response and the config
        // token.
        if (end == 0) {
            RequestContainer rc = RequestContainer.getSearchRequest(mSearchOptionsActivity.getIdContacts(), idAge, idSex, minPriceValue, maxPriceValue, geo, idThermaes, idEvents,
                    idEvents, IdLike, IdActivity, IdBlis, IdRomance, IdStatus, idProfession, 50, sess_id, Config.getConfig(mContext).getToken());
            rc.setResponseListener(new ResponseListener() {

                @Override
                public void Response(RequestContainer rc) {
                    // Reset first, so the in-flight marker clears even when the body can't be
                    // parsed and nothing is added.
                    searchNextNotStarted = true;
                    String response = rc.getResponse();
                    // A null result, or a null results block, skips the update and leaves sessId,
                    // searchNext and the list as they were.
                    SearchResponse searchResponse = new Gson().fromJson(response, SearchResponse.class);
                    if (searchResponse != null && searchResponse.getResults() != null) {
                        sessId = searchResponse.getResults().getSess_id();
                        Log.d("Images", "SearchNextFinished with finded " + searchResponse.getResults().getCount_item());
                        List<Gift> list = searchResponse.getResults().getItems();
                        // An end value of 1 means no further pages and turns searchNext off. Any
                        // other value, such as 0, keeps it true.
                        searchNext = (searchResponse.getResults().getEnd().intValue() == 1) ? false : true;
                        // The append and the adapter refresh are posted to the UI thread. The
                        // local list holds only this page's items, which addItemsToSearchList adds
                        // after those already shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addItemsToSearchList(list);
                            }
                        });
                    }
                }
            });
            // Set before SendRequest, so that a response handled at any point afterwards, even
            // during the call, leaves the flag true.
            searchNextNotStarted = false;
            HTTPConnector.getInstance().SendRequest(rc);
        }


    }

    /**
     * Notifies only the search adapters that exist. onClick nulls the adapters of the modes it
     * leaves, so at most one of the three is non-null at a time.
     */
    private void updateSearchAdapters(List<Gift> gifts) {
        if (searchTileAdapter != null) searchTileAdapter.notifyDataSetChanged();
        if (searchListAdapter != null) searchListAdapter.notifyDataSetChanged();
        if (searchWallAdapter != null) searchWallAdapter.notifyDataSetChanged();
    }

    // GIFT AND QUESTION LISTS
    public static CollectionContactsAdapter adapterCollectionContacts;
    /**
     * Static, so it is shared by every instance and replaced whenever onCreate runs. It is built
     * on collectionContactsTile and notified by sort.
     */
    public static CollectionContactsTileAdapter adapterCollectionContactsTile;
    /**
     * Static list filled by the getCollectionContacts branch of Response(rc) and by
     * addItemToCollectionAdapter. sort reorders it, and the collection list adapter then follows
     * its order.
     */
    public static List<CollectionContacts> collectionContacts;
    public static List<CollectionContactsTile> collectionContactsTile;
    /**
     * Static list filled by the selfQuestion branch of Response(rc).
     */
    public static List<SelfQuestion> selfQuestion;
    private ListView collectionWall;
    private CollectionWallAdapter collectionWallAdapter;
    private ListView collectionList;
    private CollectionListAdapter collectionListAdapter;
    private GridView collectionTile;
    private CollectionTileAdapter collectionTileAdapter;

    // ADAPTERS
    private RoomCollectionsAdapter adapterRoomCollections;
    private RoomCollectionsWallAdapter roomCollectionsWallAdapter;
    private QuestionsListAdapter questionsListAdapter;
    private QuestionsWallAdapter questionsWallAdapter;
    private SearchTileAdapter searchTileAdapter;
    private SearchListAdapter searchListAdapter;
    private SearchWallAdapter searchWallAdapter;

    // TYPES OF ADAPTERS VISUALISATION
    private int questionVisualisationType = 2;
    private boolean isViewListCollection = false;
    /**
     * Layout mode shared by the search and collection pages: 1 tile, 2 list, 3 wall, cycled in
     * that order by onClick. questionVisualisationType uses 1 for list and 2 for wall.
     */
    private int adapterType = 1;
    /**
     * Room page mode: 1 wall, 2 list.
     */
    private int roomCollectionType = 1;

    private View pageSearchTile;
    private GridView searchTile;
    private ListView searchList;
    private ListView searchWall;
    private ListView questionsWall;
    private ListView roomCollectionWall;

    private ListView lvRoomCollection;
    private List<RoomCollections> roomCollections;
    private ListView qustionsList;

    private Context mContext;

    private TitlePageIndicator indicator;
    private PageAdapter pageAdapter;

    private AQuery aq;
    private ImageView btnChangeList;
    private ImageView btnMenuSet;

    /**
     * Static, so setTitleBtnSort writes to the button found by the latest onCreate of any
     * instance.
     */
    private static Button btnSort;

    /**
     * Created non-cancelable in onCreate. Only checkedCount dismisses it.
     */
    private ProgressDialog lDialog;
    /**
     * Counts responses handled by checkedCount. It is reset to 0 in onCreate.
     */
    private int count;
    private final String GETDATA = "Получение данных";

    private SortContactsCollectionDialog asDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set. This call therefore
        // precedes setContentView, and calling it later would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_gift_list);
        aq = new AQuery(getApplicationContext());
        mContext = getApplicationContext();
        count = 0;
        // Not cancelable, so the back key can't close the dialog. Only the third counted response
        // does.
        lDialog = new ProgressDialog(this);
        lDialog.setCancelable(false);
        lDialog.setMessage(GETDATA);
        asDialog = new SortContactsCollectionDialog(this);

        mSearchOptionsActivity = new SearchOptionsActivity();
        // Fresh lists on every creation. Assigning the static ones replaces them for all
        // instances, and the adapters built below use these new lists.
        giftTile = new ArrayList<GiftTile>();
        giftList = new ArrayList<GiftList>();
        collectionContacts = new ArrayList<>();
        collectionContactsTile = new ArrayList<>();
        selfQuestion = new ArrayList<>();
        roomCollections = new ArrayList<>();


        btnChangeList = (ImageView) findViewById(R.id.btnChangeList);
        btnChangeList.setOnClickListener(this);

        btnMenuSet = (ImageView) findViewById(R.id.btnMenuSet);
        btnMenuSet.setOnClickListener(this);

        btnSort = (Button) findViewById(R.id.btnSort);
        btnSort.setOnClickListener(this);

        // The sort button shows the "forWho" extra. When it is set, the pager gets four titles
        // and the third names the recipient by sex, where 0 gives "него"; otherwise it gets three.
        String forWho = getIntent().getStringExtra("forWho");
        btnSort.setText(forWho);
        if (!TextUtils.isEmpty(forWho)) {
            PageAdapter.titles = new String[]{"Вопросы", "Подарки", "Вы для " + (mSearchOptionsActivity.getIdSex() == 0 ? "него" : "нее"), "Комнаты"};
        } else {
            PageAdapter.titles = new String[]{"Советы", "Коллекция", "Комнаты"};
        }


        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<View>();
        // The question page is always first, at position 0. Its list view is hidden because
        // questionVisualisationType starts at 2, the wall.
        View pageQuestion = inflater.inflate(R.layout.page_quiestions, null);
        qustionsList = (ListView) pageQuestion.findViewById(R.id.questionsList);
        qustionsList.setVisibility(View.GONE);
        questionsWall = (ListView) pageQuestion.findViewById(R.id.questionsWall);
        views.add(pageQuestion);

        pageSearchTile = inflater.inflate(R.layout.test_page, null);

        // The "json" extra holds the first search response. From it come the items, the session id
        // and the end flag, which is stored in the options for loadNextGifts to check. An empty or
        // missing extra leaves list null.
        String response = getIntent().getStringExtra("json");
        if (!TextUtils.isEmpty(response)) {
            searchResponse = new Gson().fromJson(response, SearchResponse.class);
            list = searchResponse.getResults().getItems();
            sessId = searchResponse.getResults().getSess_id();
            mSearchOptionsActivity.setEnd(searchResponse.getResults().getEnd());
        }
        searchTile = (GridView) pageSearchTile.findViewById(R.id.newGridView);
        searchList = (ListView) pageSearchTile.findViewById(R.id.newListView);
        searchWall = (ListView) pageSearchTile.findViewById(R.id.newWall);

        // Only when there are results is the search page added and its scroll listeners attached.
        // Without it, the collection page sits at position 1 and page() maps that to 2.
        if (list != null) {
            searchTileAdapter = new SearchTileAdapter(this, list);
            searchTile.setAdapter(searchTileAdapter);
            // Each listener records the first visible item of its view in positions. onClick
            // restores that item with setSelection when the layout is shown again.
            searchTile.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    positions.setTilePosition(firstVisibleItem);
                    Log.d("Test", "tile" + firstVisibleItem);
                }
            });
            // The list and wall views start hidden because adapterType starts at 1, the tile
            // layout.
            searchList.setVisibility(View.GONE);
            searchList.setOnScrollListener(new ListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    positions.setListPosition(firstVisibleItem);
                }
            });
            searchWall.setVisibility(View.GONE);
            searchWall.setOnScrollListener(new ListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    positions.setWallPosition(firstVisibleItem);
                }
            });

            views.add(pageSearchTile);
        }
        // The collection page starts in tile mode to match adapterType 1. Its adapters come later,
        // from the getCollection response.
        View pageCollectionContacts = inflater.inflate(R.layout.page_collection_contacts, null);
        collectionList = (ListView) pageCollectionContacts.findViewById(R.id.lvCollectionContacts);
        collectionList.setVisibility(View.GONE);
        collectionTile = (GridView) pageCollectionContacts.findViewById(R.id.lvCollectionContactsTile);
        collectionTile.setVisibility(View.VISIBLE);
        collectionWall = (ListView) pageCollectionContacts.findViewById(R.id.collectionTape);
        collectionWall.setVisibility(View.GONE);
        views.add(pageCollectionContacts);

        // Both room views share roomCollections, which getRoom and Response(rc) append to.
        View pageRoomCollection = inflater.inflate(R.layout.page_room_collection, null);
        lvRoomCollection =
                (ListView) pageRoomCollection.findViewById(R.id.lvRoomCollection);
        roomCollectionWall = (ListView) pageRoomCollection.findViewById(R.id.roomCollectionWall);
        views.add(pageRoomCollection);

        // The contacts adapters are built on the static lists created above, so sort only has to
        // notify them after reordering.
        adapterCollectionContacts = new CollectionContactsAdapter(this, collectionContacts);
        adapterCollectionContactsTile = new CollectionContactsTileAdapter(this, collectionContactsTile);
        adapterRoomCollections = new RoomCollectionsAdapter(this, roomCollections);
        lvRoomCollection.setAdapter(adapterRoomCollections);
        roomCollectionsWallAdapter = new RoomCollectionsWallAdapter(this, roomCollections);
        roomCollectionWall.setAdapter(roomCollectionsWallAdapter);

        pageAdapter = new PageAdapter(views);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        pager.setAdapter(pageAdapter);
        indicator.setViewPager(pager);

        // The "questionFirst" extra starts at position 0. Otherwise the pager starts at position
        // 1, which is the search page when results exist and the collection page when not.
        boolean viewQuestion = getIntent().getBooleanExtra("questionFirst", false);

        if (!viewQuestion) {
            indicator.setCurrentItem(1);
        } else {
            indicator.setCurrentItem(0);
        }

        // The icon follows every page change. The position is translated through page(), so page
        // numbers stay fixed.
        indicator.setChangePageListener(new TitlePageIndicator.ChangePageListener() {
            @Override
            public void change(int pos) {
                setButtonImage(page(pos));
            }
        });
        // Sets the icon for the starting page as well.
        setButtonImage(page(indicator.mCurrentPage));

        int contacts_id = mSearchOptionsActivity.getIdContacts();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Answered through the getCollectionContacts branch of Response(rc), which fills
        // collectionContacts for sort.
        RequestContainer rc = RequestContainer.getCollectionContactsRequest(contacts_id, Config.getConfig(this).getToken());
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);

        // These three ApiClient requests fill the collection, question and room adapters in their
        // callbacks, in whatever order the responses arrive.
        getCollection();
        getSelfQuestions();
        getRoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void removeItemFromQuestionAdapter(Question question){
        // getSelfQuestions creates the wall adapter together with the list adapter, so a non-null
        // list adapter means both exist. Before that, the call does nothing.
        if (questionsListAdapter != null) {
            questionsListAdapter.remove(question);
            questionsListAdapter.notifyDataSetChanged();
            questionsWallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addItemToQuestionAdapter(Question question) {
        if (questionsListAdapter != null) {
            questionsListAdapter.add(question);
            questionsListAdapter.notifyDataSetChanged();
            questionsWallAdapter.notifyDataSetChanged();
        } else {
            // With no adapters yet, the single question isn't added. The questions are fetched
            // instead, and that response builds both adapters.
            getSelfQuestions();
        }
    }

    /**
     * Only redraws the search adapters. The gifts are not appended to the search list here.
     */
    public void addItemsToGiftsAdapter(List<Gift> gifts) {
        updateSearchAdapters(gifts);
    }

    public void removeItemFromCollectionAdapter(Gift gift) {
        // getCollection assigns the three collection adapters together, so checking one covers all
        // three. Only the list adapter's data changes; collectionContacts keeps the gift.
        if (collectionListAdapter != null) {
            collectionListAdapter.remove(gift);
            collectionListAdapter.notifyDataSetChanged();
            collectionTileAdapter.notifyDataSetChanged();
            collectionWallAdapter.notifyDataSetChanged();
        }
    }

    public void addItemToCollectionAdapter(Gift gift) {
        if (collectionListAdapter != null) {
            // Mirrors the gift into collectionContacts, so that sort, which orders the list
            // adapter by that list, has a position for it.
            addCollectionContacts(gift.getNid(), gift.getSection().getName(), gift.getImage(), gift.getPrice(), gift.getCurrency(),
                    gift.getSection().getTid(), gift.getName(), gift.getQuestion(), gift.getPositive(), gift.getNegative(),
                    gift.getDistance(), gift.getProvider_type());
            collectionListAdapter.add(gift);
            collectionListAdapter.notifyDataSetChanged();
            collectionTileAdapter.notifyDataSetChanged();
            collectionWallAdapter.notifyDataSetChanged();

        } else {
            // Before the first collection response, the gift isn't added directly. The whole
            // collection is fetched instead.
            getCollection();
        }
    }


    /**
     * The first response with questions builds both question adapters. Later responses clear the
     * list adapter and refill it with the new questions.
     */
    private void getSelfQuestions() {
        ApiClient api = new ApiClient(getApplicationContext());
        SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
        // The query uses the contacts id, sex id and age id read from a fresh
        // SearchOptionsActivity.
        api.getSelfQuestions(mSearchOptionsActivity.getIdContacts(), mSearchOptionsActivity.getIdSex(), mSearchOptionsActivity.getIdAge(), new ApiClient.ApiCallback<GetSelfQuestionsResponse>() {
            @Override
            public void response(GetSelfQuestionsResponse response) {
                if (response.getQuestionsList() != null) {
                    // Both adapters start on the same response list.
                    if (questionsListAdapter == null && questionsWallAdapter == null) {
                        questionsListAdapter = new QuestionsListAdapter(GiftListActivity.this, response.getQuestionsList());
                        qustionsList.setAdapter(questionsListAdapter);
                        questionsWallAdapter = new QuestionsWallAdapter(GiftListActivity.this, response.getQuestionsList());
                        questionsWall.setAdapter(questionsWallAdapter);
                    } else {
                        // Only the list adapter is cleared and refilled here.
                        questionsListAdapter.clear();
                        for (Question question : response.getQuestionsList()) {
                            questionsListAdapter.add(question);
                        }
                    }
                }
            }

            @Override
            public void error() {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each response with items replaces all three collection adapters, each built on that
     * response's item list. A response without items keeps the current adapters.
     */
    private void getCollection() {
        ApiClient api = new ApiClient(getApplicationContext());
        SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
        api.getCollection(mSearchOptionsActivity.getIdContacts(), mSearchOptionsActivity.getIdSex(), mSearchOptionsActivity.getIdAge(), new ApiClient.ApiCallback<GetCollectionResponse>() {
            @Override
            public void response(GetCollectionResponse response) {
                if (response.getItems() != null) {
                    collectionListAdapter = new CollectionListAdapter(GiftListActivity.this, response.getItems());
                    collectionList.setAdapter(collectionListAdapter);
                    collectionTileAdapter = new CollectionTileAdapter(GiftListActivity.this, response.getItems());
                    collectionTile.setAdapter(collectionTileAdapter);
                    collectionWallAdapter = new CollectionWallAdapter(GiftListActivity.this, response.getItems());
                    collectionWall.setAdapter(collectionWallAdapter);
                }
            }

            @Override
            public void error() {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Appends to roomCollections without clearing it, so a repeated call adds rows after those
     * already present. Response(rc) also appends to this list.
     */
    private void getRoom() {
        ApiClient api = new ApiClient(getApplicationContext());
        SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
        api.getRoom(searchOptionsActivity.getIdContacts(), searchOptionsActivity.getIdSex(), searchOptionsActivity.getIdAge(), new ApiClient.ApiCallback<GetRoomResponse>() {
            @Override
            public void response(GetRoomResponse response) {
                List<GetRoomResponse.RoomCollectionItem> items = response.getColl();
                for (GetRoomResponse.RoomCollectionItem item : items) {
                    // Each collection starts with a heading row that has its name, -1 for the
                    // numeric fields, empty strings and a fixed image.
                    addRoomCollection(item.getName(), -1, "", -1, "", "http://gifts.example/images/placeholder.jpg",
                            -1, -1, "", -1);
                    // A collection whose items are null gives just its heading row.
                    if (item.getItems() != null) {
                        for (Gift gift : item.getItems()) {
                            // Gift rows carry an empty collection name and the gift's own fields.
                            addRoomCollection("", gift.getNid(), gift.getName(), gift.getPrice(), gift.getCurrency(), gift.getImage(), gift.getPositive(),
                                    gift.getNegative(), gift.getSection().getName(), gift.getSection().getTid());
                        }
                    }
                }

                // The room adapters were built on roomCollections in onCreate, so notifying them
                // is enough to show the new rows.
                adapterRoomCollections.notifyDataSetChanged();
                roomCollectionsWallAdapter.notifyDataSetChanged();

            }

            // Errors are ignored, and the room page keeps the rows it had.
            @Override
            public void error() {

            }
        });
    }

    /**
     * Shows the icon of the mode currently displayed on the given page. A page outside 0 to 3, or
     * a mode outside its range, leaves the icon unchanged.
     */
    private void setButtonImage(int page) {
        ImageView image = (ImageView) findViewById(R.id.btnChangeList);
        switch (page) {
            case 0:
                if (questionVisualisationType == 1) {
                    image.setImageResource(R.drawable.btn_list);
                } else if (questionVisualisationType == 2) {
                    image.setImageResource(R.drawable.btn_wall);
                }
                break;
            case 1:
            // Pages 1 and 2 share adapterType because onClick switches the search and collection
            // layouts together.
            case 2:
                if (adapterType == 1) {
                    image.setImageResource(R.drawable.btn_tile);
                } else if (adapterType == 2) {
                    image.setImageResource(R.drawable.btn_list);
                } else if (adapterType == 3) {
                    image.setImageResource(R.drawable.btn_wall);
                }
                break;
            case 3:
                if (roomCollectionType == 1) {
                    image.setImageResource(R.drawable.btn_wall);
                } else if (roomCollectionType == 2) {
                    image.setImageResource(R.drawable.btn_list);
                }
                break;
        }
    }

    /**
     * The page a pager position shows, as onClick and setButtonImage number them: without search
     * results there is no page 1, so the later pages come one position earlier.
     */
    private int page(int position) {
        return list == null && position > 0 ? position + 1 : position;
    }

    @Override
    public void onClick(View v) {
        // Uses the page numbers from page(), so the cases below match whether or not the search
        // page exists.
        int currentPage = page(indicator.mCurrentPage);
        switch (v.getId()) {
            case R.id.btnMenuSet:
                startActivity(new Intent(this, MenuSettingsActivity.class));
                break;
            case R.id.btnSort:

               // The sort dialog opens only on the collection page. Elsewhere the press is
               // ignored.
               if (currentPage == 2) {
                   asDialog.show();
               }
                break;
            case R.id.btnChangeList:
                if (currentPage == 0) {
                    // Toggles between 1 and 2: from 2 the increment gives 3, which wraps to 1.
                    ++questionVisualisationType;
                    if (questionVisualisationType > 2) {
                        questionVisualisationType = 1;
                    }
                    if (questionVisualisationType == 1) {
                        qustionsList.setVisibility(View.VISIBLE);
                        if (questionsListAdapter != null) {
                            questionsListAdapter.notifyDataSetChanged();
                            questionsWallAdapter.notifyDataSetChanged();
                        }
                        questionsWall.setVisibility(View.GONE);
                    } else if (questionVisualisationType == 2) {
                        qustionsList.setVisibility(View.GONE);
                        questionsWall.setVisibility(View.VISIBLE);
                        if (questionsWallAdapter != null)
                            questionsWallAdapter.notifyDataSetChanged();
                    }
                }
                // Cycles tile, list, wall and back to tile. For example, 3 becomes 4 and wraps to
                // 1. Search and collection views both switch, whichever of the two pages is shown.
                if (currentPage == 1 || currentPage == 2) {
                    ++adapterType;
                    if (adapterType > 3) {
                        adapterType = 1;
                    }
                    if (adapterType == 1) {
                        // Each mode first drops the search adapter of the mode just left (wall
                        // comes before tile in the cycle), then builds a new adapter on the search
                        // list and scrolls to the item saved for this layout.
                        searchWallAdapter = null;
                        searchWall.setAdapter(null);
                        searchWall.setVisibility(View.GONE);
                        if (getSearchList() != null) {
                            searchTileAdapter = new SearchTileAdapter(this, getSearchList());
                            searchTile.setAdapter(searchTileAdapter);
                            searchTile.setVisibility(View.VISIBLE);
                            searchTile.setSelection(positions.getTilePosition());

                        }
                        // The collection views switch the same way, showing the new mode's view
                        // and hiding the one just left.
                        collectionTile.setVisibility(View.VISIBLE);
                        collectionWall.setVisibility(View.GONE);
                    } else if (adapterType == 2) {
                        // Leaving list? No: leaving tile, so the tile search adapter is dropped.
                        searchTileAdapter = null;
                        searchTile.setAdapter(null);
                        searchTile.setVisibility(View.GONE);
                        if (getSearchList() != null) {
                            searchListAdapter = new SearchListAdapter(this, getSearchList());
                            searchList.setAdapter(searchListAdapter);
                            searchList.setVisibility(View.VISIBLE);
                            searchList.setSelection(positions.getListPosition());
                        }
                        collectionList.setVisibility(View.VISIBLE);
                        collectionTile.setVisibility(View.GONE);
                    } else if (adapterType == 3) {
                        // Leaving list, so the list search adapter is dropped.
                        searchListAdapter = null;
                        searchList.setAdapter(null);
                        searchList.setVisibility(View.GONE);
                        if (getSearchList() != null) {
                            searchWallAdapter = new SearchWallAdapter(this, getSearchList());
                            searchWall.setAdapter(searchWallAdapter);
                            searchWall.setVisibility(View.VISIBLE);
                            searchWall.setSelection(positions.getWallPosition());
                        }

                        collectionList.setVisibility(View.GONE);
                        collectionWall.setVisibility(View.VISIBLE);


                    }

                    // Tells the pager adapter its data changed after the visibility changes.
                    pageAdapter.notifyDataSetChanged();
                }
                if (currentPage == 3) {
                    // Toggles the room page between 1, the wall, and 2, the list.
                    ++roomCollectionType;
                    if (roomCollectionType > 2) {
                        roomCollectionType = 1;
                    }
                    if (roomCollectionType == 1) {
                        lvRoomCollection.setVisibility(View.GONE);
                        roomCollectionWall.setVisibility(View.VISIBLE);
                    } else if (roomCollectionType == 2) {
                        lvRoomCollection.setVisibility(View.VISIBLE);
                        roomCollectionWall.setVisibility(View.GONE);
                    }
                }
                // Refreshes the icon for the new mode of the current page.
                setButtonImage(currentPage);
                break;
            default:
                break;
        }
    }


    private String type;
    /**
     * Session id from the latest search response, sent with the next-page request.
     */
    private int sessId;

    // DATA
    private List<GiftTile> giftTile;
    private List<GiftList> giftList;

    /**
     * The first visible item last seen in each of the three search views. The scroll listeners
     * from onCreate write it, and onClick reads it when it restores a layout.
     */
    private class Positions {
        private int listPosition;
        private int tilePosition;
        private int wallPosition;

        public int getListPosition() {
            return listPosition;
        }

        public void setListPosition(int listPosition) {
            this.listPosition = listPosition;
        }

        public int getTilePosition() {
            return tilePosition;
        }

        public void setTilePosition(int tilePosition) {
            this.tilePosition = tilePosition;
        }

        public int getWallPosition() {
            return wallPosition;
        }

        public void setWallPosition(int wallPosition) {
            this.wallPosition = wallPosition;
        }
    }

    private final Positions positions = new Positions();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void Response(RequestContainer rc) {
        // selfQuestion, getRoomCollection and getCollectionContacts responses are handled here;
        // other request types are ignored. A status other than "ok" still counts toward closing
        // the progress dialog, but a JSONException is not counted.
        if (rc.getType() == RequestContainer.RequestType.getCollectionContacts) {
            // Parsed with Gson. A null body or a null item list adds nothing. This branch doesn't
            // call checkedCount.
            GetCollectionResponse response = new Gson().fromJson(rc.getResponse(), GetCollectionResponse.class);
            if (response != null && response.getItems() != null) {
                for (Gift gift : response.getItems()) {
                    addCollectionContacts(gift.getNid(), gift.getSection().getName(), gift.getImage(), gift.getPrice(), gift.getCurrency(),
                            gift.getSection().getTid(), gift.getName(), gift.getQuestion(), gift.getPositive(), gift.getNegative(),
                            gift.getDistance(), gift.getProvider_type());
                }
            }
        } else if (rc.getType() == RequestContainer.RequestType.selfQuestion) {

            String response = rc.getResponse();

            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getString("status").equals("ok")) {

                    // Every element must have all the keys read below. A missing key throws and
                    // stops the loop, and questions added before it stay in the list.
                    JSONArray items = obj.getJSONArray("item");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject o = items.getJSONObject(i);
                        int id = o.getInt("id");
                        int nid = o.getInt("nid");
                        String image = o.getString("image");
                        String sex = o.getString("sex");
                        String age = o.getString("age");
                        String prozv = o.getString("prozv");
                        String prof = o.getString("prof");
                        String povod = o.getString("povod");
                        // The "+" and "-" keys hold the positive and negative counts.
                        int pozitive = o.getInt("+");
                        int negative = o.getInt("-");

                        Log.i(MainActivity.TAG, "Image: " + nid);

                        selfQuestion(id, nid, image, sex, age, prozv, prof, povod, pozitive,
                                negative);
                    }
                    checkedCount();
                } else {
                    checkedCount();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (rc.getType() == RequestContainer.RequestType.getRoomCollection) {
            String response = rc.getResponse();

            try {

                JSONObject obj = new JSONObject(response);
                if (obj.getString("status").equals("ok")) {
                    // Builds rows in the same shape as getRoom: a heading row per collection, then
                    // one row per item. Unlike getRoom, a missing "items" array throws here.
                    JSONArray coll = obj.getJSONArray("coll");
                    for (int i = 0; i < coll.length(); i++) {
                        JSONObject o = coll.getJSONObject(i);
                        String name = o.getString("name");

                        addRoomCollection(name, -1, "", -1, "", "http://gifts.example/images/placeholder.jpg",
                                -1, -1, "", -1);
                        JSONArray items = o.getJSONArray("items");
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject ob = items.getJSONObject(j);
                            int nid = ob.getInt("nid");
                            String name_items = ob.getString("name");
                            int price = ob.getInt("price");
                            String currency = ob.getString("currency");
                            String image = ob.getString("image");
                            int positive = ob.getInt("+");
                            int negative = ob.getInt("-");

                            JSONObject section = ob.getJSONObject("section");
                            String name_section = section.getString("name");
                            int tid = section.getInt("tid");

                            addRoomCollection("", nid, name_items, price, currency, image,
                                    positive, negative, name_section, tid);
                        }
                    }
                    checkedCount();
                } else {
                    checkedCount();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Dismisses the progress dialog once three responses have been handled
    private void checkedCount() {
        // count is never reset after 3, so dismiss runs once, on the third response. A fourth
        // response makes count 4 and does nothing.
        ++count;
        if (count == 3) {
            lDialog.dismiss();
        }
    }

    private JSONObject obj;

    public void addCollectionContactsTile(int nid, String sec, String image, int price,
                                          String currency, int tid, String name, List<Integer> question, double distance, List<Integer> provider,
                                          int nid2, String sec2, String image2, int price2,
                                          String currency2, int tid2, String name2, List<Integer> question2, double distance2, List<Integer> provider2) {
        // Adds one tile row holding two gifts; the second gift is given by the parameters ending
        // in 2.
        collectionContactsTile.add(new CollectionContactsTile(nid, sec, image, price, currency,
                tid, name, question, distance, provider, nid2, sec2, image2, price2, currency2, tid2, name2, question2, distance2, provider2));
    }

    public void addCollectionContacts(int nid, String sec, String image, int price, String currency, int tid,
                                      String name, List<Integer> question, int positive, int negative, double distance, List<Integer> provider) {
        // Appends to the static list without notifying any adapter.
        collectionContacts.add(new CollectionContacts(nid, sec, image, price, currency, tid, name, question, positive, negative, distance, provider));
    }

    public void addRoomCollection(String name, int nid, String name_items, int price,
                                  String currency, String image, int positive, int negative, String name_section, int tid) {
        // Appends one row to roomCollections. Callers notify the room adapters themselves.
        roomCollections.add(new RoomCollections(name, nid, name_items, price, currency, image,
                positive, negative, name_section, tid));
    }

    public void selfQuestion(int id, int nid, String image, String sex, String age, String prozv,
                             String prof, String povod, int pozitive, int negative) {
        // Appends a parsed question to the static selfQuestion list.
        selfQuestion.add(new SelfQuestion(id, nid, image, sex, age, prozv, prof, povod, pozitive,
                negative));
    }

    public void setTitleBtnSort(String title) {
        btnSort.setText(title);
    }

    /**
     * Reorders collectionContacts in place: 0 price ascending, 1 price descending, 2 distance
     * descending, 6 total votes descending. Cases 3 to 5 keep the current order. Both contacts
     * adapters are notified in every case, and the collection page shows its gifts in that order.
     */
    public void sort(int sort) {
        switch (sort) {
            case 0:
                Collections.sort(collectionContacts, new Comparator<CollectionContacts>() {

                    @Override
                    public int compare(CollectionContacts f1, CollectionContacts f2) {
                        // Subtracting gives ascending price, so prices 500, 120 and 900 sort to
                        // 120, 500, 900.
                        return f1.getPrice() - f2.getPrice();
                    }
                });
                break;
            case 1:
                Collections.sort(collectionContacts, new Comparator<CollectionContacts>() {

                    @Override
                    public int compare(CollectionContacts f1, CollectionContacts f2) {
                        // The operands are swapped for descending price, so the same prices give
                        // 900, 500, 120.
                        return f2.getPrice() - f1.getPrice();
                    }
                });
                break;
            case 2:
                Collections.sort(collectionContacts, new Comparator<CollectionContacts>() {

                    @Override
                    public int compare(CollectionContacts f1, CollectionContacts f2) {
                        // Double.compare with f2 first puts the largest distance first, so 2.5,
                        // 7.0 and 1.2 become 7.0, 2.5, 1.2.
                        return Double.compare(f2.getDistance(), f1.getDistance());
                    }
                });
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                Collections.sort(collectionContacts, new Comparator<CollectionContacts>() {

                    @Override
                    public int compare(CollectionContacts f1, CollectionContacts f2) {
                        // Ranks by total votes: a gift with 3 positive and 1 negative (4) goes
                        // before one with 1 and 1 (2).
                        return (f2.getPositive() + f2.getNegative()) - (f1.getPositive() + f1.getNegative());
                    }
                });
                break;
        }
        adapterCollectionContactsTile.notifyDataSetChanged();
        adapterCollectionContacts.notifyDataSetChanged();
        // Even in cases 3 to 5 the list adapter is re-sorted, here to match collectionContacts as
        // it now stands.
        if (collectionListAdapter != null) {
            // order lists the ids of collectionContacts in their new order.
            final List<Integer> order = new ArrayList<>();
            for (CollectionContacts gift : collectionContacts) {
                order.add(gift.getId());
            }
            collectionListAdapter.sort(new Comparator<Gift>() {
                @Override
                public int compare(Gift g1, Gift g2) {
                    // Each gift ranks by the index of its nid in order, and a nid not found gives
                    // -1, which sorts ahead. For example, with order [7, 3], nids 3, 9 and 7
                    // become 9, 7, 3. indexOf scans the list on every comparison.
                    return order.indexOf(g1.getNid()) - order.indexOf(g2.getNid());
                }
            });
            // The tile and wall adapters are notified so they redraw after the list adapter is
            // sorted.
            collectionTileAdapter.notifyDataSetChanged();
            collectionWallAdapter.notifyDataSetChanged();
        }
    }
}
