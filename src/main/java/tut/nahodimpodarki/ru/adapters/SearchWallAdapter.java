/*
 * Binds a list of Gift objects to wall rows inside a GiftListActivity, asking the activity for
 * more gifts once scrolling passes the middle of the list. getView inflates or reuses a row, finds
 * its child views through AQuery once, stores them in a ViewHolder kept as the row's tag, and
 * fills in the section name, image, collection and provider icons, distance, price and the plus
 * and minus counts. The section button, the gift area and the dialog button share one click
 * listener, which uses the holder's position to find the gift again. The gift and section open
 * WindowsGift and SectionActivity. The dialog button offers adding a question or adding the gift
 * to the collection through ApiClient, and an "ok" reply updates the gift, the row and the
 * activity's other adapters.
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

public class SearchWallAdapter extends BaseAdapter {

    /**
     * Needs the GiftListActivity type, not just a Context, for its paging checks, its layout
     * inflater and its question and collection adapters.
     */
    private final GiftListActivity context;
    /**
     * Held by reference, so addItems grows the same list the caller passed in and getCount and
     * getItem read.
     */
    private final List<Gift> objects;

    /**
     * One holder per inflated row; every field but position is set once, and position is rewritten
     * on each bind.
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
        /**
         * A Button here, so the lookup below uses getButton rather than an image view.
         */
        public Button dialog;
        public TextView negative;

        /**
         * Set in getView before any listener is attached, which lets the listener unbox it safely
         * on click.
         */
        public Integer position;
    }

    public SearchWallAdapter(GiftListActivity context, List<Gift> objects) {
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
        // Row ids equal positions; since addItems only appends, rows already shown keep their ids.
        return i;
    }

    public void addItems(List<Gift> gifts){
        // Does not notify the list itself; the caller must call notifyDataSetChanged for the
        // appended rows to appear.
        objects.addAll(gifts);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Request the next page once the second half of the list is being shown
        if ( position > getCount() - getCount()/2 && context.getSearchNext() && context.getSearchNextNotStarted() ) {
            // Worked example: 30 gifts give a threshold of 30 - 15 = 15, so positions 16 to 29 ask
            // for more; 31 gifts give 31 - 15 = 16. The two activity flags must be true too.
            context.loadNextGifts();
        }

        final Gift gift = getItem(position);

        ViewHolder holder;

        AQuery aq;
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.li_giftwall, null);
            holder = new ViewHolder();

            // The same AQuery object serves the lookups here and the binding below, so a new row
            // needs only one wrapper.
            aq = new AQuery(convertView);
            holder.section = aq.id(R.id.section).getButton();
            holder.gift = aq.id(R.id.gift).getView();

            holder.image = aq.id(R.id.image).getImageView();
            holder.inCollection = aq.id(R.id.inCollection).getImageView();
            holder.internetStore = aq.id(R.id.internet_store).getImageView();
            holder.delivery = aq.id(R.id.delivery).getImageView();
            holder.store = aq.id(R.id.store).getImageView();

            holder.distance = aq.id(R.id.distance).getTextView();
            holder.price = aq.id(R.id.price).getTextView();

            holder.positive = aq.id(R.id.positive).getTextView();
            holder.dialog = aq.id(R.id.dialog).getButton();
            holder.negative = aq.id(R.id.negative).getTextView();
            // Stored before the tag is set, so the first click on a new row already finds its
            // gift.
            holder.position = position;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused row must take the new position, or the listener would act on the gift the
            // row held before.
            holder.position = position;
            // The reuse branch needs its own wrapper, since aq was only built in the other branch.
            aq = new AQuery(convertView);
        }
        // Each clickable view carries the holder as its tag because onClick is given only the
        // view.
        aq.id(holder.section).tag(holder).text(gift.getSection().getName()).clicked(clickListener);
        aq.id(holder.gift).tag(holder).clicked(clickListener);

        // The shared ImageLoader receives the image value, a placeholder drawable resource and the
        // target view.
        ImageLoader.getInstance(context).DisplayImage(gift.getImage(), R.drawable.pre_dowload_pic, holder.image);
        // Only 1 shows the icon; the else branch clears it on a reused row that showed a collected
        // gift.
        if ( gift.getIn_collection() == 1 ) {
            aq.id(holder.inCollection).visible();
        } else {
            aq.id(holder.inCollection).gone();
        }

        // Code 0 shows the delivery icon, 1 the store icon and 2 the internet-store icon; other
        // codes are ignored. All three start hidden, as a recycled row shows another gift's.
        aq.id(holder.delivery).gone();
        aq.id(holder.store).gone();
        aq.id(holder.internetStore).gone();
        // Several codes may be present, so several icons can be visible together.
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
        // The distance text is the raw value followed by a fixed suffix string.
        distance.append(gift.getDistance())
                .append(" \u043f\u0457\u0405\u043f\u0457\u0405");
        aq.id(holder.distance).text(distance.toString());

        StringBuilder price = new StringBuilder();
        // The price text is the price, one space, then the currency string unchanged.
        price.append(gift.getPrice())
                .append(" ")
                .append(gift.getCurrency());
        aq.id(holder.price).text(price.toString());

        aq.id(holder.dialog).tag(holder).clicked(clickListener);
        // A count of -1 hides its view, while zero and other values show with a sign, e.g. 7 as
        // "+7". The minus count is handled the same way with a "-" prefix.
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
     * The switch on the clicked view's id chooses between details, section and the action dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            // Looks up the gift by the holder's current position, which is the gift the row shows
            // now.
            final Gift gift = getItem(holder.position);

            switch (v.getId()) {
                case R.id.gift:

                    // Reports an analytics event through the Counter shared instance before
                    // leaving the list.
                    Counter.sharedInstance().reportEvent(MetricaEvents.GiftsShowDetailsEvent.name());

                    Intent i_WindowsGift = new Intent(context, WindowsGift.class);
                    // Supplies the contact id and geo value that go into the WindowsGift intent
                    // with the section name and the gift's nid.
                    SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                    i_WindowsGift.putExtra("contacts_id", searchOptionsActivity.getIdContacts());
                    i_WindowsGift.putExtra("category", gift.getSection().getName());
                    i_WindowsGift.putExtra("geo", searchOptionsActivity.getGeo());
                    i_WindowsGift.putExtra("nid", gift.getNid());
                    context.startActivity(i_WindowsGift);
                    break;
                case R.id.section:

                    Counter.sharedInstance().reportEvent(MetricaEvents.GiftsShowSectionEvent.name());

                    Intent i_SectionActivity = new Intent(context, SectionActivity.class);
                    // Each case builds its own SearchOptionsActivity object to read the contact
                    // and geo values.
                    SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                    // SectionActivity receives the section's tid and name along with contact and
                    // geo values.
                    i_SectionActivity.putExtra("tid", gift.getSection().getTid());
                    i_SectionActivity.putExtra("section_name", gift.getSection().getName());
                    i_SectionActivity.putExtra("contacts_id", mSearchOptionsActivity.getIdContacts());
                    i_SectionActivity.putExtra("geo", mSearchOptionsActivity.getGeo());
                    context.startActivity(i_SectionActivity);
                    break;
                case R.id.dialog:
                    // One ApiClient is captured by both dialog callbacks.
                    final ApiClient api = new ApiClient(context);
                    // The gift's in_questions and in_collection values go to the dialog with its
                    // title and button labels; button1 adds a question, button2 adds the gift to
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

                            // The progress dialog is indeterminate and not cancelable, so the
                            // response and error callbacks both have to dismiss it.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405 \u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405", true, false);
                            SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                            // Contact, sex and age ids are read once, before the request, and sent
                            // with the gift's nid.
                            int contacts_id = searchOptionsActivity.getIdContacts();
                            int sex = searchOptionsActivity.getIdSex();
                            int age = searchOptionsActivity.getIdAge();
                            api.addQuestion(gift.getNid(),
                                    contacts_id,
                                    sex,
                                    age,
                                    new ApiClient.ApiCallback<AddQuestionResponse>() {
                                @Override
                                public void response(AddQuestionResponse addQuestionResponse) {
                                    pd.dismiss();
                                    // Only the exact status "ok" is success; anything else, null
                                    // included, shows the server message in a toast.
                                    if ( "ok".equals(addQuestionResponse.getStatus()) ) {
                                        // The gift keeps the new counts for later binds, while the
                                        // holder's views change at once, even if the counts were
                                        // hidden.
                                        gift.setPositive(addQuestionResponse.getPositive());
                                        gift.setNegative(addQuestionResponse.getNegative());
                                        holder.positive.setVisibility(View.VISIBLE);
                                        holder.positive.setText("+" + addQuestionResponse.getPositive());
                                        holder.negative.setVisibility(View.VISIBLE);
                                        holder.negative.setText("-" + addQuestionResponse.getNegative());
                                        // The new question from the response goes to the
                                        // activity's question adapter.
                                        context.addItemToQuestionAdapter(addQuestionResponse.getQuestion());
                                    } else {
                                        Toast.makeText(context,
                                                "response status: " + addQuestionResponse.getMessage(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void error() {
                                    // On failure the progress dialog closes and nothing else
                                    // changes.
                                    pd.dismiss();
                                }
                            });
                        }

                        @Override
                        public void button2() {
                            Counter.sharedInstance().reportEvent(MetricaEvents.GiftsAddToCollectionEvent.name());

                            // Unlike button1's, this instance is created before the progress
                            // dialog; its contact, sex and age ids go with the nid.
                            SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                            final ProgressDialog pd = ProgressDialog.show(context, "", "\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405 \u043f\u0457\u0405 \u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405", true, false);
                            api.addToCollection(gift.getNid(),
                                    searchOptionsActivity.getIdContacts(),
                                    searchOptionsActivity.getIdSex(),
                                    searchOptionsActivity.getIdAge(),
                                    new ApiClient.ApiCallback<AddInCollectionResponse>() {
                                @Override
                                public void response(AddInCollectionResponse addInCollectionResponse) {
                                    pd.dismiss();
                                    // These counters are bumped on an ok response only.
                                    // Exceptions are swallowed so the status branch below still
                                    // runs.
                                    if ("ok".equals(addInCollectionResponse.getStatus())) try {
                                        SelectPeopleActivity.setFullCollection(SelectPeopleActivity.getFullCollection() + 1);
                                        ContactsFragment.addCollectionCount();
                                        SearchOptionsActivity.setCountIntCollection(SearchOptionsActivity.getCountIntCollection() + 1);
                                    } catch (Exception e) {}
                                    // in_collection is set to 1 so later binds keep the icon, the
                                    // current holder shows it now, and the returned gift goes to
                                    // the collection adapter.
                                    if ( "ok".equals(addInCollectionResponse.getStatus()) ) {
                                        gift.setIn_collection(1);
                                        holder.inCollection.setVisibility(View.VISIBLE);

                                        context.addItemToCollectionAdapter(addInCollectionResponse.getGift());
                                    } else {
                                        // This toast shows the status itself, not a message as in
                                        // the question path.
                                        Toast.makeText(context,
                                                "response status: " + addInCollectionResponse.getStatus(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void error() {
                                    // Only the progress dialog is closed when the request fails.
                                    pd.dismiss();
                                }
                            });
                        }
                    });
                    // Requests start only after a dialog button is chosen.
                    mCustomDialog.show();
                    break;
            }
        }
    };

}
