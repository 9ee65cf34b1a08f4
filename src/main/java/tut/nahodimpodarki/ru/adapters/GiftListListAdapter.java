/*
 * Shows gift search results as list rows and loads more of them page by page: binding the last row
 * sends a search request, and Response parses the reply, appends its items to the backing list on
 * the UI thread and refreshes the list. Each row's picture is downloaded by its own background
 * task, which sets the bitmap only if the row still shows that URL. A row's select button opens a
 * dialog whose collection choice sends an add-to-collection request, and that reply comes back
 * through the same Response callback, told apart by request type. Paging is gated by the loading
 * flag together with the end value read and written through mSearchOptionsActivity.
 */
package tut.nahodimpodarki.ru.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SectionActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.data.GiftList;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.views.ConsultAndAddToCollectionDialog;
import tut.nahodimpodarki.ru.views.ConsultAndAddToCollectionDialog.ConsultAndAddToCollectionListener;

/**
 * Registered as the listener of both its search and add-to-collection requests, so Response has to
 * branch on the request type.
 */
public class GiftListListAdapter extends ArrayAdapter<GiftList> implements ResponseListener {
    /**
     * The same list handed to super, so adding to it and then calling notifyDataSetChanged grows
     * the rows the ArrayAdapter shows.
     */
    private List<GiftList> values;
    private Activity context;
    /**
     * Search settings, contact id, geo and the end flag are all read through this instance.
     */
    private SearchOptionsActivity mSearchOptionsActivity;
    private GiftListActivity mGiftListActivity;
    private List<Integer> question = new ArrayList<Integer>();
    private ProgressDialog addCollectionDialog;
    // True from a page request until its reply has been handled, so that binding the last row
    // again meanwhile sends no second request.
    private boolean loading = false;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder{
        public ImageButton btnSelect;
        public ImageView ivUrl_list;
        public TextView tvPrice_list;
        public Button btnSection_list;
        public View rlLeft;
    }

    public GiftListListAdapter(Activity context, List<GiftList> values) {
        super(context, R.layout.li_gift_list,values);
        this.values = values;
        this.context = context;
        mSearchOptionsActivity = new SearchOptionsActivity();
        mGiftListActivity = new GiftListActivity();

        addCollectionDialog = new ProgressDialog(context);
        addCollectionDialog.setCancelable(false);

        question.add(-1);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row or null, and only the null case inflates a new row and its
        // holder.
        View rowView = convertView;

        final GiftList giftList = getItem(position);

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.li_gift_list, null, true);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rlLeft = rowView.findViewById(R.id.rlLeft);
            viewHolder.btnSection_list = (Button) rowView.findViewById(R.id.btnSection_list);
            viewHolder.ivUrl_list = (ImageView) rowView.findViewById(R.id.ivUrl_list);
            viewHolder.tvPrice_list = (TextView) rowView.findViewById(R.id.tvPrice_list);
            viewHolder.btnSelect = (ImageButton) rowView.findViewById(R.id.btnSelect_list);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The last row is being shown: request the next page of gifts
        if (position == getCount() -1){
            // With 20 items, binding position 19 sends a request; binding it again before the
            // reply comes finds loading set and sends nothing.
            getNextGifts();
        }

