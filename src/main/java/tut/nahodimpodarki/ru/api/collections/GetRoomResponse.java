/*
 * Reply to the "getroom" call: Gson reads the "coll" array into named groups, each with its own
 * Gift list.
 */
package tut.nahodimpodarki.ru.api.collections;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;
import tut.nahodimpodarki.ru.api.Gift;

public class GetRoomResponse extends BaseResponse {

    public class RoomCollectionItem {
        private String name;
        private List<Gift> items;

        public String getName() {
            return name;
        }

        public List<Gift> getItems() {
            return items;
        }
    }

    /**
     * Stays null if the reply has no "coll" key.
     */
    private List<RoomCollectionItem> coll;

    public List<RoomCollectionItem> getColl() {
        return coll;
    }
}
