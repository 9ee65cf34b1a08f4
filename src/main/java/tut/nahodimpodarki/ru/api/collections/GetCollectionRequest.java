/*
 * Builds the request body for the "getcollection" call, which selects either by contact_id or by a
 * sex and age pair. The field names serve directly as JSON keys.
 */
package tut.nahodimpodarki.ru.api.collections;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class GetCollectionRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "getcollection";

    private Integer contact_id;
    private Integer sex;
    private Integer age;

    /**
     * Leaves all three filters null.
     */
    public GetCollectionRequest() {
        super(API_METHOD_NAME);
    }

    public GetCollectionRequest(Integer contact_id) {
        this();
        this.contact_id = contact_id;
    }

    public GetCollectionRequest(Integer sex, Integer age) {
        this();
        this.sex = sex;
        this.age = age;
    }
}
