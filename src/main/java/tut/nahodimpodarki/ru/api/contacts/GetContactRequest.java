/*
 * Builds the "getcontact" request for one contact id, with data set to the three keys main,
 * search_param and dates.
 */
package tut.nahodimpodarki.ru.api.contacts;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class GetContactRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "getcontact";

    public static final String MAIN = "main";
    public static final String SEARCH_PARAM = "search_param";
    public static final String DATES = "dates";

    private Integer id;
    private List<String> data;

    public GetContactRequest(Integer id) {
        super(API_METHOD_NAME);
        this.id = id;
        data = new ArrayList<>();
        // These literals match the constants above but do not use them, so editing a constant does
        // not change what is sent.
        data.add("main");
        data.add("search_param");
        data.add("dates");
    }
}
