/*
 * Binds each SelfQuestion to a row of li_question, showing three text fields, the signed negative
 * and positive counts, and a picture loaded from the item's image address. Inflated rows are
 * reused: the looked-up views are kept in a ViewHolder stored in the row's tag. Each bind starts a
 * GetImage task that downloads the bitmap off the UI thread and hands it back on the UI thread.
 * Tapping the picture opens WindowsGift with the image address, and tapping the row calls getGeo
 * on the adapter's own SearchOptionsActivity instance.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.data.SelfQuestion;
import tut.nahodimpodarki.ru.views.ConsultDialog;

public class SelfQuestionAdapter extends ArrayAdapter<SelfQuestion> {
    private final Activity context;
    private final List<SelfQuestion> values;
    private SearchOptionsActivity mSearchOptionsActivity;

    public SelfQuestionAdapter(Activity context, List<SelfQuestion> values) {
        super(context, R.layout.li_question, values);
        this.values = values;
        this.context = context;
        mSearchOptionsActivity = new SearchOptionsActivity();
    }

    private ConsultDialog asDialog;

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list passes back rows it is recycling; a null convertView means a new row has to be
        // inflated and its views looked up once.
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.li_question, null, true);
            holder = new ViewHolder();
            holder.relativeLayout = (RelativeLayout) rowView.findViewById(R.id.relativeLayout1);

            holder.ivPictures = (ImageView) rowView.findViewById(R.id.ivPictures);
            holder.tvProzv = (TextView) rowView.findViewById(R.id.tvProzv);
            holder.tvProf = (TextView) rowView.findViewById(R.id.tvProf);
            holder.tvPovod = (TextView) rowView.findViewById(R.id.tvPovod);
            holder.tvNegative = (TextView) rowView.findViewById(R.id.tvNegative);
            holder.tvPozitiv = (TextView) rowView.findViewById(R.id.tvPozitiv);

            // Storing the holder in the tag lets later binds of this row skip the findViewById
            // lookups.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final SelfQuestion selfQuestion = getItem(position);

        holder.tvProzv.setText(selfQuestion.getProzv());
        holder.tvProf.setText(selfQuestion.getProf());
        holder.tvPovod.setText(selfQuestion.getPovod());

        // The counts get explicit signs, so a negative count of 3 and a positive count of 12 show
        // as "-3" and "+12".
        holder.tvNegative.setText("-" + selfQuestion.getNegativ());
        holder.tvPozitiv.setText("+" + selfQuestion.getPozitiv());

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is used to let several rows download their pictures at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new GetImage(holder.ivPictures, selfQuestion.getImage()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 40);
        else new GetImage(holder.ivPictures, selfQuestion.getImage()).execute();

        // Listeners are set again on every bind so that a recycled row acts on the item it now
        // shows, not on the one it showed before.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchOptionsActivity.getGeo();
                selfQuestion.getId();
            }
        });

        holder.ivPictures.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The image address is passed as the "image" extra, so WindowsGift gets the
                // address rather than the decoded bitmap.
                Intent intent = new Intent(context, WindowsGift.class);
                intent.putExtra("image", selfQuestion.getImage());
                context.startActivity(intent);

            }
        });

        return rowView;
    }

    public class ViewHolder {
        public RelativeLayout relativeLayout;
        public ImageView ivPictures;
        public TextView tvProzv, tvProf, tvPovod, tvNegative, tvPozitiv;
    }

    /**
     * Downloads one picture in doInBackground and sets it on the ImageView in onPostExecute, which
     * runs on the UI thread.
     */
    public class GetImage extends AsyncTask<Object, Void, Bitmap> {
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
            // pic is null when the download or decoding failed, and setting it then clears
            // whatever picture the view showed.
            if (userpic.getTag() == this) userpic.setImageBitmap(pic);
        }

        /**
         * Opens a connection to the address and decodes the stream with BitmapFactory. A malformed
         * address throws MalformedURLException, which is an IOException, so it is logged here too
         * and null is returned.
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
}
