/*
 * Request body for the "delquestion" API method; it carries only the id of the question to remove.
 */
package tut.nahodimpodarki.ru.api.questions;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class DelQuestionRequest extends RequestWithToken {
    private static final String API_METHOD_NAME = "delquestion";

    private Integer id;

    public DelQuestionRequest(Integer id) {
        super(API_METHOD_NAME);
        this.id = id;
    }
}
