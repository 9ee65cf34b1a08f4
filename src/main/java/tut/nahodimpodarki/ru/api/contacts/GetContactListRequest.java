/*
 * Builds the "getcontactlist" request. The constructor fills data with five fixed keys in a set
 * order, and nothing else in this class changes them.
 */
package tut.nahodimpodarki.ru.api.contacts;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class GetContactListRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "getcontactlist";

    private List<String> data = new ArrayList<>();

    public GetContactListRequest() {
        super(API_METHOD_NAME);
        data.add("day_of_next_event");
        data.add("count_in_collection");
        data.add("search_param");
        data.add("main");

        data.add("name");
    }
}
