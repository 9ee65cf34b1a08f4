/*
 * Shows a gift list in which row 0 holds one gift in full, odd rows hold two similar gifts side by
 * side, and the other even rows hold only a toggle button. Binding the last row asks the server
 * for another page. Response parses the reply into pair rows, each followed by a blank row, and
 * appends them on the UI thread. Add-to-collection and ask-question taps show a non-cancelable
 * progress dialog and send a request, and Response dismisses that dialog when the reply arrives.
 * The toggle tap and getView share flag, isDoubleClick and the three position fields, which decide
 * where the action buttons appear.
 */
package tut.nahodimpodarki.ru.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SectionActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.data.WindowGiftData;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.views.DiscriptionWGDialog;

/**
 * The adapter is also the ResponseListener, so each RequestContainer it sends points back to this
 * instance's Response.
 */
public class WindowGiftAdapter extends ArrayAdapter<WindowGiftData> implements ResponseListener {

    /**
     * This is the same list handed to super, so rows appended here in Response are what getItem
     * and getCount see after notifyDataSetChanged.
     */
    private List<WindowGiftData> values;
    private Activity context;
    /**
     * Instance made in the constructor, read for contacts id, sex, age and geo by every request
     * and intent built below.
     */
    private SearchOptionsActivity mSearchOptionsActivity;
    /**
     * Holds the session id and end value: getNextGifts reads them before a page request, and
     * Response writes them after a successful page.
     */
    private WindowsGift mWindowsGift;

    private DiscriptionWGDialog asDialog;

    /**
     * Made non-cancelable in the constructor, so it stays on screen until Response dismisses it in
     * the addCollection branch.
     */
    private ProgressDialog addCollectionDialog;
    private final String ADDCOLLECTION = "Добавление в коллекцию";

    /**
     * Non-cancelable like addCollectionDialog, and dismissed only in the AskQuestion branch of
     * Response.
     */
    private ProgressDialog consultDialog;
    private final String CONSULT = "Создание вопроса";

    /**
     * Rows just above and below the tapped toggle row, which get the action buttons. Example:
     * tapping the toggle at position 4 gives prevPosition 3 and nextPosition 5.
     */
    private int prevPosition = 0;
    private int nextPosition = 0;
    /**
     * The row whose toggle was tapped last, compared on the next tap to tell a repeat tap from a
     * tap on another row.
     */
    private int currentPosition = 0;

    /**
     * When true, getView shows the four action buttons on prevPosition and nextPosition. It is set
     * and cleared together with isDoubleClick.
     */
    private boolean flag = false;
    /**
     * True while a toggle is open, so that a second tap on the same row closes it instead of
     * opening it again.
     */
    private boolean isDoubleClick = false;

    /**
     * One value shared by the whole adapter, not kept per row: true means the next tap on tvMore
     * expands the description, and false means it collapses it.
     */
    private boolean showFullDescription = true;

    /**
     * True from a page request until its reply has been handled, so that binding the last row
     * again meanwhile sends no second request.
     */
    private boolean loading = false;

    /**
     * The layout id passed to super is the same one getView inflates. Both dialogs are built once
     * here and reused for every request.
     */
    public WindowGiftAdapter(Activity context, List<WindowGiftData> values) {
        super(context, R.layout.li_window_gift, values);
        this.values = values;
        this.context = context;

        mSearchOptionsActivity = new SearchOptionsActivity();
        mWindowsGift = new WindowsGift();

        addCollectionDialog = new ProgressDialog(context);
        addCollectionDialog.setCancelable(false);
        consultDialog = new ProgressDialog(context);
        consultDialog.setCancelable(false);
    }

