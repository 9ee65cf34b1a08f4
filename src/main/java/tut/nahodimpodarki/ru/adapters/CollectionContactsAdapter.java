/*
 * Shows the user's saved collection items in rows that are recycled through a ViewHolder kept in
 * each row's tag. Each bind sets the price and currency, the section, and either the vote counts
 * or a select button. It also starts a GetImage task that downloads the picture on a background
 * thread and applies it only if the view still belongs to that task. A tap on the row or the
 * select button opens a DeleteCollectionDialog for that item's id, position and question. A tap on
 * the image, or a finger lifted on the price, opens WindowsGift with the image url, price and
 * currency as extras.
 */
package tut.nahodimpodarki.ru.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.data.CollectionContacts;
import tut.nahodimpodarki.ru.views.DeleteCollectionDialog;

public class CollectionContactsAdapter extends ArrayAdapter<CollectionContacts> {

    private Activity context;
    /**
     * getView takes items from the superclass through getItem, which was given this same list in
     * the constructor.
     */
    private List<CollectionContacts> values;
    private DeleteCollectionDialog asDialog;

    public CollectionContactsAdapter(Activity context, List<CollectionContacts> values) {
        super(context, R.layout.li_collection_list, values);
        this.values =values;
        this.context = context;
    }

    @SuppressLint("NewApi")
    @Override
    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // A row is inflated and its child views looked up only once; a recycled row gets its
        // holder back from the tag and skips the findViewById calls.
        if(rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.li_collection_list, null, true);
            viewHolder = new ViewHolder();
            viewHolder.rlCollectionContacts = (RelativeLayout) rowView.findViewById(R.id.rlCollectionContacts);
            viewHolder.btnSection = (Button) rowView.findViewById(R.id.btnSection);
            viewHolder.ivUrl = (ImageView) rowView.findViewById(R.id.ivUrl);
            viewHolder.tvPrice = (TextView) rowView.findViewById(R.id.tvPriceCon);
            viewHolder.btnSelect = (ImageButton) rowView.findViewById(R.id.btnSelect_list);
            viewHolder.tvPositive = (TextView) rowView.findViewById(R.id.tvPosotiveCollection);
            viewHolder.tvNegative = (TextView) rowView.findViewById(R.id.tvNegativeCollection);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        final CollectionContacts con = this.getItem(position);
        // Price and currency are joined by one space; for example, price 100 and currency "USD"
        // show "100 USD".
        viewHolder.tvPrice.setText(con.getPrice() + " " + con.getCurrency());
        viewHolder.btnSection.setText(con.getSection());
        // A positive count of -1 marks an item without votes: the counts are hidden and the select
        // button is shown. Otherwise both counts show, and the button turns INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        if(con.getPositive() == -1){
            viewHolder.tvPositive.setVisibility(View.GONE);
            viewHolder.tvNegative.setVisibility(View.GONE);
            viewHolder.btnSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvPositive.setVisibility(View.VISIBLE);
            viewHolder.tvNegative.setVisibility(View.VISIBLE);
            viewHolder.tvPositive.setText(String.valueOf(con.getPositive()));
            viewHolder.tvNegative.setText(String.valueOf(con.getNegative()));

            viewHolder.btnSelect.setVisibility(View.INVISIBLE);
        }
        // From Honeycomb on, plain execute runs AsyncTasks one after another, so the thread pool
        // executor lets several rows download at once. doInBackground takes the url from the
        // field, not from the params it is passed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new GetImage(viewHolder.ivUrl, con.getUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 40);
        } else {
            new GetImage(viewHolder.ivUrl, con.getUrl()).execute();
        }
        // Listeners are set again on every bind because holders are recycled; each closure
        // captures this row's con and position, not those of the row the view showed before.
        viewHolder.rlCollectionContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asDialog = new DeleteCollectionDialog(context, con.getId(), position, con.getQuestion());
                asDialog.show();
            }
        });
        viewHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asDialog = new DeleteCollectionDialog(context, con.getId(), position, con.getQuestion());
                asDialog.show();
            }
        });
        viewHolder.ivUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, WindowsGift.class);
                in.putExtra("image", con.getUrl());
                in.putExtra("price", con.getPrice());
                in.putExtra("currency", con.getCurrency());
                context.startActivity(in);
            }
        });

        // Returning true for every event consumes the whole gesture on the price text, and only
        // ACTION_UP opens the gift screen.
        viewHolder.tvPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    Intent in = new Intent(context, WindowsGift.class);
                    in.putExtra("image", con.getUrl());
                    in.putExtra("price", con.getPrice());
                    in.putExtra("currency", con.getCurrency());
                    context.startActivity(in);
                }
                return true;
            }
        });
        return rowView;
    }

    /**
     * Caches a row's child views; it is stored in the row's tag so that recycled rows skip the
     * lookups.
     */
    public class ViewHolder {
        public RelativeLayout rlCollectionContacts;
        public Button btnSection;
        public ImageView ivUrl;
        public TextView tvPrice;
        public ImageButton btnSelect;
        public TextView tvPositive;
        public TextView tvNegative;
    }

    /**
     * Downloads one image for one ImageView.
     */
    public class GetImage extends AsyncTask <Object, Void, Bitmap>{
        ImageView userpic;
        String url;

        public GetImage(ImageView userpic, String url) {
            this.userpic = userpic;
            this.url = url;
            // The view keeps its latest task, so an earlier one for a recycled row sets nothing.
            userpic.setTag(this);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return download_Image(url);
        }

        @Override
        protected void onPostExecute(Bitmap pic) {
            // A failed download gives a null bitmap, and setImageBitmap(null) leaves the view with
            // no image.
            if (userpic.getTag() == this) userpic.setImageBitmap(pic);
        }
        private Bitmap download_Image(String url) {

            // Stays null when an IOException occurs, and also when decodeStream cannot decode the
            // data.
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
                // The error is only logged, and null is returned to onPostExecute.
                Log.e(MainActivity.TAG, "Error getting the image from server : " + e.getMessage());
            }
            return bm;
        }
    }
}
