/*
 * Builds the "updatecontact" request, whose data is either a Data wrapper holding one Search_Param
 * or a JsonObject supplied by the caller.
 */
package tut.nahodimpodarki.ru.api.contacts;

import com.google.gson.JsonObject;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class UpdateContactRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "updatecontact";

    public class Data {
        public Search_Param search_param;
    }


    private String contact_id;
    /**
     * Declared as Object so that both forms fit. Gson writes it by its runtime type, which gives
     * either {"search_param": ...} or the JsonObject as it is.
     */
    private Object data;
    private String image;


    public UpdateContactRequest(String contact_id, Search_Param search_param) {
        super(API_METHOD_NAME);
        this.contact_id = contact_id;
        data = new Data();
        ((Data) data).search_param = search_param;
    }

    public UpdateContactRequest(String contactId, JsonObject data) {
        super(API_METHOD_NAME);
        this.contact_id = contactId;
        this.data = data;
    }
}
