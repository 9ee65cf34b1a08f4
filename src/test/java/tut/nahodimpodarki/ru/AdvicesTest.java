/*
 * Checks the advice tab end to end. A newly registered second user asks about a gift; the
 * signed-in user then finds that question in the tab's list, votes on it and sees it leave, while
 * the asker's own question list shows the count. askAsAnotherUser must run after signIn, which
 * saves the app id it reads. It also fills askerToken, which votes then uses.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AbstractAjaxCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import tut.nahodimpodarki.ru.http.RequestContainer;

public class AdvicesTest extends AppTestBase {

    /**
     * Null until askAsAnotherUser registers the asker; votes needs it set.
     */
    private String askerToken;

    /** A second user (male 18-25) asks about gift 101 for himself through the app's request; returns the question id. */
    private int askAsAnotherUser() throws JSONException {
        int appid = Config.getConfig(RuntimeEnvironment.getApplication()).getAppId();
        // The nanoTime part makes each address new, so each run registers a new user on the same
        // server.
        askerToken = send(RequestContainer.getRegUserRequest("asker" + System.nanoTime() + "@example.com", 0, 2285, appid)).getString("token");
        // With an empty upload the reply still carries the asker's contact list. Its first item is
        // taken as his own contact, the one the question is about.
        int self = send(RequestContainer.setContactData(new ArrayList<>(), askerToken)).getJSONObject("contactlist")
                .getJSONArray("item").getJSONObject(0).getInt("id");
        return send(RequestContainer.getAskQuestionRequest(self, 101, askerToken)).getInt("question_id");
    }

    /** The asker's votes on his question: {"+", "-"}. */
    private int[] votes(int questionId) throws JSONException {
        JSONArray items = send(RequestContainer.getSelfQuestionRequest(askerToken)).getJSONArray("item");
        for (int i = 0; i < items.length(); i++) {
            JSONObject q = items.getJSONObject(i);
            if (q.getInt("id") == questionId) return new int[] {q.getInt("+"), q.getInt("-")};
        }
        throw new AssertionError("question " + questionId + " is gone");
    }

    /**
     * Builds each row anew and picks the one whose vote button carries the question id as its tag.
     * It returns null when none does, which the waits use to see the question arrive and leave.
     */
    private static View row(ListView list, int questionId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Comparing from the Integer side keeps a null tag from throwing, and it matches only
            // a tag that is an Integer.
            if (Integer.valueOf(questionId).equals(row.findViewById(R.id.positiveConsult).getTag())) return row;
        }
        return null;
    }

    @Test
    public void advicesShowOtherUsersQuestionsAndAVoteTakesOneAway() throws Exception {
        Intent menu = signIn();
        int question = askAsAnotherUser();
        ListView list = answers(menu);
        waitFor("the question", () -> row(list, question) != null);

        View row = row(list, question);
        assertEquals("от парня 18-25", text(row, R.id.fromWho));
        assertEquals("Парню 18-25", text(row, R.id.forWho));
        assertTrue(text(row, R.id.section).length() > 0);
        assertEquals("0", text(row, R.id.positiveConsult));
        row.findViewById(R.id.positiveConsult).performClick();
        waitFor("the question to leave", () -> row(list, question) == null);
        // Index 0 is the plus count, so this is the voter's single plus vote.
        assertEquals(1, votes(question)[0]);

        // Opened again, the fresh reply no longer holds the answered question.
        ListView again = answers(menu);
        waitFor("the reply", () -> again.getAdapter() != null && AbstractAjaxCallback.getActiveCount() == 0);
        // One more idle runs any work posted after the last request ended, so the check below
        // looks at the list that the fresh reply built.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(again, question));
    }

    /** The advice tab's list of questions, opened from the main menu. */
    private static ListView answers(Intent menu) {
        SelectPeopleActivity tabs = openPeople(menu, R.id.advices);
        waitFor("the tabs", () -> tabs.findViewById(R.id.answers) != null);
        return (ListView) tabs.findViewById(R.id.answers);
    }

    /** A second vote of the same user on the same question is not counted. */
    @Test
    public void aSecondVoteIsNotCounted() throws Exception {
        signIn();
        int question = askAsAnotherUser();
        String token = Config.getConfig(RuntimeEnvironment.getApplication()).getToken();
        // The first answer, sent with 0, is counted as a minus, as the counts at the end show. The
        // repeat, sent with 1, is refused and adds nothing.
        assertEquals("ok", send(RequestContainer.getAnswerQuestionRequest(question, 0, 1811, token)).getString("status"));
        assertEquals("already_answered", send(RequestContainer.getAnswerQuestionRequest(question, 1, 1811, token)).getString("status"));
        int[] votes = votes(question);
        assertEquals(0, votes[0]);
        assertEquals(1, votes[1]);
    }
}
