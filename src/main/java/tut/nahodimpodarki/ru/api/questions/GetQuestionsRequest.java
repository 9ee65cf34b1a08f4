/*
 * Request body for the "getquestions" API method, which sends a single filter string.
 */
package tut.nahodimpodarki.ru.api.questions;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class GetQuestionsRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "getquestions";

    /**
     * Callers pass one of these three constants as the filter; FILTER_NULL sends an empty string.
     */
    public static final String FILTER_NULL = "";
    public static final String FILTER_SELF = "self";
    public static final String FILTER_FROM_CONTACTS = "from_contacts";

    private String filter;

    public GetQuestionsRequest(String filter) {
        super(API_METHOD_NAME);

        this.filter = filter;
    }
}
