/*
 * Binds each Gift to a tile of the li_collection_tile layout. The tile shows the section name, the
 * image, provider icons, the distance, the price and the positive and negative counts. getView
 * caches child views in a ViewHolder kept as the tile's tag, and tags the section, gift and dialog
 * views with that holder. One listener then resolves the tapped Gift from the holder's position.
 * The dialog view offers adding the gift as a question or removing it from the collection via
 * ApiClient. These update the tile, static counters and the hosting activity. The section and gift
 * views start SectionActivity or WindowsGift.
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

public class CollectionTileAdapter extends ArrayAdapter<Gift> {
    /**
     * The callbacks cast it to AddItemToQuestionAdapter or GiftListActivity, and getView uses its
     * layout inflater.
     */
    private final Activity context;

    /**
     * Shared by every tile. The holder comes from the clicked view's tag, and the view id picks
     * the action, so only views tagged in getView can reach this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            final Gift gift = getItem(holder.position);
            switch (v.getId()) {
                // A two-button dialog: button1 adds a question and button2 deletes from the
                // collection. Each button runs its own request with its own progress dialog.
                case R.id.dialog:
                    final CustomDialog customDialog = new CustomDialog(context,
                            R.string.tittle_add_question_remove_from_collection, R.string.add_question, R.string.remove_from_collection, gift.getIn_questions(), 0);
                    customDialog.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
                        @Override
                        public void button1() {
                            // The dialog cannot be cancelled by the user, so it closes only when
                            // response() or error() dismisses it.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление вопроса", true, false);
                            // The search parameters sent with the nid are read through a newly
                            // constructed SearchOptionsActivity.
                            SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                            int contacts_id = mSearchOptionsActivity.getIdContacts();
                            int sex = mSearchOptionsActivity.getIdSex();
                            int age = mSearchOptionsActivity.getIdAge();
                            ApiClient api = new ApiClient(context);
                            api.addQuestion(gift.getNid(), contacts_id, sex, age,
                                    new ApiClient.ApiCallback<AddQuestionResponse>() {
                                        @Override
                                        public void response(AddQuestionResponse response) {
                                            pd.dismiss();
                                            // On ok, the counts are stored in the Gift, so a later
                                            // getView redraws them, and are also written straight
                                            // into this tile's text views. For example, 7 and 2
                                            // show as "+7" and "-2". The returned question is then
                                            // handed to the activity, which must implement
                                            // AddItemToQuestionAdapter.
                                            if ("ok".equals(response.getStatus())) {
                                                gift.setPositive(response.getPositive());
                                                gift.setNegative(response.getNegative());
                                                holder.positive.setVisibility(View.VISIBLE);
                                                holder.positive.setText("+" + response.getPositive());
                                                holder.negative.setVisibility(View.VISIBLE);
                                                holder.negative.setText("-" + response.getNegative());
                                                ((AddItemToQuestionAdapter) context).addItemToQuestionAdapter(response.getQuestion());
                                            } else {
                                                // A non-ok status shows the server's message in a
                                                // long toast, and nothing else changes.
                                                Toast.makeText(context, "response status: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void error() {
                                            // A failed request only closes the progress dialog,
                                            // with no message and no change to the tile.
                                            pd.dismiss();
                                        }

                                    });

                        }

                        @Override
                        public void button2() {
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Удаление из коллекции", true, false);
                            ApiClient api = new ApiClient(context);
                            // The removal request is keyed by the gift's nid alone.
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
                                            // The gift leaves the list only on ok, and only
                                            // through GiftListActivity, so the hosting activity
                                            // must be one or the cast throws.
                                            if ("ok".equals(response.getStatus())) {
                                                ((GiftListActivity) context).removeItemFromCollectionAdapter(gift);
                                            } else {
                                                Toast.makeText(context, "response status: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                            }

                                        }

                                        @Override
                                        public void error() {
                                            // On failure the gift stays in the collection and no
                                            // counters are touched.
                                            pd.dismiss();
                                        }

                                    });
                        }
                    });

                    customDialog.show();
                    break;

                // Opens the section screen with its tid and name, plus the contacts id and geo
                // from SearchOptionsActivity.
                case R.id.section:
                    Intent mIntentISection = new Intent(context, SectionActivity.class);
                    SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                    mIntentISection.putExtra("tid", gift.getSection().getTid());
                    mIntentISection.putExtra("section_name", gift.getSection().getName());
                    mIntentISection.putExtra("contacts_id", mSearchOptionsActivity.getIdContacts());
                    mIntentISection.putExtra("geo", mSearchOptionsActivity.getGeo());
                    context.startActivity(mIntentISection);
                    break;
                // Opens WindowsGift keyed by nid, passing the section name as "category" with the
                // same contacts id and geo.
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
     * The layout passed to super matches the one getView inflates itself.
     */
    public CollectionTileAdapter(Activity context, List<Gift> objects) {
        super(context, R.layout.li_collection_tile, objects);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final Gift item = getItem(position);

        // The first bind inflates the tile and caches its views. A reused tile keeps its holder,
        // and only the position changes; for example a tile reused from item 0 for item 8 gets
        // position 8, so its taps then act on item 8.
        if (rowView == null) {
            rowView = this.context.getLayoutInflater().inflate(R.layout.li_collection_tile, null);
            final ViewHolder holder = new ViewHolder();
            AQuery aq = new AQuery(rowView);
            // The section view is fetched as a Button, so the layout's section element must be a
            // Button.
            holder.section = aq.id(R.id.section).getButton();
            holder.gift = aq.id(R.id.gift).getView();
            holder.image = aq.id(R.id.image).getImageView();
            holder.internetStore = aq.id(R.id.internet_store).getImageView();
            holder.delivery = aq.id(R.id.delivery).getImageView();
            holder.store = aq.id(R.id.store).getImageView();
            holder.distance = aq.id(R.id.distance).getTextView();
            holder.price = aq.id(R.id.price).getTextView();
            holder.positive = aq.id(R.id.positive).getTextView();
            holder.dialog = aq.id(R.id.dialog).getImageView();
            holder.negative = aq.id(R.id.negative).getTextView();
            holder.position = position;
            rowView.setTag(holder);
        } else {
            ((ViewHolder) rowView.getTag()).position = position;
        }


        AQuery aq = new AQuery(rowView);
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The holder is set as the tag of each clickable view on every bind, since the listener
        // reads it from the tapped view.
        aq.id(holder.section).tag(holder).text(item.getSection().getName()).clicked(clickListener);
        aq.id(holder.gift).tag(holder).clicked(clickListener);

        // The image goes through the shared ImageLoader instance, with a drawable resource id
        // passed with the image.
        ImageLoader imgLoader = ImageLoader.getInstance(this.context);
        imgLoader.DisplayImage(item.getImage(), R.drawable.pre_dowload_pic, holder.image);

        // Provider types map to icons: 0 delivery, 1 store, 2 internet store. Other values are
        // ignored. A list such as [0, 2] shows the delivery and internet-store icons. All three are
        // hidden first, as a recycled tile may show another gift's.
        aq.id(holder.delivery).gone().id(holder.store).gone().id(holder.internetStore).gone();
        // Each entry is handled on its own, so duplicates just show the same icon again, and an
        // empty list leaves all three hidden.
        for (Integer i : item.getProvider_type()) {
            switch (i) {
                case 0:
                    aq.id(holder.delivery).visible();
                    break;
                case 1:
                    aq.id(holder.store).visible();
                    break;
                case 2:
                    aq.id(holder.internetStore).visible();
                    break;
                default:
                    break;
            }
        }
        // The distance gets a " км" suffix; for example 3 shows as "3 км".
        aq.id(holder.distance).text(item.getDistance() + " км");
        aq.id(holder.price).text(item.getPrice() + " " + item.getCurrency());


        // The dialog view is tagged and wired after the other fields, and the listener reads only
        // the holder's position.
        aq.id(holder.dialog).tag(holder).clicked(clickListener);

        // -1 hides a count and any other value is shown with its sign. For example, -1 for
        // negative hides it, while 0 shows "-0". Each branch sets visibility explicitly, because a
        // reused tile may have the opposite state.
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
     * Caches a tile's child views and the position now bound to it. Both are read by the click
     * listener and rewritten by getView.
     */
    static class ViewHolder {
        public Button section;
        public View gift;
        public ImageView image;
        public ImageView delivery;
        public ImageView internetStore;
        public ImageView store;
        public TextView distance;
        public TextView price;
        public TextView positive;
        public TextView negative;
        public ImageView dialog;
        public Integer position;
    }

}