    /**
     * Builds or reuses the row view, resets its icons, and then fills it by position: 0 is the
     * full gift, odd positions are pairs, and other even positions are toggles. After that it
     * wires every listener on every row, even though some buttons stay hidden, and it starts a
     * page request when the last row is bound.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder;
        // A new row is inflated only when there is no view to reuse. Its looked-up children go
        // into a ViewHolder kept as the view's tag, so a reused view skips every findViewById.
        if (rowView == null) {
            // Inflated with a null parent, so the row's own layout params come from ListView when
            // it is added.
            rowView = context.getLayoutInflater().inflate(R.layout.li_window_gift, null, true);

            holder = new ViewHolder();

            holder.llWG = (LinearLayout) rowView.findViewById(R.id.llWG);
            holder.tvNameWindowGift = (TextView) rowView.findViewById(R.id.tvNameWindowGift);
            holder.ivPhoroGift = (ImageView) rowView.findViewById(R.id.ivPhoroGift);
            holder.tvPriceWindowGift = (TextView) rowView.findViewById(R.id.tvPriceWindowGift);
            holder.ivInCollectionWindowGift = (ImageView) rowView.findViewById(R.id.ivInCollectionWindowGift);
            holder.ivStoreWithoutWG = (ImageView) rowView.findViewById(R.id.ivStoreWithoutWG);
            holder.ivStoreWithWG = (ImageView) rowView.findViewById(R.id.ivStoreWithWG);
            holder.ivInternetStoreWG = (ImageView) rowView.findViewById(R.id.ivInternetStoreWG);
            holder.tvDistanceWG = (TextView) rowView.findViewById(R.id.tvDistanceWG);
            holder.tvPriceWG = (TextView) rowView.findViewById(R.id.tvPriceWG);
            holder.tvPositiveWG = (TextView) rowView.findViewById(R.id.tvPositiveWG);
            holder.tvNegativeWG = (TextView) rowView.findViewById(R.id.tvNegativeWG);
            holder.btnAddCollectionWG = (ImageButton) rowView.findViewById(R.id.btnAddCollectionWG);
            holder.tvDiscriptionWG = (TextView) rowView.findViewById(R.id.tvDiscriptionWG);
            holder.tvMore = (TextView) rowView.findViewById(R.id.tvMoreWG);
            holder.tvProviderUrl = (TextView) rowView.findViewById(R.id.tvProviderUrl);
            holder.tvProviderName = (TextView) rowView.findViewById(R.id.tvProviderName);
            holder.tvProviderTel = (TextView) rowView.findViewById(R.id.tvProviderTel);

            holder.rlCall = (RelativeLayout) rowView.findViewById(R.id.rlCall);

            holder.rl1 = (RelativeLayout) rowView.findViewById(R.id.rlWG);
            holder.rl2 = (RelativeLayout) rowView.findViewById(R.id.rl2WG);

            holder.btnSection = (Button) rowView.findViewById(R.id.btnSection);
            holder.btnSection2 = (Button) rowView.findViewById(R.id.btnSection2);

            holder.ivUrl = (ImageView) rowView.findViewById(R.id.ivUrl);
            holder.ivUrl2 = (ImageView) rowView.findViewById(R.id.ivUrl2);

            holder.ivInCollection = (ImageView) rowView.findViewById(R.id.ivInCollection);
            holder.ivInCollection2 = (ImageView) rowView.findViewById(R.id.ivInCollection2);

            holder.ivStoreWithout = (ImageView) rowView.findViewById(R.id.ivStoreWithout);
            holder.ivStoreWithout2 = (ImageView) rowView.findViewById(R.id.ivStoreWithout2);

            holder.ivStoreWith = (ImageView) rowView.findViewById(R.id.ivStoreWith);
            holder.ivStoreWith2 = (ImageView) rowView.findViewById(R.id.ivStoreWith2);

            holder.ivInternetStore = (ImageView) rowView.findViewById(R.id.ivInternetStore);
            holder.ivInternetStore2 = (ImageView) rowView.findViewById(R.id.ivInternetStore2);

            holder.btnAddColl = (ImageButton) rowView.findViewById(R.id.btnAddColl);

            holder.btnAddCollection = (Button) rowView.findViewById(R.id.btnAddCollection);
            holder.btnAddCollection2 = (Button) rowView.findViewById(R.id.btnAddCollection2);

            holder.btnConsult = (Button) rowView.findViewById(R.id.btnConsult);
            holder.btnConsult2 = (Button) rowView.findViewById(R.id.btnConsult2);

            holder.tvPrice = (TextView) rowView.findViewById(R.id.tvPrice);
            holder.tvPrice2 = (TextView) rowView.findViewById(R.id.tvPrice2);

            holder.tvDistance = (TextView) rowView.findViewById(R.id.tvDistance);
            holder.tvDistance2 = (TextView) rowView.findViewById(R.id.tvDistance2);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // getItem reads from values, which Response may have grown since the last bind.
        final WindowGiftData windowGiftData = getItem(position);


        // A reused view may still show icons from the row it held before, so every optional icon
        // is hidden first and shown again only when this row's data calls for it.
        holder.ivInCollectionWindowGift.setVisibility(View.GONE);

        holder.ivStoreWithoutWG.setVisibility(View.GONE);
        holder.ivStoreWithWG.setVisibility(View.GONE);
        holder.ivInternetStoreWG.setVisibility(View.GONE);

        holder.ivStoreWithout.setVisibility(View.GONE);
        holder.ivStoreWithout2.setVisibility(View.GONE);

        holder.ivStoreWith.setVisibility(View.GONE);
        holder.ivStoreWith2.setVisibility(View.GONE);

        holder.ivInternetStore.setVisibility(View.GONE);
        holder.ivInternetStore2.setVisibility(View.GONE);

        // Binding the last position triggers a page request. Example: with 10 rows, binding
        // position 9 calls getNextGifts, and the loading flag there stops a second request when
        // row 9 is bound again before the reply.
        if (position == getCount() - 1) {
            getNextGifts();
        }

        // Row 0 shows the llWG block with the full gift and hides the two pair halves and the
        // toggle.
        if (position == 0) {
            holder.btnAddColl.setVisibility(View.GONE);

            holder.llWG.setVisibility(View.VISIBLE);

            holder.rl1.setVisibility(View.GONE);
            holder.rl2.setVisibility(View.GONE);

            // The provider name is shown here too, and a tap opens the gift's url through
            // ACTION_VIEW in whatever app handles it.
            holder.tvProviderUrl.setText(windowGiftData.getProvider_name());
            holder.tvProviderUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = windowGiftData.getUrl();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
            });

            holder.tvProviderName.setText(windowGiftData.getProvider_name());

            // From Honeycomb on, the task is put on the thread pool so it does not wait behind
            // other AsyncTasks. The 40 reaches doInBackground as params, but the download reads
            // only the url given to the constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new GetImage(holder.ivPhoroGift, windowGiftData.getImage()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 40);
            } else {
                // Before Honeycomb, execute already runs tasks in parallel.
                new GetImage(holder.ivPhoroGift, windowGiftData.getImage()).execute();
            }

            holder.tvNameWindowGift.setText(windowGiftData.getName());

            // A positive count of -1 means there is no rating, and the two TextViews are left with
            // whatever text they held.
            if (windowGiftData.getPositive() != -1) {
                holder.tvPositiveWG.setText(windowGiftData.getPositive() + "");
                holder.tvNegativeWG.setText(windowGiftData.getNegative() + "");
            }

            // Only the value 1 shows the in-collection mark. Every other value leaves it hidden by
            // the reset above.
            if (windowGiftData.getIn_collection() == 1) {
                holder.ivInCollectionWindowGift.setVisibility(View.VISIBLE);
            }

            // Each code turns on one icon: 0, 1 or 2. Other values show nothing, and several codes
            // show several icons. Example: [0, 2] shows ivStoreWithoutWG and ivInternetStoreWG.
            int[] provider_type = windowGiftData.getProvider_type();
            for (int i = 0; i < provider_type.length; i++) {
                switch (provider_type[i]) {
                    case 0:
                        holder.ivStoreWithoutWG.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.ivStoreWithWG.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.ivInternetStoreWG.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // The distance is shown in kilometres, and the price is followed by the currency
            // string from the data.
            holder.tvDistanceWG.setText(windowGiftData.getDistance() + " км");
            holder.tvPriceWG.setText(windowGiftData.getPrice() + " " + windowGiftData.getCurrency());

            holder.tvDiscriptionWG.setText(windowGiftData.getDescr());

            holder.tvProviderTel.setText(windowGiftData.getProvider_tel());

            // An empty phone number is replaced with placeholder text. rlCall reads the number
            // back from this TextView, not from the data.
            if(holder.tvProviderTel.getText().toString().equals("")){
                holder.tvProviderTel.setText("Нет номера");
            }

            holder.rlCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = holder.tvProviderTel.getText().toString();
                    // ACTION_CALL dials straight away, which Android allows only when the app
                    // holds the CALL_PHONE permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    context.startActivity(callIntent);
                }
            });

            // Acts only on ACTION_UP and returns true for every event, so the view consumes the
            // whole touch. Expanding lifts the line limit to Integer.MAX_VALUE, and collapsing
            // sets the height to exactly four lines.
            holder.tvMore.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (showFullDescription) {
                            holder.tvDiscriptionWG.setMaxLines(Integer.MAX_VALUE);
                            holder.tvDiscriptionWG.setHorizontallyScrolling(false);

                            holder.tvMore.setText(R.string.minimise);
                            showFullDescription = false;
                        } else {
                            holder.tvDiscriptionWG.setLines(4);

                            holder.tvMore.setText(R.string.more);
                            showFullDescription = true;
                        }
                    }
                    return true;
                }
            });

            // Adds the main gift, by its own nid, together with the contacts id, sex and age from
            // mSearchOptionsActivity. The reply closes the dialog in Response.
            holder.btnAddCollectionWG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogAddCollection();

                    int nid = windowGiftData.getNid();
                    int contacts_id = mSearchOptionsActivity.getIdContacts();
                    int sex = mSearchOptionsActivity.getIdSex();
                    int age = mSearchOptionsActivity.getIdAge();
                    addCollection(nid, contacts_id, sex, age);
                }
            });
        } else if (position % 2 != 0) {
            // Pair rows show both halves. The right half becomes INVISIBLE, not GONE, when its nid
            // is -1, so the left half keeps its place and width.
            holder.llWG.setVisibility(View.GONE);

            holder.rl1.setVisibility(View.VISIBLE);
            holder.rl2.setVisibility(windowGiftData.getNid_similar2() == -1 ? View.INVISIBLE : View.VISIBLE);

            holder.btnAddColl.setVisibility(View.GONE);

            holder.btnSection.setText(windowGiftData.getName_section_similar());
            holder.btnSection2.setText(windowGiftData.getName_section_similar2());

            holder.tvDistance.setText(windowGiftData.getDistance_similar() + " км");
            holder.tvDistance2.setText(windowGiftData.getDistance_similar2() + " км");

            holder.tvPrice.setText(windowGiftData.getPrice_similar() + " " + windowGiftData.getCurrency_similar());
            holder.tvPrice2.setText(windowGiftData.getPrice_similar2() + " " + windowGiftData.getCurrency_similar2());

            // The placeholder is set before loading starts, so a reused row does not show the
            // previous row's picture while ImageLoader works.
            holder.ivUrl.setImageResource(R.drawable.pre_dowload_pic);
            holder.ivUrl2.setImageResource(R.drawable.pre_dowload_pic);

            ImageLoader.getInstance(context).DisplayImage(windowGiftData.getImage_similar(),
                    R.drawable.pre_dowload_pic, holder.ivUrl);
            ImageLoader.getInstance(context).DisplayImage(windowGiftData.getImage_similar2(),
                    R.drawable.pre_dowload_pic, holder.ivUrl2);

            // Both arrays are read from the same pair row. The left codes drive the icons without
            // a suffix and the right codes drive the icons ending in 2, using the same 0/1/2
            // mapping as row 0.
            int[] provider = windowGiftData.getProvider_similar();
            int[] provider2 = windowGiftData.getProvider_similar2();

            for (int i = 0; i < provider.length; i++) {
                try {
                    switch (provider[i]) {
                        case 0:
                            holder.ivStoreWithout.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            holder.ivStoreWith.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holder.ivInternetStore.setVisibility(View.VISIBLE);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < provider2.length; i++) {
                try {
                    switch (provider2[i]) {
                        case 0:
                            holder.ivStoreWithout2.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            holder.ivStoreWith2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holder.ivInternetStore2.setVisibility(View.VISIBLE);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only 0 hides the mark. Any other value, including -1, shows it.
            if (windowGiftData.getIn_collection_similar() == 0) {
                holder.ivInCollection.setVisibility(View.GONE);
            } else {
                holder.ivInCollection.setVisibility(View.VISIBLE);
            }

            if (windowGiftData.getIn_collection_similar2() == 0) {
                holder.ivInCollection2.setVisibility(View.GONE);
            } else {
                holder.ivInCollection2.setVisibility(View.VISIBLE);
            }

        } else if (position % 2 == 0) {
            // Response appends each pair row followed by a blank row, so after a single leading
            // row the blank rows fall on even positions. These rows show only btnAddColl.
            holder.llWG.setVisibility(View.GONE);

            holder.btnAddColl.setVisibility(View.VISIBLE);

            holder.rl1.setVisibility(View.GONE);
            holder.rl2.setVisibility(View.GONE);
        }

        // The four action buttons start hidden on every bind, so a reused view never keeps them
        // from an earlier toggle.
        holder.btnAddCollection.setVisibility(View.GONE);
        holder.btnAddCollection2.setVisibility(View.GONE);
        holder.btnConsult.setVisibility(View.GONE);
        holder.btnConsult2.setVisibility(View.GONE);

        // Example: after a tap on the toggle at position 4, binding row 3 or row 5 shows the add
        // and consult buttons, and every other row keeps them hidden.
        if (flag) {
            if (position == prevPosition) {
                Log.d(MainActivity.TAG, "Posistion = " + position);
                holder.btnAddCollection.setVisibility(View.VISIBLE);
                holder.btnAddCollection2.setVisibility(View.VISIBLE);

                holder.btnConsult.setVisibility(View.VISIBLE);
                holder.btnConsult2.setVisibility(View.VISIBLE);
            }
            if (position == nextPosition) {
                Log.d(MainActivity.TAG, "Posistion = " + position);
                holder.btnAddCollection.setVisibility(View.VISIBLE);
                holder.btnAddCollection2.setVisibility(View.VISIBLE);

                holder.btnConsult.setVisibility(View.VISIBLE);
                holder.btnConsult2.setVisibility(View.VISIBLE);
            }
        }

        // The first tap opens the buttons around this row. A tap on another row moves them there.
        // A second tap on the same row clears both flags and hides them. notifyDataSetChanged only
        // asks for a redraw, so the order of the flag write next to it does not matter.
        holder.btnAddColl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDoubleClick) {
                    flag = true;

                    prevPosition = position - 1;
                    nextPosition = position + 1;
                    currentPosition = position;

                    notifyDataSetChanged();

                    isDoubleClick = true;
                } else {
                    if (currentPosition != position) {
                        prevPosition = position - 1;
                        nextPosition = position + 1;

                        currentPosition = position;

                        notifyDataSetChanged();
                        // isDoubleClick is true here, and it is cleared only together with flag,
                        // so flag is already true at this point.
                        flag = true;
                    } else {
                        flag = false;
                        isDoubleClick = false;

                        notifyDataSetChanged();
                    }
                }
            }
        });

        // Adds the left similar item, nid_similar. The listener is set on every row, but the
        // button is visible only on prevPosition and nextPosition.
        holder.btnAddCollection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ************************Добавление в коллекцию*****************************
                showDialogAddCollection();

                int nid = windowGiftData.getNid_similar();
                int contacts_id = mSearchOptionsActivity.getIdContacts();
                int sex = mSearchOptionsActivity.getIdSex();
                int age = mSearchOptionsActivity.getIdAge();
                addCollection(nid, contacts_id, sex, age);
            }
        });

        // Same as btnAddCollection, but for the right item's nid_similar2.
        holder.btnAddCollection2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ************************Добавление в коллекцию*****************************
                showDialogAddCollection();

                int nid = windowGiftData.getNid_similar2();
                int contacts_id = mSearchOptionsActivity.getIdContacts();
                int sex = mSearchOptionsActivity.getIdSex();
                int age = mSearchOptionsActivity.getIdAge();
                addCollection(nid, contacts_id, sex, age);
            }
        });

        // Shows consultDialog and then sends a question about the left item. AskQuestion receives
        // only the contacts id and the nid.
        holder.btnConsult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // *********************Создание вопроса****************************
                showDialogConsult();

                int sex = mSearchOptionsActivity.getIdSex();
                int age = mSearchOptionsActivity.getIdAge();

                int nid = windowGiftData.getNid_similar();
                int contacts_id = mSearchOptionsActivity.getIdContacts();

                AskQuestion(contacts_id, nid);
            }
        });

        // Same as btnConsult, but for the right item's nid_similar2.
        holder.btnConsult2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // *********************Создание вопроса****************************
                showDialogConsult();

                int sex = mSearchOptionsActivity.getIdSex();
                int age = mSearchOptionsActivity.getIdAge();

                int nid = windowGiftData.getNid_similar2();
                int contacts_id = mSearchOptionsActivity.getIdContacts();

                AskQuestion(contacts_id, nid);
            }
        });

        // Opens WindowsGift for the left similar item with the contacts id, section name, geo and
        // nid, then finishes the current activity so it does not stay on the back stack.
        holder.ivUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WindowsGift.class);
                intent.putExtra("contacts_id", mSearchOptionsActivity.getIdContacts());
                intent.putExtra("category", windowGiftData.getName_section_similar());
                intent.putExtra("geo", mSearchOptionsActivity.getGeo());
                intent.putExtra("nid", windowGiftData.getNid_similar());

                context.startActivity(intent);
                context.finish();
            }
        });
        // Same navigation as ivUrl for the right item. Here finish is called before startActivity,
        // the reverse of ivUrl.
        holder.ivUrl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();

                Intent intent = new Intent(context, WindowsGift.class);
                intent.putExtra("contacts_id", mSearchOptionsActivity.getIdContacts());
                intent.putExtra("category", windowGiftData.getName_section_similar2());
                intent.putExtra("geo", mSearchOptionsActivity.getGeo());
                intent.putExtra("nid", windowGiftData.getNid_similar2());

                context.startActivity(intent);

            }
        });

        // Opens SectionActivity for the left item's section by tid and name. The current activity
        // stays open.
        holder.btnSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SectionActivity.class);
                intent.putExtra("tid", windowGiftData.getTid_section_similar());
                intent.putExtra("section_name", windowGiftData.getName_section_similar());

                intent.putExtra("contacts_id", mSearchOptionsActivity.getIdContacts());
                intent.putExtra("geo", mSearchOptionsActivity.getGeo());
                context.startActivity(intent);
            }
        });

        holder.btnSection2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SectionActivity.class);
                intent.putExtra("tid", windowGiftData.getTid_section_similar2());
                intent.putExtra("section_name", windowGiftData.getName_section_similar2());

                intent.putExtra("contacts_id", mSearchOptionsActivity.getIdContacts());
                intent.putExtra("geo", mSearchOptionsActivity.getGeo());
                context.startActivity(intent);
            }
        });

        return rowView;
    }

    /**
     * Requests the next page for the window's session. Only an end value of 0, with no earlier
     * request waiting for its reply, lets the request go out, and the reply arrives in Response.
     */
    private void getNextGifts() {
        // Read fresh on every call, because Response updates them after each page.
        int sess_id = mWindowsGift.getSess_id();
        int end = mWindowsGift.getEnd();

        if (end == 0 && !loading) {
            loading = true;
            RequestContainer rc = RequestContainer.getSectionRequest(sess_id, Config.getConfig(context).getToken());
            rc.setResponseListener(this);
            HTTPConnector.getInstance().SendRequest(rc);
        }
    }

