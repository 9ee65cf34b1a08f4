/*
 * Builds the request body for the "delcollection" call; apart from what the base request adds, it
 * carries only a nid.
 */
package tut.nahodimpodarki.ru.api.collections;

import tut.nahodimpodarki.ru.api.RequestWithToken;

public class DelCollectionRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "delcollection";

    private Integer nid;

    public DelCollectionRequest(Integer nid) {
        super(API_METHOD_NAME);
        this.nid = nid;
    }
}
