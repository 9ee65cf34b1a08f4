/*
 * Builds one list row per Question, showing a title made from sex and age, optional detail lines,
 * vote counts and a picture, and handles two kinds of tap on each row. getView inflates a fresh
 * row on every call and tags the clickable parts with the item's position; the shared
 * clickListener reads that tag back to find the Question. A tap on the dialog view offers to
 * delete the question or add it to a collection through ApiClient, then updates the hosting
 * GiftListActivity. A tap on the left block opens WindowsGift. The context passed in must be a
 * GiftListActivity, because both API callbacks cast it to that type.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.List;

import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SelectPeopleActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.collections.AddInCollectionResponse;
import tut.nahodimpodarki.ru.api.questions.DelQuestionResponse;
import tut.nahodimpodarki.ru.api.questions.Question;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.views.ConsultDialog;
import tut.nahodimpodarki.ru.views.CustomDialog;

public class QuestionsListAdapter extends ArrayAdapter<Question> {
    private ConsultDialog consultDialog;

    /**
     * Hosting screen: it inflates the rows, shows dialogs and toasts, and is cast to
     * GiftListActivity inside the API callbacks.
     */
    private final Activity context;

    public QuestionsListAdapter(Activity context, List<Question> values) {
        super(context, R.layout.li_question_list, values);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Question question = getItem(position);

        // convertView is not reused, so each call inflates a new row with a new AQuery, and every
        // row gets its own views and listeners.
        View rowView = context.getLayoutInflater().inflate(R.layout.li_question_list, null);
        AQuery aq = new AQuery(rowView);


        //Collect Title
        StringBuilder sb = new StringBuilder();

        // Sex "М" picks the male words, and any other value, null included, picks the female ones;
        // ages "38-55" and "56+" pick the adult word, and any other age picks the younger one.
        // Example: sex "М" with age "56+" gives "Мужчина 56+", while sex "Ж" with age "18-25"
        // gives "Девушка 18-25".
        if ("М".equals(question.getSex())) {
            if ("38-55".equals(question.getAge()) || "56+".equals(question.getAge())) {
                sb.append("Мужчина ");
            } else {
                sb.append("Парень ");
            }
        } else {
            if ("38-55".equals(question.getAge()) || "56+".equals(question.getAge())) {
                sb.append("Женщина ");
            } else {
                sb.append("Девушка ");
            }
        }
        sb.append(question.getAge());
        aq.id(R.id.tvPerson).text(sb.toString()).getView().setSelected(true);

        // Each optional line is hidden with gone() when it is empty or null, so it takes no space
        // in the row.
        if (!TextUtils.isEmpty(question.getProzv())) {
            aq.id(R.id.tvProzv).text(question.getProzv());
        } else {
            aq.id(R.id.tvProzv).gone();
        }
        if (!TextUtils.isEmpty(question.getProf())) {
            aq.id(R.id.tvProf).text(question.getProf());
        } else {
            aq.id(R.id.tvProf).gone();
        }
        if (!TextUtils.isEmpty(question.getPovod())) {
            aq.id(R.id.tvPovod).text(question.getPovod());
        } else {
            aq.id(R.id.tvPovod).gone();
        }
        // getNegative() must not be null, since toString() is called on it; the positive count is
        // appended directly.
        aq.id(R.id.tvNegative).text("-" + question.getNegative().toString());
        aq.id(R.id.tvPozitiv).text("+" + question.getPositive());

        // Init ImageLoader
        ImageView image = (ImageView) rowView.findViewById(R.id.ivPictures);
        // Loads the question image into ivPictures and shows pre_dowload_pic until the image
        // arrives.
        ImageLoader.getInstance(context).DisplayImage(question.getImage(), R.drawable.pre_dowload_pic, image);

        // The position stored as the tag is the only link from a clicked view back to its
        // Question; clickListener reads it.
        aq.id(R.id.rlLeft).tag(new Integer(position)).clicked(clickListener);
        aq.id(R.id.dialog).tag(new Integer(position)).clicked(clickListener);

        return rowView;
    }


    /**
     * Shared by all rows: it reads the row position from the clicked view's tag, then dispatches
     * on the view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            final Question question = getItem(position);

            switch (v.getId()) {
                case R.id.dialog:
                    // Two-choice dialog: button1 deletes the question on the server and button2
                    // adds it to a collection.
                    final CustomDialog customDialog = new CustomDialog(context, R.string.tittle_add_question_remove_from_collection, R.string.remove_question, R.string.add_to_collection);
                    customDialog.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
                        @Override
                        public void button1() {
                            // The user cannot cancel the progress dialog, so response() and
                            // error() both dismiss it.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Удаление вопроса", true, false);
                            ApiClient api = new ApiClient(context);
                            api.delQuestion(question.getId(), new ApiClient.ApiCallback<DelQuestionResponse>() {
                                @Override
                                public void response(DelQuestionResponse response) {
                                    // Only status "ok" removes the question from the activity's
                                    // list; any other status shows the server's message in a toast
                                    // instead.
                                    if ("ok".equals(response.getStatus())) {
                                        ((GiftListActivity) context).removeItemFromQuestionAdapter(question);
                                    } else {
                                        Toast.makeText(context, "response: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    pd.dismiss();
                                }

                                @Override
                                public void error() {
                                    pd.dismiss();
                                }
                            });
                        }

                        @Override
                        public void button2() {
                            // Sends the question's nid together with the contacts, sex and age ids
                            // read through a new SearchOptionsActivity.
                            final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление в коллекцию", true, false);
                            // собираем условия контактов возраста и пола(из SearchOptionsActivity)
                            SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                            ApiClient api = new ApiClient(context);
                            api.addToCollection(question.getNid(), searchOptionsActivity.getIdContacts(), searchOptionsActivity.getIdSex(), searchOptionsActivity.getIdAge(), new ApiClient.ApiCallback<AddInCollectionResponse>() {
                                @Override
                                public void response(AddInCollectionResponse response) {
                                    // Dismissed first, so the progress dialog closes whatever
                                    // status comes back.
                                    pd.dismiss();

                                    // увеличиваем счетчик активности коллекции, счетчик общей коллекции
                                    if ("ok".equals(response.getStatus())) try {
                                        // The counters are raised on an ok response. An
                                        // exception in one of them skips the counters after it
                                        // but not the adapter update below.
                                        SelectPeopleActivity.setFullCollection(SelectPeopleActivity.getFullCollection() + 1);
                                        ContactsFragment.addCollectionCount();
                                        SearchOptionsActivity.setCountIntCollection(SearchOptionsActivity.getCountIntCollection() + 1);
                                    } catch (Exception e) {
                                        // ошибки счетчиков не прерывают добавление
                                    }

                                    // On "ok", the gift returned by the server is added to the
                                    // activity's collection list; any other status is shown in a
                                    // toast.
                                    if ("ok".equals(response.getStatus())) {
                                        ((GiftListActivity) context).addItemToCollectionAdapter(response.getGift());
                                    } else {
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
                case R.id.rlLeft:
                    // Opens WindowsGift with the contacts id, geo, nid and section name, if any.
                    Intent intent = new Intent(context, WindowsGift.class);
                    // собираем условия контактов и гео(из SearchOptionsActivity)
                    SearchOptionsActivity searchOptionsActivity = new SearchOptionsActivity();
                    intent.putExtra("contacts_id", searchOptionsActivity.getIdContacts());
                    intent.putExtra("geo", searchOptionsActivity.getGeo());
                    intent.putExtra("nid", question.getNid());
                    // category is null when the question has no section.
                    intent.putExtra("category", question.getSection() != null ? question.getSection().getName() : null);
                    context.startActivity(intent);
                    break;
            }
        }
    };

}
