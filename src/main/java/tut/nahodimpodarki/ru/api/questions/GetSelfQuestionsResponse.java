/*
 * Reply to getselfquestions. Gson fills questionsList from the JSON array under "item", reading
 * each element as a Question.
 */
package tut.nahodimpodarki.ru.api.questions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class GetSelfQuestionsResponse extends BaseResponse {

    @SerializedName("item")
    private List<Question> questionsList;

    public List<Question> getQuestionsList() {
        return questionsList;
    }
}
