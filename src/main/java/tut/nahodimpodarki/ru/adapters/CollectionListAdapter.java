/*
 * Binds each Gift to a row of the li_collection layout and handles taps on three parts of the row.
 * getView inflates a row once and caches its child views in a ViewHolder stored as the row's tag.
 * It also tags each clickable view with that holder, so one shared listener can find the row's
 * position and Gift. A tap on the dialog view offers two server calls through ApiClient: adding
 * the gift as a question, or removing it from the collection. The results go back to the row, to
 * static counters and to the hosting activity. Taps on the section or gift view start
 * SectionActivity or WindowsGift with extras.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.List;

import tut.nahodimpodarki.ru.AddItemToQuestionAdapter;
import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SectionActivity;
import tut.nahodimpodarki.ru.SelectPeopleActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.Gift;
import tut.nahodimpodarki.ru.api.collections.DelCollectionResponse;
import tut.nahodimpodarki.ru.api.questions.AddQuestionResponse;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.views.CustomDialog;

public class CollectionListAdapter extends ArrayAdapter<Gift> {


    /**
     * Held as an Activity rather than a plain Context, because getView needs its layout inflater
     * and the callbacks cast it to the hosting screen's types.
     */
    private Activity context;

    /**
     * One listener serves every row. It reads the ViewHolder from the clicked view's tag and uses
     * its position to fetch the Gift, so a view must be tagged by getView before it is clicked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            final Gift gift = getItem(holder.position);
            switch (v.getId()) {
                // Opens a two-button dialog: button1 adds the gift as a question, and button2
                // removes it from the collection.
                case R.id.dialog:
                    // The button1 callback uses this client, while button2 builds its own.
                    final ApiClient api = new ApiClient(context);
                    final CustomDialog customDialog = new CustomDialog(context,
                            R.string.tittle_add_question_remove_from_collection, R.string.add_question, R.string.remove_from_collection, gift.getIn_questions(), 0);
                    customDialog.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
                        @Override
                        public void button1() {
                            // The dialog is indeterminate and not cancelable, so only the
                            // callbacks close it; both response() and error() dismiss it first.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление вопроса", true, false);
                            SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                            // The contacts id, sex and age come from a newly built
                            // SearchOptionsActivity and are sent together with the gift's nid.
                            int contacts_id = mSearchOptionsActivity.getIdContacts();
                            int sex = mSearchOptionsActivity.getIdSex();
                            int age = mSearchOptionsActivity.getIdAge();
                            api.addQuestion(gift.getNid(), contacts_id, sex, age,
                                    new ApiClient.ApiCallback<AddQuestionResponse>() {
                                        @Override
                                        public void response(AddQuestionResponse response) {
                                            pd.dismiss();
                                            // On ok, both the Gift and the captured row views take
                                            // the new counts, so they survive the row being
                                            // rebound later; for example positive 4 and negative 1
                                            // show as "+4" and "-1". The context must implement
                                            // AddItemToQuestionAdapter, or the cast throws
                                            // ClassCastException.
                                            if ("ok".equals(response.getStatus())) {
                                                gift.setPositive(response.getPositive());
                                                gift.setNegative(response.getNegative());
                                                holder.positive.setVisibility(View.VISIBLE);
                                                holder.positive.setText("+" + response.getPositive());
                                                holder.negative.setVisibility(View.VISIBLE);
                                                holder.negative.setText("-" + response.getNegative());
                                                ((AddItemToQuestionAdapter) context).addItemToQuestionAdapter(response.getQuestion());
                                            } else {
                                                // Any other status shows the server's message in a
                                                // long toast and leaves the gift unchanged.
                                                Toast.makeText(context, "response status: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void error() {
                                            pd.dismiss();
                                        }

                                    });

                        }

                        @Override
                        public void button2() {
                            // Deletes by the gift's nid, with the same non-cancelable progress
                            // pattern as button1.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Удаление из коллекции", true, false);
                            ApiClient api = new ApiClient(context);
                            api.delCollection(gift.getNid(),
                                    new ApiClient.ApiCallback<DelCollectionResponse>() {
                                        @Override
                                        public void response(DelCollectionResponse response) {
                                            pd.dismiss();
                                            if ("ok".equals(response.getStatus())) try {
                                                // These counters are decremented on an ok
                                                // response only. Any exception here is caught so
                                                // the status check still runs.
                                                SelectPeopleActivity.setFullCollection(SelectPeopleActivity.getFullCollection() - 1);
                                                ContactsFragment.removeCollectionCount();
                                                SearchOptionsActivity.setCountIntCollection(SearchOptionsActivity.getCountIntCollection()-1);
                                            } catch (Exception ex) {
                                            }
                                            // Only on ok is the gift removed from the list, which
                                            // requires the context to be a GiftListActivity.
                                            if ("ok".equals(response.getStatus())) {
                                                ((GiftListActivity) context).removeItemFromCollectionAdapter(gift);
                                            } else {
                                                Toast.makeText(context, "response status: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                            }

                                        }

                                        @Override
                                        public void error() {
                                            // A failed call only closes the progress dialog; no
                                            // message appears and the gift stays in the list.
                                            pd.dismiss();
                                        }

                                    });
                        }
                    });

                    customDialog.show();
                    break;

                // Opens the gift's section, passing its tid and name plus the contacts id and geo
                // read from SearchOptionsActivity.
                case R.id.section:
                    Intent mIntentISection = new Intent(context, SectionActivity.class);
                    SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                    mIntentISection.putExtra("tid", gift.getSection().getTid());
                    mIntentISection.putExtra("section_name", gift.getSection().getName());
                    mIntentISection.putExtra("contacts_id", mSearchOptionsActivity.getIdContacts());
                    mIntentISection.putExtra("geo", mSearchOptionsActivity.getGeo());
                    context.startActivity(mIntentISection);
                    break;
                // Opens WindowsGift for this gift's nid, with its section name sent as "category"
                // and the same contacts id and geo.
                case R.id.gift:
                    Intent mIntentIGift = new Intent(context, WindowsGift.class);
                    SearchOptionsActivity mSearchOptionsActivity2 = new SearchOptionsActivity();
                mIntentIGift.putExtra("contacts_id", mSearchOptionsActivity2.getIdContacts());
                    mIntentIGift.putExtra("category", gift.getSection().getName());
                mIntentIGift.putExtra("geo", mSearchOptionsActivity2.getGeo());
                    mIntentIGift.putExtra("nid", gift.getNid());
                    context.startActivity(mIntentIGift);
                    break;
            }
        }
    };


    /**
     * The layout id given to super is the same one getView inflates by hand.
     */
    public CollectionListAdapter(Activity context, List<Gift> objects) {
        super(context, R.layout.li_collection, objects);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final Gift item = getItem(position);

        // A new row is inflated once and its child views are cached in a holder. A recycled row
        // reuses its holder and only gets its position rewritten. For example, a row built for
        // item 3 and reused for item 10 gets position 10, so its clicks then fetch item 10.
        if (rowView == null) {
            rowView = this.context.getLayoutInflater().inflate(R.layout.li_collection, null);
            final ViewHolder holder = new ViewHolder();
            AQuery aq = new AQuery(rowView);
            holder.gift = aq.id(R.id.gift).getView();
            holder.image = aq.id(R.id.image).getImageView();
            holder.price = aq.id(R.id.price).getTextView();
            holder.section = aq.id(R.id.section).getTextView();
            holder.positive = aq.id(R.id.positive).getTextView();
            holder.dialog = aq.id(R.id.dialog).getView();
            holder.negative = aq.id(R.id.negative).getTextView();
            holder.position = position;
            rowView.setTag(holder);
        } else {
            ((ViewHolder) rowView.getTag()).position = position;
        }

        AQuery aq = new AQuery(rowView);
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The holder is re-tagged onto each clickable view on every bind, because the listener
        // reads it from the clicked view itself, not from the row.
        aq.id(holder.gift).tag(holder).clicked(clickListener);
        ImageLoader imgLoader = ImageLoader.getInstance(this.context);
        // Loaded through the shared ImageLoader instance, with a drawable resource id passed
        // alongside the image.
        imgLoader.DisplayImage(item.getImage(), R.drawable.pre_dowload_pic, holder.image);
        aq.id(holder.price).text(item.getPrice() + " " + item.getCurrency());
        aq.id(holder.section).tag(holder).text(item.getSection().getName()).clicked(clickListener);
        aq.id(holder.dialog).tag(holder).clicked(clickListener);
        // -1 marks a hidden count; any other value shows with its sign, so 0 shows as "+0". Both
        // branches set visibility because a recycled row may carry the other state.
        if (!item.getPositive().equals(Integer.valueOf(-1))) {
            aq.id(holder.positive).text("+" + item.getPositive()).visible();
        } else {
            aq.id(holder.positive).gone();
        }
        if (!item.getNegative().equals(Integer.valueOf(-1))) {
            aq.id(holder.negative).text("-" + item.getNegative()).visible();
        } else {
            aq.id(holder.negative).gone();
        }

        return rowView;
    }

    /**
     * Caches a row's child views and the position it shows now. getView rewrites position on every
     * bind, and the click listener reads it.
     */
    static class ViewHolder {
        public View gift;
        public ImageView image;
        public TextView price;
        public TextView positive;
        public TextView negative;
        public TextView section;
        public View dialog;
        public Integer position;
    }
}
