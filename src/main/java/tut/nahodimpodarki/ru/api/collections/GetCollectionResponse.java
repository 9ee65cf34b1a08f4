/*
 * Reply holding a list of Gift objects, which Gson fills from the "items" key.
 */
package tut.nahodimpodarki.ru.api.collections;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;
import tut.nahodimpodarki.ru.api.Gift;

public class GetCollectionResponse extends BaseResponse {

    private List<Gift> items;

    public List<Gift> getItems() {
        return items;
    }
}
