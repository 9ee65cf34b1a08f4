/*
 * Reply to adding dates: a count plus a list of ids, which has the same element type that
 * GetContactDateRequest takes.
 */
package tut.nahodimpodarki.ru.api.contacts;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class AddContactDateResponse extends BaseResponse {

    private Integer count_add_date;
    private List<Integer> date_ids;

    public Integer getCount_add_date() {
        return count_add_date;
    }

    public List<Integer> getDate_ids() {
        return date_ids;
    }
}
