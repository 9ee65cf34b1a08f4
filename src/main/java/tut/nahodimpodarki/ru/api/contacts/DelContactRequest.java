/*
 * Builds the "delcontact" request, which carries the id given to its constructor under the key
 * "id".
 */
package tut.nahodimpodarki.ru.api.contacts;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class DelContactRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "delcontact";

    private Integer id;

    public DelContactRequest(Integer id) {
        super(API_METHOD_NAME);
        this.id = id;
    }
}
