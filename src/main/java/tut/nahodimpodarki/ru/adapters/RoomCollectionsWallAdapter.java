/*
 * Binds RoomCollections entries to rows of a list inside GiftListActivity. An entry with an empty
 * name becomes a gift card with image, price, section and +/- counts, and its taps open a section
 * screen, a gift detail screen, or a two-button dialog that sends an add-question or
 * add-to-collection request through ApiClient. An entry with a name hides the all and bottom views
 * and shows only that name in tvNameRoom. Successful responses are handed back to the activity
 * through addItemToQuestionAdapter or addItemToCollectionAdapter, and a successful collection add
 * also raises static counters in SelectPeopleActivity, ContactsFragment and SearchOptionsActivity.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.List;

import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SectionActivity;
import tut.nahodimpodarki.ru.SelectPeopleActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.collections.AddInCollectionResponse;
import tut.nahodimpodarki.ru.api.questions.AddQuestionResponse;
import tut.nahodimpodarki.ru.data.RoomCollections;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.views.CustomDialog;

public class RoomCollectionsWallAdapter extends ArrayAdapter<RoomCollections> {
    /**
     * Typed as GiftListActivity rather than a plain Context because the click handlers call its
     * addItemToQuestionAdapter and addItemToCollectionAdapter, and use it to inflate rows and
     * start activities.
     */
    private GiftListActivity context;

    public RoomCollectionsWallAdapter(GiftListActivity context, List<RoomCollections> values) {
        // Because getView is overridden and inflates the row itself, ArrayAdapter's own use of
        // this layout id in its default getView is bypassed; the list is only used for getItem and
        // the count.
        super(context, R.layout.li_room_collection_wall, values);
        this.context = context;
    }

    static class ViewHolder {
        public Integer position;
        public TextView fromWho;
        public TextView forWho;
        public TextView forWhoDetails;
        public TextView section;
        public TextView positive;
        public TextView negative;
        public ImageView image;
        public View gift;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row with no parent instead of using convertView, so the gone
        // and visible calls below always start from the layout's default visibility and never
        // carry over from another entry.
        View row =context.getLayoutInflater().inflate(R.layout.li_room_collection_wall, null);

        AQuery aq = new AQuery(row);
        // Final so the click handlers created below can capture the entry they were built for.
        final RoomCollections item = getItem(position);
        // Items without a name are gifts; named items only show the room name
        if(TextUtils.isEmpty(item.getName())) {
            // Tapping the section opens SectionActivity with the entry's tid and section name,
            // plus contacts id and geo read from a new SearchOptionsActivity instance.
            aq.id(R.id.section).text(item.getName_section()).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                    Intent intent = new Intent(context,SectionActivity.class);
                    intent.putExtra("tid",item.getTid());
                    intent.putExtra("section_name",item.getName_section());
                    intent.putExtra("contacts_id",searchOptionsActivity.getIdContacts());
                    intent.putExtra("geo",searchOptionsActivity.getGeo());
                    context.startActivity(intent);
                }
            });
            // The pre_dowload_pic drawable is shown in the image view until ImageLoader has the
            // picture for the entry's image value.
            ImageLoader.getInstance(context).DisplayImage(item.getImage(), R.drawable.pre_dowload_pic, aq.id(R.id.image).getImageView());
            // For example, price 1500 and currency "RUB" are shown as "1500 RUB".
            aq.id(R.id.price).text(item.getPrice()+" "+item.getCurrency());
            // Counts are shown with signs and no -1 check, so positive 3 and negative 0 show as
            // "+3" and "-0".
            aq.id(R.id.positive).text("+"+item.getPositive());
            aq.id(R.id.negative).text("-"+item.getNegative());

            // Tapping the card opens WindowsGift for the entry's nid, with its section name sent
            // as "category".
            aq.id(R.id.gift).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                    Intent intent = new Intent(context,WindowsGift.class);
                    intent.putExtra("contacts_id",searchOptionsActivity.getIdContacts());
                    intent.putExtra("category",item.getName_section());
                    intent.putExtra("geo",searchOptionsActivity.getGeo());
                    intent.putExtra("nid",item.getNid());
                    context.startActivity(intent);
                }
            });
            aq.id(R.id.dialog).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One client per dialog, shared by both button handlers.
                    final ApiClient api = new ApiClient(context);
                    // Zero is passed for the last two arguments, where SearchListAdapter passes
                    // the gift's in_questions and in_collection values.
                    CustomDialog customDialog = new CustomDialog(context,R.string.tittle_add_question_remove_from_collection,R.string.add_question, R.string.add_to_collection,0,0);
                    customDialog.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
                        @Override
                        public void button1() {
                            // Non-cancelable (last argument false), so it is closed only by the
                            // dismiss calls at the start of the response and error callbacks.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление вопроса", true, false);
                            SearchOptionsActivity mSearchOptionsActivity = new SearchOptionsActivity();
                            int contacts_id = mSearchOptionsActivity.getIdContacts();
                            int sex = mSearchOptionsActivity.getIdSex();
                            int age = mSearchOptionsActivity.getIdAge();
                            // The contacts, sex and age ids from SearchOptionsActivity are sent
                            // along with the entry's nid.
                            api.addQuestion(item.getNid(), contacts_id, sex, age, new ApiClient.ApiCallback<AddQuestionResponse>() {
                                @Override
                                public void response(AddQuestionResponse response) {
                                    pd.dismiss();
                                    // Only an "ok" status passes the returned question to the
                                    // activity; any other status shows the response message in a
                                    // long toast.
                                    if ("ok".equals(response.getStatus())) {
                                        context.addItemToQuestionAdapter(response.getQuestion());
                                    } else {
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
                            SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление в коллекцию", true, false);
                            // Sends the same nid and contacts, sex and age ids as the add-question
                            // request.
                            api.addToCollection(item.getNid(), searchOptionsActivity.getIdContacts(), searchOptionsActivity.getIdSex(), searchOptionsActivity.getIdAge(), new ApiClient.ApiCallback<AddInCollectionResponse>() {
                                @Override
                                public void response(AddInCollectionResponse response) {
                                    pd.dismiss();
                                    // These counters go up on an ok response. Any exception
                                    // here is swallowed, so the status check below still runs.
                                    if ("ok".equals(response.getStatus())) try {
                                        SelectPeopleActivity.setFullCollection(SelectPeopleActivity.getFullCollection() + 1);
                                        ContactsFragment.addCollectionCount();
                                        SearchOptionsActivity.setCountIntCollection(SearchOptionsActivity.getCountIntCollection() + 1);
                                    } catch (Exception e) {
                                    }
                                    if ("ok".equals(response.getStatus())) {
                                        // The gift object returned by the server, not this entry,
                                        // is what gets added to the activity's collection list.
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
                }
            });
        }else{
            // Named entries act as headers: the card and bottom parts are hidden and only the name
            // is shown.
            aq.id(R.id.all).gone();
            aq.id(R.id.bottom).gone();
            aq.id(R.id.tvNameRoom).visible().text(item.getName());
        }

        return row;
    }
}
