/*
 * Reply to a delquestion call; it adds no fields beyond BaseResponse.
 */
package tut.nahodimpodarki.ru.api.questions;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class DelQuestionResponse extends BaseResponse {
    public DelQuestionResponse() {}
}
