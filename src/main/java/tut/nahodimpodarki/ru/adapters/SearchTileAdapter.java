/*
 * Binds a list of Gift objects to tile rows inside a GiftListActivity, and asks the activity for
 * more gifts once scrolling passes the middle of the list. getView inflates or reuses a tile,
 * keeps its child views in a ViewHolder stored as the tile's tag, and fills in the section name,
 * image, collection and provider icons, distance, price and the plus and minus counts. The section
 * button, the gift area and the dialog icon share one click listener, which finds the gift again
 * through the holder's position. Tapping the gift or the section opens WindowsGift or
 * SectionActivity. The dialog icon lets the user add a question or add the gift to the collection
 * through ApiClient, and a successful reply updates the gift, the tile and the activity's other
 * adapters.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.yandex.metrica.Counter;

import java.util.List;

import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SectionActivity;
import tut.nahodimpodarki.ru.SelectPeopleActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.Gift;
import tut.nahodimpodarki.ru.api.collections.AddInCollectionResponse;
import tut.nahodimpodarki.ru.api.questions.AddQuestionResponse;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.utils.MetricaEvents;
import tut.nahodimpodarki.ru.views.CustomDialog;

public class SearchTileAdapter extends BaseAdapter {

    /**
     * Typed as GiftListActivity rather than a plain Context because getView and the callbacks call
     * its paging methods, its layout inflater and its question and collection adapters.
     */
    private final GiftListActivity context;
    /**
     * The caller's list is stored by reference, so addItems and the caller change the same list
     * that getCount and getItem read.
     */
    private final List<Gift> objects;

    /**
     * Caches a tile's child views so a reused tile skips the lookups; position is rewritten on
     * every bind and is how the click listener finds the gift.
     */
    static class ViewHolder {
        public Button section;
        public View gift;

        public ImageView image;
        public ImageView delivery;
        public ImageView store;
        public ImageView internetStore;
        public ImageView inCollection;

        public TextView distance;
        public TextView price;

        public TextView positive;
        public ImageView dialog;
        public TextView negative;

        public Integer position;
    }

    public SearchTileAdapter(GiftListActivity context, List<Gift> objects) {
        this.context = context;
        this.objects = objects;
    }


    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Gift getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself; addItems only appends, so rows already shown keep their
        // ids.
        return i;
    }

    /**
     * Appends to the shared list without calling notifyDataSetChanged, so the caller has to notify
     * the list before the new tiles show.
     */
    public void addItems(List<Gift> gifts){
        objects.addAll(gifts);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Request the next page once the second half of the list is being shown
        if ( position > getCount() - getCount()/2 && context.getSearchNext() && context.getSearchNextNotStarted() ) {
            // Worked example: with 20 gifts the threshold is 20 - 20/2 = 10, so positions 11 to 19
            // trigger a load; with 21 gifts it is 21 - 10 = 11. Both activity flags must also be
            // true.
            context.loadNextGifts();
        }

        final Gift gift = getItem(position);

        ViewHolder holder;

        AQuery aq;
        if (convertView == null) {
            // Only a new tile looks up its children; the holder is then saved as the tag so later
            // binds of this tile reuse it.
            convertView = context.getLayoutInflater().inflate(R.layout.li_gifttile, null);
            holder = new ViewHolder();
            holder.section = (Button) convertView.findViewById(R.id.section);
            holder.gift = convertView.findViewById(R.id.gift);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.inCollection = (ImageView) convertView.findViewById(R.id.inCollection);
            holder.internetStore = (ImageView) convertView.findViewById(R.id.internet_store);
            holder.delivery = (ImageView) convertView.findViewById(R.id.delivery);
            holder.store = (ImageView) convertView.findViewById(R.id.store);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.positive = (TextView) convertView.findViewById(R.id.positive);
            holder.dialog = (ImageView) convertView.findViewById(R.id.dialog);
            holder.negative = (TextView) convertView.findViewById(R.id.negative);
            holder.position = position;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused tile keeps its holder but must take the new position, or a click would act
            // on the gift the tile showed before.
            holder.position = position;
        }
        aq = new AQuery(convertView);
        // The holder goes into each clickable view's tag because onClick receives only the view.
        aq.id(holder.section).tag(holder).text(gift.getSection().getName()).clicked(clickListener);
        aq.id(holder.gift).tag(holder).clicked(clickListener);

        // The shared ImageLoader gets the image value and a placeholder drawable resource along
        // with the target view.
        ImageLoader.getInstance(context).DisplayImage(gift.getImage(), R.drawable.pre_dowload_pic, holder.image);
        // Only the value 1 shows the in-collection icon; the else branch hides it again on a
        // reused tile.
        if ( gift.getIn_collection() == 1 ) {
            aq.id(holder.inCollection).visible();
        } else {
            aq.id(holder.inCollection).gone();
        }


        // Provider codes: 0 shows the delivery icon, 1 the store icon, 2 the internet-store icon.
        // Other codes are ignored. All three start hidden, as a recycled tile shows another gift's.
        aq.id(holder.delivery).gone();
        aq.id(holder.store).gone();
        aq.id(holder.internetStore).gone();
        // A gift can carry several codes, so more than one icon may be visible at once.
        for (Integer provider : gift.getProvider_type() ) {
            switch (provider) {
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
        distance.append(gift.getDistance())
                .append(" км");
        aq.id(holder.distance).text(distance.toString());

        StringBuilder price = new StringBuilder();
        // The text is the price, one space, then the currency string as the gift returns it.
        price.append(gift.getPrice())
                .append(" ")
                .append(gift.getCurrency());
        aq.id(holder.price).text(price.toString());

        aq.id(holder.dialog).tag(holder).clicked(clickListener);
        // -1 means the count is hidden; any other value, zero included, is shown with a sign, so 4
        // becomes "+4". The negative count below follows the same rule with a "-" prefix.
        if ( gift.getPositive() != -1 ) {
            aq.id(holder.positive).text("+" + gift.getPositive()).visible();
        } else {
            aq.id(holder.positive).gone();
        }
        if ( gift.getNegative() != -1 ) {
            aq.id(holder.negative).text("-" + gift.getNegative()).visible();
        } else {
            aq.id(holder.negative).gone();
        }

        return convertView;
    }

    /**
     * Picks the action by the clicked view's id after recovering the holder from that view's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            final Gift gift = getItem(holder.position);

            // Built once per click; the section and gift cases read contact and geo values from
            // it, and the collection callback below captures it for its ids.
            final SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
            switch (v.getId()) {
                case R.id.gift:

                    Counter.sharedInstance().reportEvent(MetricaEvents.SearchParamsFindEvent.name());

                    // WindowsGift gets the contact id, the section name as category, the geo value
                    // and the gift's nid.
                    Intent i_WindowsGift = new Intent(context, WindowsGift.class);
                    i_WindowsGift.putExtra("contacts_id", searchOptionsActivity.getIdContacts());
                    i_WindowsGift.putExtra("category", gift.getSection().getName());
                    i_WindowsGift.putExtra("geo", searchOptionsActivity.getGeo());
                    i_WindowsGift.putExtra("nid", gift.getNid());
                    context.startActivity(i_WindowsGift);
                    break;
                case R.id.section:

                    Counter.sharedInstance().reportEvent(MetricaEvents.GiftsShowSectionEvent.name());

                    // SectionActivity gets the section's tid and name plus the same contact and
                    // geo values as the details screen.
                    Intent i_SectionActivity = new Intent(context, SectionActivity.class);
                    i_SectionActivity.putExtra("tid", gift.getSection().getTid());
                    i_SectionActivity.putExtra("section_name", gift.getSection().getName());
                    i_SectionActivity.putExtra("contacts_id", searchOptionsActivity.getIdContacts());
                    i_SectionActivity.putExtra("geo", searchOptionsActivity.getGeo());
                    context.startActivity(i_SectionActivity);
                    break;
                case R.id.dialog:
                    final ApiClient api = new ApiClient(context);
                    // The dialog receives the gift's in_questions and in_collection values with
                    // the title and two button labels; button1 adds a question, button2 adds to
                    // the collection.
                    CustomDialog mCustomDialog = new CustomDialog(context,
                            R.string.tittle_add_question_remove_from_collection,
                            R.string.add_question,
                            R.string.add_to_collection, gift.getIn_questions(),
                            gift.getIn_collection());
                            mCustomDialog.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
                        @Override
                        public void button1() {
                            Counter.sharedInstance().reportEvent(MetricaEvents.GiftsAddQuestionEvent.name());
                            // Indeterminate and not cancelable, so the user cannot close it;
                            // response and error both dismiss it, or it would stay on screen.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление вопроса", true, false);
                            SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                            int contacts_id = mSearchOptionsActivity.getIdContacts();
                            int sex = mSearchOptionsActivity.getIdSex();
                            int age = mSearchOptionsActivity.getIdAge();
                            api.addQuestion(gift.getNid(),
                                    contacts_id,
                                    sex,
                                    age,
                                    new ApiClient.ApiCallback<AddQuestionResponse>() {
                                @Override
                                public void response(AddQuestionResponse addQuestionResponse) {
                                    pd.dismiss();
                                    // Only the exact status "ok" counts as success; any other
                                    // status, null included, shows the server message in a toast.
                                    if ( "ok".equals(addQuestionResponse.getStatus()) ) {
                                        // The gift is updated so later binds redraw these counts,
                                        // and the holder's views are set directly so the tile
                                        // changes at once, even if the counts were hidden before.
                                        gift.setPositive(addQuestionResponse.getPositive());
                                        gift.setNegative(addQuestionResponse.getNegative());
                                        holder.positive.setVisibility(View.VISIBLE);
                                        holder.positive.setText("+" + addQuestionResponse.getPositive());
                                        holder.negative.setVisibility(View.VISIBLE);
                                        holder.negative.setText("-" + addQuestionResponse.getNegative());
                                        context.addItemToQuestionAdapter(addQuestionResponse.getQuestion());
                                    } else {
                                        Toast.makeText(context,
                                                "response status: " + addQuestionResponse.getMessage(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void error() {
                                    // A failed request only closes the progress dialog; the gift
                                    // and tile stay as they were.
                                    pd.dismiss();
                                }
                            });
                        }

                        @Override
                        public void button2() {
                            Counter.sharedInstance().reportEvent(MetricaEvents.GiftsAddToCollectionEvent.name());

                            final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление в коллекцию", true, false);
                            // Sends the nid with the contact, sex and age ids from the object
                            // created at the start of onClick.
                            api.addToCollection(gift.getNid(),
                                    searchOptionsActivity.getIdContacts(),
                                    searchOptionsActivity.getIdSex(),
                                    searchOptionsActivity.getIdAge(),
                                    new ApiClient.ApiCallback<AddInCollectionResponse>() {
                                @Override
                                public void response(AddInCollectionResponse addInCollectionResponse) {
                                    pd.dismiss();
                                    // These counters are bumped on an ok response only.
                                    // Exceptions here are swallowed, so the status handling below
                                    // still runs.
                                    if ("ok".equals(addInCollectionResponse.getStatus())) try {
                                        SelectPeopleActivity.setFullCollection(SelectPeopleActivity.getFullCollection() + 1);
                                        ContactsFragment.addCollectionCount();
                                        SearchOptionsActivity.setCountIntCollection(SearchOptionsActivity.getCountIntCollection() + 1);
                                    } catch (Exception e) {}
                                    if ( "ok".equals(addInCollectionResponse.getStatus()) ) {
                                        // in_collection becomes 1 so later binds keep the icon;
                                        // the icon on the current holder is shown now, and the
                                        // gift from the response goes to the activity's collection
                                        // adapter.
                                        gift.setIn_collection(1);
                                        holder.inCollection.setVisibility(View.VISIBLE);

                                        context.addItemToCollectionAdapter(addInCollectionResponse.getGift());
                                    } else {
                                        // Unlike the question path, this toast shows the status
                                        // itself rather than a message.
                                        Toast.makeText(context,
                                                "response status: " + addInCollectionResponse.getStatus(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void error() {
                                    pd.dismiss();
                                }
                            });
                        }
                    });
                    // No request is sent until the user picks a button in the dialog.
                    mCustomDialog.show();
                    break;
            }
        }
    };

}
