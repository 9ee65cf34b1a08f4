/*
 * Asks the getdata method for two values by name: the collection count and the days to the next
 * event.
 */
package tut.nahodimpodarki.ru.api;

import java.util.ArrayList;
import java.util.List;

public class GetDataRequest extends RequestWithToken {
    private static final String API_METHOD_NAME = "getdata";
    private List<String> data = new ArrayList<String>();
    public GetDataRequest() {
        super(API_METHOD_NAME);
        data.add("count_in_collection");
        data.add("days_of_next_event");
    }
}
