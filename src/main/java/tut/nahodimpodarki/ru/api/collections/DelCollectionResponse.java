/*
 * Empty reply type; every field it reads comes from BaseResponse.
 */
package tut.nahodimpodarki.ru.api.collections;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class DelCollectionResponse extends BaseResponse {
}
