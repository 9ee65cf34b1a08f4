/*
 * Binds Question items to wall rows and turns taps on a row into server calls or screen changes.
 * getView fills a new or recycled row, stores the item's position in a ViewHolder, and tags the
 * clickable views with that position. The shared clickListener reads the tag back to find the
 * Question. Removing a question, either directly or from the dialog's first button, calls
 * delQuestion; on an ok status it asks the hosting GiftListActivity to drop the item. The dialog's
 * second button adds the gift to a collection, bumps counters held in other classes, and asks the
 * activity to add the returned gift. So the context must be a GiftListActivity whenever these
 * replies arrive.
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
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.List;

import tut.nahodimpodarki.ru.Config;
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
import tut.nahodimpodarki.ru.utils.UiUtils;
import tut.nahodimpodarki.ru.views.CustomDialog;

public class QuestionsWallAdapter extends ArrayAdapter<Question> {
	/**
	 * Serves as the inflater source and as the host for dialogs, toasts and activity launches. The
	 * casts to GiftListActivity in the callbacks depend on it being that type.
	 */
	private Activity context;

    public QuestionsWallAdapter(Activity context, List<Question> values) {
		super(context, R.layout.li_question_wall, values);
		this.context = context;
        // One client is built per adapter and used only by the direct remove action; the dialog's
        // buttons build their own clients.
        api = new ApiClient(context);
	}

    /**
     * Caches a row's child views so a recycled row skips the id lookups. position is rewritten on
     * every bind, so the click tag matches the item the row now shows.
     */
    static class ViewHolder {
        public View gift;
        public TextView fromWho;
        public TextView section;
        public ImageView image;
        public TextView forWhoDetails;
        public TextView forWho;
        public TextView positive;
        public TextView negative;
        public Integer position;
    }

    private final ApiClient api;

	/**
	 * A new row has its views looked up once through AQuery and stored in a ViewHolder, which is
	 * set as the row's tag; a recycled row reads that holder back. In both cases a fresh AQuery
	 * wraps the row for the binding calls below.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final Question question = getItem(position);
        // reuse views
        AQuery aq;
        ViewHolder holder;
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.li_question_wall, parent, false);
            holder = new ViewHolder();
            aq = new AQuery(convertView);
            holder.gift = aq.id(R.id.gift).getView();
            holder.fromWho = aq.id(R.id.fromWho).getTextView();
            holder.section = aq.id(R.id.section).getTextView();
            holder.image = aq.id(R.id.image).getImageView();
            holder.forWhoDetails = aq.id(R.id.forWhoDetails).getTextView();
            holder.forWho = aq.id(R.id.forWho).getTextView();
            holder.positive = aq.id(R.id.positive).getTextView();
            holder.negative = aq.id(R.id.negative).getTextView();
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            holder.position = position;
            aq = new AQuery(convertView);
        }
        // The remove button and the gift area both carry the current position as their tag, and
        // clickListener resolves it with getItem. The tag must be set again on every bind, or a
        // recycled row would act on the item it showed before.
        aq.id(R.id.removeQuestion).tag(holder.position).clicked(clickListener);
        aq.id(holder.gift).tag(holder.position).clicked(clickListener);

        // The sender line comes from the app config, not from the question, so every row shows the
        // same sex and age description.
        Config config = Config.getConfig(context);
        aq.id(holder.fromWho).text(UiUtils.getDescriptionFromWho(context, config.getIdSex(), config.getIdAge()));
        // Section text is only written when the section exists and has a non-empty name; else it
        // is cleared, as a recycled row may show another question's.
        if (question.getSection() != null && !TextUtils.isEmpty(question.getSection().getName()))
            aq.id(holder.section).text(question.getSection().getName());
        else
            aq.id(holder.section).text("");
        // The placeholder drawable shows until the question's image is loaded into this row's
        // ImageView.
        ImageLoader.getInstance(context).DisplayImage(question.getImage(), R.drawable.pre_dowload_pic, holder.image);
		// Details are joined with ", ". For example, prozv "A", prof empty and povod "C" give "A,
		// C". If prozv is empty and prof is "B", the result is "B".
		StringBuilder dtl = new StringBuilder();
		if (!TextUtils.isEmpty(question.getProzv())) {
			dtl.append(question.getProzv());
		}
		if (!TextUtils.isEmpty(question.getProf())) {
			dtl.append(dtl.length() > 0 ? ", " : "").append(question.getProf());
		}
		if (!TextUtils.isEmpty(question.getPovod())) {
			dtl.append(dtl.length() > 0 ? ", " : "").append(question.getPovod());
		}
		aq.id(holder.forWhoDetails).text(dtl.toString());
        aq.id(holder.forWho).text(UiUtils.getDescriptionForWho(question.getSex(), question.getAge()));
        // Both counts must be non-null because toString is called on them. For example, 3 and 1
        // are shown as "+ 3" and "- 1".
        aq.id(holder.positive).text("+ " + question.getPositive().toString());
        // Like the remove button, the dialog trigger is found by id on each bind and gets the same
        // position tag.
        aq.id(R.id.dialog).tag(holder.position).clicked(clickListener);
        aq.id(holder.negative).text("- " + question.getNegative().toString());

		return convertView;
	}

	/**
	 * Shared by every row. The view's id picks the action, and the view's tag, an Integer position
	 * set in getView, picks the question.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            final Question question = getItem(position);
            switch (v.getId()) {
            case R.id.removeQuestion: {
                // The progress dialog is indeterminate and not cancelable, so it stays up until a
                // callback dismisses it; both the reply path and the error path do.
                final ProgressDialog pd = ProgressDialog.show(context, "", "Удаление вопроса", true, false);
                // delete
                api.delQuestion(question.getId(), new ApiClient.ApiCallback<DelQuestionResponse>() {
                    @Override
                    public void response(DelQuestionResponse response) {
                        // Only an ok status removes the item through the host activity. Any other
                        // status shows the server's message and leaves the list unchanged.
                        if ("ok".equals(response.getStatus())) {
                            ((GiftListActivity)context).removeItemFromQuestionAdapter(question);
                        } else
                            Toast.makeText(context, "response: " + response.getMessage(), Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }

                    @Override
                    public void error() {
                        pd.dismiss();
                    }
                });
                break;
            }
                case R.id.gift: {
                    // open gift info
                    Intent intent = new Intent(context, WindowsGift.class);
                    intent.putExtra("nid", question.getNid());
                    // A question with no section opens the gift with no category, as getView shows it.
                    intent.putExtra("category", question.getSection() != null ? question.getSection().getName() : null);
                    context.startActivity(intent);
                    break;
                }
            case R.id.dialog: {
                // Offers two actions for the question: button1 removes it and button2 adds its
                // gift to a collection.
                final CustomDialog customDialog = new CustomDialog(context, R.string.tittle_add_question_remove_from_collection, R.string.remove_question, R.string.add_to_collection);
                customDialog.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
                    @Override
                    public void button1() {
                        final ProgressDialog pd = ProgressDialog.show(context, "", "Удаление вопроса", true, false);
                        // Builds its own ApiClient instead of using the adapter's field. The
                        // request and its ok and non-ok handling match the direct remove action.
                        ApiClient api = new ApiClient(context);
                        api.delQuestion(question.getId(), new ApiClient.ApiCallback<DelQuestionResponse>() {
                            @Override
                            public void response(DelQuestionResponse response) {
                                if ("ok".equals(response.getStatus())) {
                                    ((GiftListActivity)context).removeItemFromQuestionAdapter(question);
                                } else
                                    Toast.makeText(context, "response: " + response.getMessage(), Toast.LENGTH_LONG).show();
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
                        final ProgressDialog pd = ProgressDialog.show(context, "", "Добавление в коллекцию", true, false);
                        // The contact id, sex and age sent with the gift are read from a
                        // SearchOptionsActivity instance created here.
                        SearchOptionsActivity SOactivity = new SearchOptionsActivity();
                        ApiClient api = new ApiClient(context);
                        api.addToCollection(question.getNid(), SOactivity.getIdContacts(), SOactivity.getIdSex(), SOactivity.getIdAge(), new ApiClient.ApiCallback<AddInCollectionResponse>() {
                            @Override
                            public void response(AddInCollectionResponse response) {
                                // Dismissed before any result handling, so the dialog closes even
                                // if the counter updates or the activity call below throw.
                                pd.dismiss();
                                // The three counters are incremented on an ok response. Any
                                // exception they throw is swallowed so the status handling below
                                // still runs.
                                if ("ok".equals(response.getStatus())) try {
                                    SelectPeopleActivity.setFullCollection(SelectPeopleActivity.getFullCollection() + 1);
                                    ContactsFragment.addCollectionCount();
                                    SearchOptionsActivity.setCountIntCollection(SearchOptionsActivity.getCountIntCollection() + 1);
                                } catch (Exception e) {}
                                // On ok, the gift returned by the server, not the question, goes
                                // to the host activity's collection list. Otherwise the status
                                // itself is shown.
                                if ("ok".equals(response.getStatus())) {
                                    ((GiftListActivity)context).addItemToCollectionAdapter(response.getGift());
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
            }

            }
        }
    };
}
