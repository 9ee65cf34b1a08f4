/*
 * Reply to the "search" method. Gson places the object under "results" into SearchResult, which
 * holds an item count, an end value, a session id and the Gift list.
 */
package tut.nahodimpodarki.ru.api.search;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;
import tut.nahodimpodarki.ru.api.Gift;

public class SearchResponse extends BaseResponse {

    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing
     * SearchResponse.
     */
    public class SearchResult {

        private Integer count_item;
        private Integer end;
        private Integer sess_id;
        private List<Gift> items;

        public SearchResult() {}

        public Integer getCount_item() {
            return count_item;
        }

        public Integer getEnd() {
            return end;
        }

        public Integer getSess_id() {
            return sess_id;
        }

        public List<Gift> getItems() {
            return items;
        }
    }

    private SearchResult results;

    public SearchResponse() {}

    public SearchResult getResults() {
        return results;
    }
}
