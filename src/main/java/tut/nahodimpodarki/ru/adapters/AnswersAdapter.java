/*
 * Fills a list with answers, inflating each row from li_question_wall and binding it through
 * AQuery with the sender, section, image, a comma-joined line of recipient details, and two
 * consult buttons. Both buttons carry the answer id as their tag and share one click listener. A
 * tap reports a metrica event, maps the button to answer type 1 (positive) or 0 (negative), reads
 * the current geo id from PeopleFragment and posts all three through ApiClient.addAnswer. When the
 * server responds, the registered FinishAnswerListener, if any, gets the question id back.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.yandex.metrica.Counter;

import java.util.List;

import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.questions.AddAnswerResponse;
import tut.nahodimpodarki.ru.api.questions.Answer;
import tut.nahodimpodarki.ru.fragments.PeopleFragment;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.utils.MetricaEvents;

public class AnswersAdapter extends BaseAdapter {

    private int lastPosition = -1;
    /**
     * Held by reference and not copied, so getCount and getView see whatever the caller's list
     * holds at the time they run.
     */
    private List<Answer> answers;
    private Activity context;
    /**
     * Stays null until setFinishAnswerListener is called, and the response callback then does
     * nothing.
     */
    private FinishAnswerListener finishAnswerListener;
    private BottomListEvent bottomListEvent;

    public AnswersAdapter(List<Answer> answers, Activity context){
        this.answers = answers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Answer answer = answers.get(position);
        // convertView is not reused, so each row starts from a fresh layout and no state from an
        // earlier answer carries over.
        View item = context.getLayoutInflater().inflate(R.layout.li_question_wall, parent, false);
        final AQuery aq = new AQuery(item);

        aq.id(R.id.fromWho).text(answer.getFrom());
        aq.id(R.id.section).text(answer.getSection().getName());
        ImageLoader.getInstance(context).DisplayImage(answer.getImage(), R.drawable.pre_dowload_pic, aq.id(R.id.image).getImageView());
        StringBuilder detailsTo = new StringBuilder();
        // Empty parts are skipped, and the ", " separator goes between the parts shown; for
        // example, prozv "a" and povod "b" give "a, b", and prof "c" alone gives "c".
        if(!TextUtils.isEmpty(answer.getTo_prozv()))
            detailsTo.append(answer.getTo_prozv());
        if(!TextUtils.isEmpty(answer.getTo_prof()))
            detailsTo.append(detailsTo.length() > 0 ? ", " : "").append(answer.getTo_prof());
        if(!TextUtils.isEmpty(answer.getTo_povod()))
            detailsTo.append(detailsTo.length() > 0 ? ", " : "").append(answer.getTo_povod());

        aq.id(R.id.forWhoDetails).text(detailsTo.toString());
        aq.id(R.id.forWho).text(answer.getTo());
        aq.id(R.id.dialog);
        // Only the consult variants stay visible; their tag is the answer id, which onClick later
        // sends as the question id.
        aq.id(R.id.positive).gone();
        aq.id(R.id.positiveConsult).clicked(consultListener).visible()
            .text(answer.getPositive().toString()).getView().setTag(answer.getId());
        aq.id(R.id.negative).gone();
        aq.id(R.id.negativeConsult).clicked(consultListener).visible()
            .text(answer.getNegative().toString()).getView().setTag(answer.getId());

        return item;
    }

    View.OnClickListener consultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both consult buttons set this tag to answer.getId() in getView.
            Integer questionId = (Integer) v.getTag();
            // Any other view id leaves this at 0, the same value the negative button sends.
            Integer answerType = 0;
            switch (v.getId()){
                case R.id.positiveConsult:
                    Counter.sharedInstance().reportEvent(MetricaEvents.AdvicesYesEvent.name());
                    answerType = 1;

                    break;
                case R.id.negativeConsult:
                    Counter.sharedInstance().reportEvent(MetricaEvents.AdvicesNoEvent.name());
                    answerType = 0;
                    break;
            }

            // The geo id is read at click time, not when the row was bound, so a change made after
            // binding is still sent.
            Integer geoId = PeopleFragment.getGeo();
            addAnswer(questionId, answerType, geoId);
        }
    };

    /**
     * questionId is final so the anonymous callback can hand it to the listener once the server
     * answers.
     */
    private void addAnswer(final Integer questionId, Integer answerType, Integer geoId) {
        ApiClient apiClient = new ApiClient(context.getApplication());
        apiClient.addAnswer(questionId, answerType, geoId, new ApiClient.ApiCallback<AddAnswerResponse>() {
            @Override
            public void response(AddAnswerResponse response) {
                // Only a successful response reaches the listener, so it hears nothing about posts
                // that fail.
                if(finishAnswerListener != null)
                    finishAnswerListener.thanksForYourAnswer(questionId);
            }

            @Override
            public void error() {

            }
        });
    }

    public void setFinishAnswerListener(FinishAnswerListener finishAnswerListener) {
        this.finishAnswerListener = finishAnswerListener;
    }

    public void setBottomListEvent(BottomListEvent event) {
        this.bottomListEvent = event;
    }


    public interface FinishAnswerListener {
        public void thanksForYourAnswer(Integer serverQuestionId);
    }

    public interface BottomListEvent {
        public void getNewItems();
    }
}
