/*
 * Request body for the "addquestion" API method, built in one of two shapes: nid with a contact
 * id, or nid with sex and age ids.
 */
package tut.nahodimpodarki.ru.api.questions;

import com.google.gson.annotations.SerializedName;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class AddQuestionRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "addquestion";

    private Integer nid = null;
    private Integer contact_id = null;
    @SerializedName("sex")
    private Integer sexId = null;
    @SerializedName("age")
    private Integer ageId = null;

    public AddQuestionRequest() {
        super(API_METHOD_NAME);
    }

    public AddQuestionRequest(Integer pNid, Integer pContactId) {
        // Delegating to the no-argument constructor sets the method name first; fields this
        // constructor skips stay null.
        this();
        this.nid = pNid;
        this.contact_id = pContactId;
    }

    public AddQuestionRequest(Integer pNid, Integer pSexId, Integer pAgeId) {
        this();
        this.nid = pNid;
        this.sexId = pSexId;
        this.ageId = pAgeId;
    }
}
