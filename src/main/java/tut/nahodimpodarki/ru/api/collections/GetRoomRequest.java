/*
 * Builds the request body for the "getroom" call. Unlike the collection request, a single
 * constructor sets contact_id, sex and age together, and any of them may be null.
 */
package tut.nahodimpodarki.ru.api.collections;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class GetRoomRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "getroom";

    private Integer contact_id;
    private Integer sex;
    private Integer age;

    public GetRoomRequest(Integer contact_id, Integer sex, Integer age) {
        super(API_METHOD_NAME);
        this.contact_id = contact_id;
        this.sex = sex;
        this.age = age;
    }
}
