/*
 * Reply carrying the requested dates, read into AddContactDateRequest.Date objects, which expose
 * no getters.
 */
package tut.nahodimpodarki.ru.api.contacts;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class GetContactDateResponse extends BaseResponse {

    private List<AddContactDateRequest.Date> dates;

    public List<AddContactDateRequest.Date> getDates() {
        return dates;
    }
}
