/*
 * Builds the "getdate_contact" request from a list of date ids; the list is kept by reference, not
 * copied.
 */
package tut.nahodimpodarki.ru.api.contacts;

import java.util.List;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class GetContactDateRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "getdate_contact";

    private List<Integer> date_ids;

    public GetContactDateRequest(List<Integer> date_ids) {
        super(API_METHOD_NAME);
        this.date_ids = date_ids;
    }
}
