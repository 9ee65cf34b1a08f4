/*
 * Owns the answers list that the adapter shows: it builds the adapter on that list, registers
 * itself as both adapter callbacks, and starts the first load. Server replies and answered
 * questions change that same list object in place and then notify the adapter. Replacing the list
 * with a new object would leave the adapter showing the old one.
 */
package tut.nahodimpodarki.ru.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.adapters.AnswersAdapter;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.questions.Answer;
import tut.nahodimpodarki.ru.api.questions.GetQuestionsRequest;
import tut.nahodimpodarki.ru.api.questions.GetQuestionsResponse;

/**
 * Tab "Советы": the questions other users asked about gifts. The user answers one with its yes/no
 * buttons, and an answered question leaves the list.
 */
public class AnswersFragment extends Fragment implements AnswersAdapter.FinishAnswerListener, AnswersAdapter.BottomListEvent {

    /**
     * This single instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private List<Answer> answers = new ArrayList<Answer>();
    private AnswersAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fr_answers, null);
        ListView list = (ListView) view.findViewById(R.id.answers);
        adapter = new AnswersAdapter(answers, getActivity());
        adapter.setFinishAnswerListener(this);
        adapter.setBottomListEvent(this);
        list.setAdapter(adapter);
        // Runs on every view creation, so coming back to the tab reloads the questions.
        getNewItems();
        return view;
    }

    /**
     * Loads the questions again; the reply replaces the list.
     */
    @Override
    public void getNewItems() {
        // A new client is made for each load, using the application context.
        ApiClient api = new ApiClient(getActivity().getApplicationContext());
        api.getQuestions(GetQuestionsRequest.FILTER_NULL, new ApiClient.ApiCallback<GetQuestionsResponse>() {
            @Override
            public void response(GetQuestionsResponse response) {
                // A reply without items leaves the current rows, and error() does nothing, so a
                // failed load keeps what is shown.
                if (response.getItem() != null) {
                    answers.clear();
                    answers.addAll(response.getItem());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error() {
            }
        });
    }

    @Override
    public void thanksForYourAnswer(Integer serverQuestionId) {
        // Removing through the iterator avoids ConcurrentModificationException and drops every
        // entry with that id, duplicates included.
        for (Iterator<Answer> it = answers.iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(serverQuestionId)) {
                it.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
