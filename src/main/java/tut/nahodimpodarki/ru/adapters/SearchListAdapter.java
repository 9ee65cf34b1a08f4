/*
 * Backs GiftListActivity's search result list with a growable list of Gift objects, recycling rows
 * through a ViewHolder kept as each row's tag. getView binds image, price, section and +/- counts,
 * and asks the activity to load the next page once the user is past the middle of the list;
 * addItems then appends that page. One shared clickListener serves the section, gift and dialog
 * views of every row: it finds the Gift through the holder's position, reports a Yandex Metrica
 * event, and either starts SectionActivity or WindowsGift or opens a dialog whose buttons send
 * add-question or add-to-collection requests through ApiClient. Successful responses update both
 * the Gift and the row's views, then pass the result back to the activity.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class SearchListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy, so addItems also changes the caller's list and
	 * getCount and getItem always see the current contents.
	 */
	private final List<Gift> objects;
    private final GiftListActivity context;

	public SearchListAdapter(GiftListActivity context, List<Gift> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Gift getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; since items are only appended, existing ids stay stable
        // when a page is added.
        return position;
    }

    /**
     * New gifts go after the existing ones, so the positions already bound keep pointing at the
     * same gifts.
     */
    public void addItems(List<Gift> items){
        this.objects.addAll(items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Start loading the next page once the second half of the list is shown
        if (position > getCount() - getCount()/2 && context.getSearchNext() && context.getSearchNextNotStarted()){
            context.loadNextGifts();
        }
        ViewHolder holder;
        final Gift gift = getItem(position);
        AQuery aq;

        // On first use the row is inflated and its views are looked up once and cached in the
        // holder, which is stored as the row's tag.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.li_giftlist, null);
            holder = new ViewHolder();
            aq = new AQuery(convertView);

            holder.gift = aq.id(R.id.gift).getView();
            holder.image = aq.id(R.id.image).getImageView();
            holder.price = aq.id(R.id.price).getTextView();
            holder.section = aq.id(R.id.section).getTextView();
            holder.positive = aq.id(R.id.positive).getTextView();
            holder.dialog = aq.id(R.id.dialog).getView();
            holder.negative = aq.id(R.id.negative).getTextView();

            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The position must be refreshed on reuse because clickListener resolves the gift from
            // holder.position; without this a recycled row would open or change the gift it showed
            // before.
            holder.position = position;
            aq = new AQuery(convertView);
        }
        // Each clickable view gets the holder as its tag, since the shared listener reads it back
        // with v.getTag() to know which row was tapped.
        aq.id(holder.gift).tag(holder).clicked(clickListener);

        // The pre_dowload_pic drawable stays in the image view until ImageLoader has the gift's
        // picture.
        ImageLoader.getInstance(context).DisplayImage(gift.getImage(), R.drawable.pre_dowload_pic, holder.image);
        StringBuilder price = new StringBuilder();
        // For example, price 1500 and currency "RUB" give "1500 RUB".
        price.append(gift.getPrice()).append(" ").append(gift.getCurrency());
        aq.id(holder.price).text(price.toString());
        aq.id(holder.section).tag(holder).text(gift.getSection().getName()).clicked(clickListener);
        aq.id(holder.dialog).tag(holder).clicked(clickListener);
        // A count of -1 hides the view. Both branches set visibility because a recycled row may
        // still have the view hidden or shown from the gift it showed before.
        if (gift.getPositive()!= -1) {
            aq.id(holder.positive).text("+" + gift.getPositive()).visible();
        }else {
            aq.id(holder.positive).gone();
        }
        if (gift.getNegative()!= -1) {
            aq.id(holder.negative).text("-" + gift.getNegative()).visible();
        }else{
            aq.id(holder.negative).gone();
        }
        return convertView;
    }

    static class ViewHolder {
        public Integer position;
        public ImageView image;
		public TextView price;
        public TextView positive;
        public TextView negative;
		public TextView section;
        public View dialog;
        public View gift;
    }

    /**
     * A single listener for all rows; it tells the tapped view apart by id and the row by the
     * holder tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // The holder comes from the tapped view's tag, and its position picks the Gift
            // currently shown in that row.
            final ViewHolder holder = (ViewHolder) v.getTag();
            final Gift gift = getItem(holder.position);
            switch (v.getId()) {
                case R.id.section:
                    // Each action reports the name of its MetricaEvents constant before doing its
                    // work.
                    Counter.sharedInstance().reportEvent(MetricaEvents.GiftsShowSectionEvent.name());
                    Intent intent = new Intent(context,SectionActivity.class);
                    SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                    intent.putExtra("tid",gift.getSection().getTid());
                    intent.putExtra("section_name",gift.getSection().getName());
                    intent.putExtra("contacts_id",searchOptionsActivity.getIdContacts());
                    intent.putExtra("geo",searchOptionsActivity.getGeo());
                    context.startActivity(intent);
                    break;
                case R.id.dialog:

                    final ApiClient api = new ApiClient(context);
                    // The gift's in_questions and in_collection values are passed to the dialog;
                    // after a successful collection add in_collection becomes 1, so the next
                    // dialog for the same gift receives 1.
                    CustomDialog customDialog = new CustomDialog(context, R.string.tittle_add_question_remove_from_collection, R.string.add_question, R.string.add_to_collection, gift.getIn_questions(),gift.getIn_collection());
                    customDialog.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
                        @Override
                        public void button1() {
                            Counter.sharedInstance().reportEvent(MetricaEvents.GiftsAddQuestionEvent.name());
                            // Non-cancelable (last argument false), so it stays until the response
                            // or error callback dismisses it.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405 \u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405", true, false);
                            SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                            int contacts_id = mSearchOptionsActivity.getIdContacts();
                            int sex = mSearchOptionsActivity.getIdSex();
                            int age = mSearchOptionsActivity.getIdAge();
                            api.addQuestion(gift.getNid(), contacts_id, sex, age, new ApiClient.ApiCallback<AddQuestionResponse>() {
                                @Override
                                public void response(AddQuestionResponse response) {
                                    // On success both the Gift and the holder's views are updated:
                                    // the row shows the new counts at once, and later rebinds read
                                    // the same values from the Gift. Visibility is set because
                                    // either count may have been hidden while it was -1.
                                    pd.dismiss();
                                    if ("ok".equals(response.getStatus())) {
                                        gift.setPositive(response.getPositive());
                                        gift.setNegative(response.getNegative());
                                        holder.positive.setVisibility(View.VISIBLE);
                                        holder.positive.setText("+"+response.getPositive());
                                        holder.negative.setVisibility(View.VISIBLE);
                                        holder.negative.setText("-" + response.getNegative());
                                        context.addItemToQuestionAdapter(response.getQuestion());
                                    } else {
                                        // A status other than "ok" shows the response message in a
                                        // long toast.
                                        Toast.makeText(context, "response status: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void error() {
                                    // A failed request only closes the progress dialog; no message
                                    // is shown.
                                    pd.dismiss();
                                }
                            });
                        }


                        @Override
                        public void button2() {
                            Counter.sharedInstance().reportEvent(MetricaEvents.GiftsAddToCollectionEvent.name());
                            SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                            final ProgressDialog pd = ProgressDialog.show(context, "", "\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405 \u043f\u0457\u0405 \u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405", true, false);
                            // Sends the gift's nid with the same contacts, sex and age ids used
                            // for questions.
                            api.addToCollection(gift.getNid(), searchOptionsActivity.getIdContacts(), searchOptionsActivity.getIdSex(), searchOptionsActivity.getIdAge(), new ApiClient.ApiCallback<AddInCollectionResponse>() {
                                @Override
                                public void response(AddInCollectionResponse response) {
                                    pd.dismiss();
                                    // As in the wall adapter, these counters go up on an ok
                                    // response. Exceptions are swallowed, so the status check
                                    // still runs.
                                    if ("ok".equals(response.getStatus())) try {
                                        SelectPeopleActivity.setFullCollection(SelectPeopleActivity.getFullCollection() + 1);
                                        ContactsFragment.addCollectionCount();
                                        SearchOptionsActivity.setCountIntCollection(SearchOptionsActivity.getCountIntCollection() + 1);
                                    } catch (Exception e) {
                                    }
                                    if ("ok".equals(response.getStatus())) {
                                        // Marks the gift as collected locally, so a later dialog
                                        // for it gets 1 as its collection argument.
                                        gift.setIn_collection(1);
                                        context.addItemToCollectionAdapter(response.getGift());
                                    } else {
                                        // Unlike the question failure path, this toast shows the
                                        // status rather than the message.
                                        Toast.makeText(context, "response status: " + response.getStatus(), Toast.LENGTH_LONG).show();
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
                case R.id.gift:
                    Counter.sharedInstance().reportEvent(MetricaEvents.GiftsShowDetailsEvent.name());
                    // intent and searchOptionsActivity were declared in the section case; locals
                    // in a switch block are in scope for every later case, so this case only
                    // assigns them.
                    intent = new Intent(context,WindowsGift.class);
                    searchOptionsActivity = new SearchOptionsActivity();
                    intent.putExtra("contacts_id",searchOptionsActivity.getIdContacts());
                    // The section name is sent as "category", with the gift's nid identifying
                    // which gift WindowsGift shows.
                    intent.putExtra("category",gift.getSection().getName());
                    intent.putExtra("geo",searchOptionsActivity.getGeo());
                    intent.putExtra("nid",gift.getNid());
                    context.startActivity(intent);
                    break;
            }
        }

    };

}
