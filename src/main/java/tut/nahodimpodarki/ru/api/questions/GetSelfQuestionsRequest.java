/*
 * Request body for "getselfquestions", filtered either by a contact id or by a sex and age pair.
 */
package tut.nahodimpodarki.ru.api.questions;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class GetSelfQuestionsRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "getselfquestions";

    private Integer contact_id;
    private Integer sex;
    private Integer age;

    public GetSelfQuestionsRequest() {
        super(API_METHOD_NAME);
    }

    public GetSelfQuestionsRequest(Integer pContactId) {
        // Calls this() so the method name is set before the filter field; the sex and age fields
        // stay null.
        this();
        this.contact_id = pContactId;
    }

    public GetSelfQuestionsRequest(Integer pSex, Integer pAge) {
        this();
        this.sex = pSex;
        this.age = pAge;
    }
}
