/*
 * Builds the request body for the "add_in_collection" call. It names an item by nid, and the
 * target either by a contact or by a sex and age pair.
 */
package tut.nahodimpodarki.ru.api.collections;

import com.google.gson.annotations.SerializedName;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class AddInCollectionRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "add_in_collection";

    /**
     * Fields that the chosen constructor does not set stay null, so with Gson's default settings
     * they are left out of the JSON.
     */
    private Integer nid = null;
    private Integer contact_id = null;
    @SerializedName("sex") private Integer sexId = null;
    @SerializedName("age") private Integer ageId = null;

    public AddInCollectionRequest() {
        super(API_METHOD_NAME);
    }

    public AddInCollectionRequest(Integer nid, Integer contact_id) {
        this();
        this.nid = nid;
        this.contact_id = contact_id;
    }

    public AddInCollectionRequest(Integer nid, Integer sexId, Integer ageId) {
        this();
        this.nid = nid;
        this.sexId = sexId;
        this.ageId = ageId;
    }
}
