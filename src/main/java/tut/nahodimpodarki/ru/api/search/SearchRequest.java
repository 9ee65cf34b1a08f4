/*
 * Request body for the "search" API method. It carries a contact, sex, age, a result limit, a
 * session id and a list of SearchOptions, all fixed in the constructor.
 */
package tut.nahodimpodarki.ru.api.search;

import java.util.List;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class SearchRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "search";

    private Integer contact_id;

    private Integer sex;

    private Integer age;

    private Integer limit;

    /**
     * Uses the same key as the sess_id in a SearchResponse result.
     */
    private Integer sess_id;

    private List<SearchOptions> param;

    public SearchRequest(Integer contact_id, Integer sex, Integer age, Integer limit, Integer sess_id, List<SearchOptions> param) {
        super(API_METHOD_NAME);
        this.contact_id = contact_id;
        this.sex = sex;
        this.age = age;
        this.limit = limit;
        this.sess_id = sess_id;
        this.param = param;
    }
}
