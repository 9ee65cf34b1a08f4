/*
 * Request body for the "addanswer" API method. It carries a question id, an answer value and a geo
 * value, all set once in the constructor.
 */
package tut.nahodimpodarki.ru.api.questions;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class AddAnswerRequest extends RequestWithToken {
    private static final String API_METHOD_NAME = "addanswer";

    private Integer question_id;
    private Integer answer;
    private Integer geo;

    public AddAnswerRequest(Integer question_id, Integer answer, Integer geo) {
        super(API_METHOD_NAME);

        this.question_id = question_id;
        this.answer = answer;
        this.geo = geo;
    }
}