    /**
     * The token comes from Config. The reply comes back through Response's addCollection branch,
     * which dismisses addCollectionDialog in every outcome.
     */
    private void addCollection(int nid, int contacts_id, int sex, int age) {
        RequestContainer rc = RequestContainer.getAddCollectionRequest(Config.getConfig(context).getToken(), nid,
                contacts_id, sex, age);
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }

    /**
     * The reply comes back through Response's AskQuestion branch, which dismisses consultDialog in
     * every outcome.
     */
    private void AskQuestion(int id_contacts, int nid) {
        RequestContainer rc = RequestContainer.getAskQuestionRequest(id_contacts, nid, Config.getConfig(context).getToken());
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }

    /**
     * The message is set on the calling thread, and show is posted through runOnUiThread. When
     * called from a click listener this is already the UI thread, and runOnUiThread then runs the
     * Runnable at once.
     */
    private void showDialogAddCollection() {
        addCollectionDialog.setMessage(ADDCOLLECTION);
        context.runOnUiThread(new Runnable() {
            public void run() {
                addCollectionDialog.show();
            }
        });
    }

    private void showDialogConsult() {
        consultDialog.setMessage(CONSULT);
        context.runOnUiThread(new Runnable() {
            public void run() {
                consultDialog.show();
            }
        });
    }

