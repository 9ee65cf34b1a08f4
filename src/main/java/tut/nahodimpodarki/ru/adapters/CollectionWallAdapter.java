/*
 * Binds a list of Gift objects to collection rows and turns taps on a row into navigation or
 * server calls. getView fills a new or recycled row through a ViewHolder, sets that holder as the
 * tag of the section, gift and dialog views, and attaches one shared click listener to them. The
 * listener reads the holder back from the tapped view, takes the gift at its current position and,
 * depending on the view id, opens the gift or section screen or shows a two-button dialog. The
 * dialog buttons call ApiClient to add a question or remove the gift from the collection, then
 * update the row, counters and hosting activity on an ok status.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/**
 * The dialog callbacks cast the hosting Activity to AddItemToQuestionAdapter and to
 * GiftListActivity, so that activity must be both for those actions to work.
 */
public class CollectionWallAdapter extends ArrayAdapter<Gift> {
    /**
     * Kept as an Activity rather than a plain Context because rows are inflated with its layout
     * inflater and new screens and dialogs are started from it.
     */
    private final Activity context;

    public CollectionWallAdapter(Activity context, List<Gift> objects) {
        super(context, R.layout.li_collection_wall, objects);

        this.context = context;
    }

    /**
     * One listener instance serves every row and tells rows apart only by the ViewHolder tag, so
     * getView must tag each clickable view with its holder before a tap arrives.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            // holder.position is rewritten on every bind, so a recycled row resolves to the gift
            // it shows now, not the one it was created for.
            final Gift gift = getItem(holder.position);
            Intent intent = null;
            switch (v.getId()) {
                case R.id.gift:
                    intent = new Intent(context, WindowsGift.class);
                    SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                    intent.putExtra("contacts_id", searchOptionsActivity.getIdContacts());
                    intent.putExtra("category", gift.getSection().getName());
                    intent.putExtra("geo", searchOptionsActivity.getGeo());
                    intent.putExtra("nid", gift.getNid());
                    context.startActivity(intent);
                    break;
                case R.id.section:
                    intent = new Intent(context, SectionActivity.class);
                    SearchOptionsActivity searchOptionsActivity2 = new SearchOptionsActivity();
                    intent.putExtra("tid", gift.getSection().getTid());
                    intent.putExtra("section_name", gift.getSection().getName());
                    intent.putExtra("contacts_id", searchOptionsActivity2.getIdContacts());
                    intent.putExtra("geo", searchOptionsActivity2.getGeo());
                    context.startActivity(intent);
                    break;
                case R.id.dialog:
                    // The title and both button labels are string resources, and the in-questions
                    // count is unboxed with intValue, so a null count throws here before the
                    // dialog is shown.
                    CustomDialog customDialog = new CustomDialog(context, R.string.tittle_add_question_remove_from_collection, R.string.add_question, R.string.remove_from_collection, gift.getIn_questions().intValue(), 0);
                    customDialog.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
                        @Override
                        public void button1() {
                            // Indeterminate and not cancelable, so the user waits until the
                            // response or error callback dismisses it; both callbacks dismiss it
                            // first.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление вопроса", true, false);
                            SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                            // The contact, sex and age ids are read when the button is pressed and
                            // sent along with the gift nid.
                            int contacts_id = mSearchOptionsActivity.getIdContacts();
                            int sex = mSearchOptionsActivity.getIdSex();
                            int age = mSearchOptionsActivity.getIdAge();

                            ApiClient api = new ApiClient(context);
                            api.addQuestion(gift.getNid(), contacts_id, sex, age, new ApiClient.ApiCallback<AddQuestionResponse>() {
                                @Override
                                public void response(AddQuestionResponse response) {
                                    pd.dismiss();
                                    // Only an ok status changes anything; any other status shows
                                    // the server message in a long toast.
                                    if (("ok").equals(response.getStatus())){

                                        // The gift model is updated as well as the views, so a
                                        // later getView of this row shows the same counts instead
                                        // of the old ones.
                                        gift.setPositive(response.getPositive());
                                        gift.setNegative(response.getNegative());

                                        // Both counters are made visible even if they were hidden
                                        // for a -1 value; for example, positive 3 and negative 1
                                        // show as +3 and -1.
                                        holder.positive.setVisibility(View.VISIBLE);
                                        holder.positive.setText("+" + response.getPositive());

                                        holder.negative.setVisibility(View.VISIBLE);
                                        holder.negative.setText("-" + response.getNegative());

                                        // add item to questions page
                                        ((AddItemToQuestionAdapter) context).addItemToQuestionAdapter(response.getQuestion());
                                    }else{
                                        Toast.makeText(context, "response status: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void error() {
                                    // On error only the progress dialog is closed, and the row and
                                    // counters stay as they were.
                                    pd.dismiss();
                                }
                            });
                        }

                        @Override
                        public void button2() {
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Удаление из коллекции", true, false);

                            ApiClient api = new ApiClient(context);
                            api.delCollection(gift.getNid(), new ApiClient.ApiCallback<DelCollectionResponse>() {
                                @Override
                                public void response(DelCollectionResponse response) {
                                    pd.dismiss();

                                    // These counters drop by one on an ok response, and any
                                    // exception thrown while updating them is ignored.
                                    if ("ok".equals(response.getStatus())) try {
                                        SelectPeopleActivity.setFullCollection(SelectPeopleActivity.getFullCollection()-1);
                                        ContactsFragment.removeCollectionCount();
                                        SearchOptionsActivity.setCountIntCollection(SearchOptionsActivity.getCountIntCollection() - 1);
                                    }catch (Exception e){}

                                    // The status is checked again after the counter block, so the
                                    // row is still removed even if that block threw; the cast
                                    // needs the host to be a GiftListActivity.
                                    if (("ok").equals(response.getStatus())) {
                                        ((GiftListActivity)context).removeItemFromCollectionAdapter(gift);
                                    }else{
                                        Toast.makeText(context, "response status: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void error() {
                                    pd.dismiss();
                                }
                            });
                        }
                    });
                    customDialog.show();
                    break;
            }
        }
    };

    /**
     * Builds or reuses a row. A new row has its views looked up once through AQuery and stored in
     * a ViewHolder set as the row tag, while a reused row takes its holder from the tag. In both
     * cases the position is refreshed and every field is rebound, so nothing from the previous
     * gift remains.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gift gift = getItem(position);

        ViewHolder holder;
        AQuery aq;
        if(convertView == null) {
            // Inflated with a null parent, so the root layout params of the row layout are not
            // resolved against the ListView.
            convertView = context.getLayoutInflater().inflate(R.layout.li_collection_wall, null);

            holder = new ViewHolder();
            aq = new AQuery(convertView);

            holder.section = aq.id(R.id.section).getButton();
            holder.gift = aq.id(R.id.gift).getView();
            holder.image = aq.id(R.id.image).getImageView();

            holder.internetStore = aq.id(R.id.internet_store).getImageView();
            holder.delivery = aq.id(R.id.delivery).getImageView();
            holder.store = aq.id(R.id.store).getImageView();

            holder.distance = aq.id(R.id.distance).getTextView();
            holder.price = aq.id(R.id.price).getTextView();
            holder.positive = aq.id(R.id.positive).getTextView();
            holder.dialog = aq.id(R.id.dialog).getButton();
            holder.negative = aq.id(R.id.negative).getTextView();

            holder.position = position;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            aq = new AQuery(convertView);
        }

        // The tag must be the holder itself, since the shared click listener casts getTag to
        // ViewHolder.
        aq.id(holder.section).tag(holder).text(gift.getSection().getName()).clicked(clickListener);
        aq.id(holder.gift).tag(holder).clicked(clickListener);

        ImageLoader.getInstance(context).DisplayImage(gift.getImage(), R.drawable.pre_dowload_pic, holder.image);

        // Provider codes: 0 is delivery, 1 is a store and 2 is an internet store; other values are
        // ignored. All three are hidden first, as a reused row may show another gift's.
        aq.id(holder.delivery).gone().id(holder.store).gone().id(holder.internetStore).gone();
        // Each provider code in the list turns on its own icon, so a gift with codes 0 and 2 shows
        // delivery and internet store and keeps the store icon hidden.
        for (Integer provider : gift.getProvider_type()){
            switch(provider){
                case 0:
                    aq.id(holder.delivery).visible();
                    break;
                case 1:
                    aq.id(holder.store).visible();
                    break;
                case 2:
                    aq.id(holder.internetStore).visible();
                    break;
            }
        }

        StringBuilder distance = new StringBuilder();
        // The distance gets a km suffix, so a distance of 12 shows as "12 км".
        distance.append(gift.getDistance()).append(" км");
        aq.id(holder.distance).text(distance.toString());

        StringBuilder price = new StringBuilder();
        // Price and currency are joined by a single space.
        price.append(gift.getPrice()).append(" ").append(gift.getCurrency());
        aq.id(holder.price).text(price.toString());

        aq.id(holder.dialog).tag(holder).clicked(clickListener);

        // A value of -1 means there is no count and the view is hidden; any other value, including
        // 0, is shown with its sign, so 0 appears as +0.
        if (gift.getPositive() != -1){
            aq.id(holder.positive).text("+"+gift.getPositive()).visible();
        }else {
            aq.id(holder.positive).gone();
        }
        if (gift.getNegative() != -1){
            aq.id(holder.negative).text("-"+gift.getNegative()).visible();
        }else {
            aq.id(holder.negative).gone();
        }
        return convertView;
    }

    /**
     * Caches a row's child views so getView and the click listener reach them without lookups; one
     * instance is the row tag and also the tag of its clickable views.
     */
    static class ViewHolder {
        /**
         * Index of the gift the row currently shows, rewritten on each getView.
         */
        public Integer position;

        public Button section;
        public View gift;
        public ImageView image;

        public ImageView internetStore;
        public ImageView store;
        public ImageView delivery;

        public TextView distance;
        public TextView price;
        public TextView positive;
        public TextView negative;
        public Button dialog;
    }
}
