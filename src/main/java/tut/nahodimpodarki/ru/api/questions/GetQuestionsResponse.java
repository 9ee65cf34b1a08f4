/*
 * Reply to getquestions: the list of Answer entries found under the JSON key "item".
 */
package tut.nahodimpodarki.ru.api.questions;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class GetQuestionsResponse extends BaseResponse {
    private List<Answer> item;

    public List<Answer> getItem() {
        return item;
    }
}