    /**
     * Downloads one bitmap off the UI thread and places it in the given ImageView in
     * onPostExecute, which runs on the UI thread.
     */
    public class GetImage extends AsyncTask<Object, Void, Bitmap> {

        String url;
        ImageView userpic;

        public GetImage(ImageView userpic, String url) {
            this.userpic = userpic;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return download_Image(url);

        }

        /**
         * When the download fails, pic is null and setImageBitmap(null) clears the view.
         */
        protected void onPostExecute(Bitmap pic) {
            userpic.setImageBitmap(pic);
        }

        /**
         * Opens a URLConnection, decodes the stream with BitmapFactory and returns the result. An
         * IOException, including from a malformed url, is printed and gives null.
         */
        private Bitmap download_Image(String url) {
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);

                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();


                BufferedInputStream bis = new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return bm;
        }
    }

    /**
     * Handles replies for three request types. A JSON error is caught and printed; a missing or
     * malformed reply still closes its dialog.
     */
    @Override
    public void Response(RequestContainer rc) {
        // rows is a local list and is handed to the UI thread only after the whole loop, so a JSON
        // error partway through adds nothing from this page. It also leaves sess_id and end
        // unchanged.
        if (rc.getType() == RequestContainer.RequestType.getSection) {
            String response = rc.getResponse();
            // The page's rows, put into values on the UI thread, where the list reads it.
            final List<WindowGiftData> rows = new ArrayList<WindowGiftData>();

            try {
                JSONObject obj = new JSONObject(response);

                // toString(4) pretty-prints with an indent of four spaces for the log.
                Log.i(MainActivity.TAG, "Search: " + obj.toString(4));

                // A status other than "ok" adds no rows and keeps the old session values, but the
                // finally block still resets loading.
                String status = obj.getString("status");
                if (status.equals("ok")) {

                    // Items are read two per pass, and together they make one side-by-side row. A
                    // page that ends on a single item leaves the right half empty.
                    JSONArray items = obj.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject o = items.getJSONObject(i);

                        // Each getInt and getString throws JSONException when a key is missing.
                        // The catch below then drops the whole page.
                        int nid_similar = o.getInt("nid");
                        String name_similar = o.getString("name");
                        int price_similar = o.getInt("price");
                        String currency_similar = o.getString("currency");
                        int positive_similar = o.getInt("+");
                        int negative_similar = o.getInt("-");

                        JSONObject section_similar = o.getJSONObject("section");

                        String name_section_similar = section_similar.getString("name");
                        int tid_section_similar = section_similar.getInt("tid");

                        String image_similar = o.getString("image");
                        int in_collection_similar = o.getInt("in_collection");

                        JSONArray question_similar = o.getJSONArray("question");
                        int[] quest_similar = new int[question_similar.length()];

                        for (int j = 0; j < question_similar.length(); j++) {
                            quest_similar[j] = question_similar.getInt(j);
                        }

                        JSONArray providerType_similar = o.getJSONArray("provider_type");

                        int provider_type_similar[] = new int[providerType_similar.length()];

                        for (int j = 0; j < providerType_similar.length(); j++) {
                            provider_type_similar[j] = providerType_similar.getInt(j);
                        }

                        int distance_similar = o.getInt("distance");

                        // i is moved on to the second item of the pair. Example: five items give
                        // passes at i = 0, 2 and 4, and the last pass reads item 4 and parses
                        // SectionActivity.EMPTY_ITEM as its partner, so the page adds three pair
                        // rows and three blank rows.
                        i++;
                        o = i < items.length() ? items.getJSONObject(i) : new JSONObject(SectionActivity.EMPTY_ITEM);

                        int nid_similar2 = o.getInt("nid");
                        String name_similar2 = o.getString("name");
                        int price_similar2 = o.getInt("price");
                        String currency_similar2 = o.getString("currency");
                        int positive_similar2 = o.getInt("+");
                        int negative_similar2 = o.getInt("-");

                        JSONObject section_similar2 = o.getJSONObject("section");

                        String name_section_similar2 = section_similar2.getString("name");
                        int tid_section_similar2 = section_similar2.getInt("tid");

                        String image_similar2 = o.getString("image");
                        int in_collection_similar2 = o.getInt("in_collection");

                        JSONArray question_similar2 = o.getJSONArray("question");
                        int[] quest_similar2 = new int[question_similar2.length()];
                        for (int j = 0; j < question_similar2.length(); j++) {
                            quest_similar2[j] = question_similar2.getInt(j);
                        }

                        JSONArray providerType_similar2 = o.getJSONArray("provider_type");
                        int provider_type_similar2[] = new int[providerType_similar2.length()];

                        for (int j = 0; j < providerType_similar2.length(); j++) {
                            provider_type_similar2[j] = providerType_similar2.getInt(j);
                        }

                        int distance_similar2 = o.getInt("distance");

                        // The pair row: the leading arguments are the same -1, empty strings and
                        // empty arrays used in the blank row, followed by the parsed left item,
                        // the parsed right item and four trailing filler values.
                        rows.add(new WindowGiftData(-1, "", "", "", -1, "", "", "", new int[0],
                                "", "", -1, "", -1, -1, -1, -1, new int[0],
                                nid_similar, name_similar, price_similar, currency_similar, name_section_similar,
                                tid_section_similar, image_similar, in_collection_similar, quest_similar,
                                positive_similar, negative_similar, provider_type_similar,
                                distance_similar, nid_similar2, name_similar2, price_similar2, currency_similar2,
                                name_section_similar2, tid_section_similar2, image_similar2, in_collection_similar2,
                                quest_similar2, positive_similar2, negative_similar2, provider_type_similar2,
                                distance_similar2, "", -1, -1, -1));
                        // The blank row. It holds only filler values, and getView uses it at an
                        // even position to show the toggle between two pair rows.
                        rows.add(new WindowGiftData(-1, "", "", "", -1, "", "", "", new int[0],
                                "", "", -1, "", -1, -1, -1, -1, new int[0],
                                -1, "", -1, "", "", -1, "", -1, new int[0], -1, -1, new int[0], -1, -1,
                                "", -1, "", "", -1, "", -1, new int[0], -1, -1, new int[0], -1, "", -1, -1, -1));
                    }
                    // These are stored before the rows reach the list. getNextGifts sends another
                    // request only while end is 0.
                    mWindowsGift.setSess_id(obj.getInt("sess_id"));
                    mWindowsGift.setEnd(obj.getInt("end"));

                    // The list is changed and the adapter notified on the UI thread.
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            // values changes only on the UI thread, where ListView also reads it,
                            // and notifyDataSetChanged then makes the list re-read getCount and
                            // bind the new rows.
                            values.addAll(rows);
                            notifyDataSetChanged();
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // After the page's rows, whatever the reply, the last row may ask again.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        loading = false;
                    }
                });
            }

        } else if (rc.getType() == RequestContainer.RequestType.addCollection) {
            // Every outcome dismisses the dialog: "ok" and "already_in_collection" also show a
            // toast, while any other status or a parse error shows nothing. The dismiss calls here
            // are made directly, not through runOnUiThread.
            String response = rc.getResponse();

            try {
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.equals("ok")) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(
                                            R.string.addCollection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    addCollectionDialog.dismiss();
                } else if(status.equals("already_in_collection")) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(
                                            R.string.already_in_collection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    addCollectionDialog.dismiss();
                } else {
                    addCollectionDialog.dismiss();
                }
            } catch (Exception e) {
                addCollectionDialog.dismiss();
                e.printStackTrace();
            }
        } else if (rc.getType() == RequestContainer.RequestType.AskQuestion) {
            String response = rc.getResponse();

            try {
                // Every outcome, including a parse error, dismisses consultDialog, and no message
                // is shown to the user.
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.equals("ok")) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                    consultDialog.dismiss();
                } else {
                    consultDialog.dismiss();
                }
            } catch (Exception e) {
                consultDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one inflated row's child views. It is stored as the row's tag so getView can refill a
     * reused view without looking them up again.
     */
    public class ViewHolder{
        /**
         * The full-gift block shown only at position 0. The pair halves are rl1 and rl2 further
         * down.
         */
        public LinearLayout llWG;

        public TextView tvNameWindowGift;
        public ImageView ivPhoroGift;
        public TextView tvPriceWindowGift;
        public ImageView ivInCollectionWindowGift;

        public ImageView ivStoreWithoutWG;
        public ImageView ivStoreWithWG;
        public ImageView ivInternetStoreWG;

        public TextView tvDistanceWG;
        public TextView tvPriceWG;
        public TextView tvPositiveWG;
        public TextView tvNegativeWG;
        public ImageButton btnAddCollectionWG;

        public TextView tvDiscriptionWG;
        public TextView tvMore;

        public TextView tvProviderUrl;
        public TextView tvProviderName;
        public TextView tvProviderTel;

        public RelativeLayout rlCall;

        /**
         * The left and right halves of a pair row. rl2 may be INVISIBLE when the right item's nid
         * is -1.
         */
        public RelativeLayout rl1;
        public RelativeLayout rl2;

        public Button btnSection;
        public Button btnSection2;

        public ImageView ivUrl;
        public ImageView ivUrl2;

        public ImageView ivInCollection;
        public ImageView ivInCollection2;

        public ImageView ivStoreWithout;
        public ImageView ivStoreWithout2;

        public ImageView ivStoreWith;
        public ImageView ivStoreWith2;

        public ImageView ivInternetStore;
        public ImageView ivInternetStore2;

        /**
         * The toggle shown only on even rows after 0. Its taps set the positions that reveal the
         * action buttons.
         */
        public ImageButton btnAddColl;

        public Button btnAddCollection;
        public Button btnAddCollection2;

        public Button btnConsult;
        public Button btnConsult2;

        public TextView tvPrice;
        public TextView tvPrice2;

        public TextView tvDistance;
        public TextView tvDistance2;

        public SearchOptionsActivity mSearchOptionsActivity;
    }
}
