/*
 * Reply to an addanswer call; it adds no fields to BaseResponse.
 */
package tut.nahodimpodarki.ru.api.questions;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class AddAnswerResponse extends BaseResponse {
}