        // Price and currency are joined by one space, e.g. 500 and "RUB" give "500 RUB".
        holder.tvPrice_list.setText(giftList.getPrice() + " " + giftList.getCurrency());
        holder.btnSection_list.setText(giftList.getSection());
        // Listeners are set again on every bind because a recycled row must act on the gift it
        // shows now, captured here as giftList.
        holder.btnSection_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // The section is passed by its tid and name; contact id and geo come from the
                // current search settings.
                Intent intent = new Intent(context,SectionActivity.class);
                intent.putExtra("tid",giftList.getTid());
                intent.putExtra("section_name",giftList.getSection());
                intent.putExtra("contacts_id",mSearchOptionsActivity.getIdContacts());
                intent.putExtra("geo",mSearchOptionsActivity.getGeo());
                context.startActivity(intent);
            }
        });
        // From Honeycomb on, execute() runs tasks one after another, so the thread pool lets
        // several row images load at once. The argument 40 reaches doInBackground but is not read
        // there. The view's tag names the picture its row shows now, which a download must match.
        holder.ivUrl_list.setTag(giftList.getUrl());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetImage(holder.ivUrl_list, giftList.getUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 40);
        } else {
            new GetImage(holder.ivUrl_list, giftList.getUrl()).execute();
        }

        holder.btnSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tapping the row's left part opens the detail screen for this gift's nid in its section.
        holder.rlLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,WindowsGift.class);
                intent.putExtra("contacts_id",mSearchOptionsActivity.getIdContacts());
                intent.putExtra("category",giftList.getSection());
                intent.putExtra("geo",mSearchOptionsActivity.getGeo());
                intent.putExtra("nid",giftList.getId());
                context.startActivity(intent);
            }
        });

        // In the dialog, cancel and consult only close it; collection also sends the add request
        // with the gift id and the current contact, sex and age settings.
        holder.btnSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConsultAndAddToCollectionDialog dialog = new ConsultAndAddToCollectionDialog(context);
                dialog.setListener(new ConsultAndAddToCollectionListener() {
                    @Override
                    public void cancel() {
                        dialog.cancel();
                    }

                    @Override
                    public void consult() {
                        dialog.cancel();
                    }

                    @Override
                    public void collection() {
                        dialog.cancel();
                        addCollection(giftList.getId(), mSearchOptionsActivity.getIdContacts(), mSearchOptionsActivity.getIdSex(), mSearchOptionsActivity.getIdAge());
                    }
                });
                dialog.show();
            }
        });
        return rowView;
    }

    /**
     * Sends the request with the stored token; its reply reaches Response through this listener
     * and is handled by the addCollection branch.
     */
    private void addCollection(int nid,int contacts_id,int sex,int age)
    {
        RequestContainer rc = RequestContainer.getAddCollectionRequest(Config.getConfig(context).getToken(),nid,contacts_id,sex,age);
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }

    /**
     * Gathers the current search settings, some through instance getters and some from static
     * fields of SearchOptionsActivity; single ids are wrapped into one-element arrays to match the
     * request's array parameters.
     */
    private void getNextGifts(){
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
        int sess_id = mSearchOptionsActivity.getSessId();
        int end = mSearchOptionsActivity.getEnd();

            // A request is sent only while the stored end flag is 0 and no earlier request waits
            // for its reply. Response overwrites the flag from each search reply, so once the
            // server reports a nonzero end, reaching the last row no longer requests more.
            if (end == 0 && !loading){
                loading = true;
                // The reply goes to Response, whose Search branch appends the new items and clears
                // loading again.
                RequestContainer rc = RequestContainer.getSearchRequest(mSearchOptionsActivity.getIdContacts(), idAge, idSex, minPriceValue, maxPriceValue, geo,
                        idThermaes, idEvents, idEvents, IdLike, IdActivity, IdBlis, IdRomance, IdStatus, idProfession, 0, sess_id, Config.getConfig(context).getToken());
                rc.setResponseListener(this);
                HTTPConnector.getInstance().SendRequest(rc);
        }
    }


    /**
     * Downloads one row image off the UI thread; the execute arguments are not used.
     */
    public class GetImage extends AsyncTask< Object, Void, Bitmap > {

        /**
         * The view the task may fill and the URL it was created for, which onPostExecute compares
         * with the view's tag.
         */
        ImageView userpic;
        String url;

        public GetImage(ImageView userpic, String url) {
            this.userpic= userpic;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Object... arg0) {

            // Runs on a background thread and yields null when the download or decoding fails.
            return download_Image(url);
        }

        @Override
        protected void onPostExecute(Bitmap pic) {
            // A row reused meanwhile for another gift keeps that gift's picture.
            if (url.equals(userpic.getTag())) {
                // pic may be null after a failed download, which leaves the view without an image.
                userpic.setImageBitmap(pic);
            }
        }

        /**
         * Opens a connection to the URL and decodes its stream into a bitmap; an IOException is
         * logged and null is returned, and decodeStream also returns null for data it cannot
         * decode.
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
                Log.e(MainActivity.TAG, "Error getting the image from server : " + e.getMessage());
            }
            return bm;
        }
    }

    /**
     * Changes to values and to loading are posted through runOnUiThread, so they happen on the UI
     * thread where the list reads them.
     */
    @Override
    public void Response(RequestContainer rc) {
        if (rc.getType() == RequestContainer.RequestType.Search){
            String response = rc.getResponse();
            // The page's rows, put into values on the UI thread, where the list reads it.
            final List<GiftList> rows = new ArrayList<GiftList>();
            try {
                JSONObject obj = new JSONObject(response);
                Log.i(MainActivity.TAG, "Search: " + obj.toString(4));
                // Only an "ok" status adds rows; any other status adds none, yet the finally block
                // still clears loading.
                if (obj.getString("status").equals("ok")){
                    JSONObject o = obj.getJSONObject("results");
                    // The end flag is stored before the items are parsed: if an item lacks a key
                    // such as "price", getInt throws, the catch logs it and none of that page's
                    // rows are added, but end is already updated and loading is still cleared.
                    mSearchOptionsActivity.setEnd(o.getInt("end"));
                    JSONArray items = o.getJSONArray("items");
                    for (int i = 0 ; i < items.length() ; i++) {
                        JSONObject ob = items.getJSONObject(i);
                        String url = ob.getString("image");
                        int price = ob.getInt("price");
                        String currency = ob.getString("currency");
                        int nid = ob.getInt("nid");
                        int in_collection = ob.getInt("in_collection");
                        int distance = ob.getInt("distance");
                        JSONObject section = ob.getJSONObject("section");
                        int tid = section.getInt("tid");
                        String name = section.getString("name");
                        JSONArray providerType = ob.getJSONArray("provider_type");
                        // provider_type is copied in order, e.g. [2, 5] becomes {2, 5}.
                        int[] provider = new int[providerType.length()];
                        for (int j= 0; j <providerType.length(); j++){
                            provider[j] = providerType.getInt(j);
                        }
                        // The section's name is what goes in as the name argument, and the
                        // section's tid goes last.
                        rows.add(new GiftList(nid, name, url, price, currency,in_collection,distance,provider,tid));
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appending here rather than on the calling thread keeps the list from
                            // changing while the ListView reads it; after the refresh, the new
                            // last row triggers the next page once it is bound.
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
                    @Override
                    public void run() {
                        // Cleared only after the append posted above, since both are queued on the
                        // same UI thread in this order.
                        loading = false;
                    }
                });
            }
        } else if (rc.getType() == RequestContainer.RequestType.addCollection) {
            // Parses the added gift and, on success, hands it to mGiftListActivity and shows a
            // toast.
            String response = rc.getResponse();
            try {
                JSONObject obj = new JSONObject(response);
                // "ok" adds the gift and toasts, "already_in_collection" only toasts, and any
                // other status only dismisses the dialog; a parse exception is caught after
                // logging and skips every dismiss.
                if (obj.getString("status").equals("ok")){
                    final int nid = obj.getInt("nid");
                    final String name = obj.getString("name");
                    final int price = obj.getInt("price");
                    final String currency = obj.getString("currency");
                    final String image = obj.getString("image");
                    JSONObject section = obj.getJSONObject("section");
                    final String sec = section.getString("name");
                    final int tid = section.getInt("tid");
                    // The keys "+" and "-" hold the positive and negative counts; distance is read
                    // as a double here, while the search branch reads it as an int.
                    final int positive = obj.getInt("+");
                    final int negative = obj.getInt("-");
                    final double distance = obj.getDouble("distance");
                    JSONArray providerType = obj.getJSONArray("provider_type");

                    final List<Integer> provider = new ArrayList<Integer>();
                    for (int i= 0; i <providerType.length(); i++){
                        provider.add(providerType.getInt(i));
                    }
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // question is passed as built in the constructor, a list holding the
                            // single value -1.
                            mGiftListActivity.addCollectionContacts(nid,sec,image,price,currency,tid,name,question,positive,negative,distance,provider);
                            Toast.makeText(context,context.getResources().getString(R.string.addCollection),Toast.LENGTH_SHORT).show();

                        }
                    });
                    addCollectionDialog.dismiss();
                } else if (obj.getString("status").equals("already_in_collection")){
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context,context.getResources().getString(R.string.already_in_collection),Toast.LENGTH_SHORT).show();

                        }
                    });
                    addCollectionDialog.dismiss();
                }else {
                    addCollectionDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the message and then posts show to the UI thread, so this may be called from any
     * thread.
     */
    private void showDialogAddCollection(){
        addCollectionDialog.setMessage("Добавление в коллекцию");
        context.runOnUiThread(new Runnable() {
            public void run() {
                addCollectionDialog.show();
            }
        });
    }
}
