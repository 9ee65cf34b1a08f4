/*
 * Empty reply type; every field it reads comes from BaseResponse.
 */
package tut.nahodimpodarki.ru.api.contacts;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class DelContactResponse extends BaseResponse {
}
