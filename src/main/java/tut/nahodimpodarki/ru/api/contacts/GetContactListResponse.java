/*
 * Reply to the contact list call, read by Gson into public nested fields. The contactlist field
 * holds a count and an item list of Contact.
 */
package tut.nahodimpodarki.ru.api.contacts;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class GetContactListResponse extends BaseResponse {

    /**
     * search_param here is the package-level Search_Param. GetContactResponse uses its own nested
     * class; both read the key "activ".
     */
    public class Contact {
        /**
         * These fields are public and have no getters, so callers read them directly; any key
         * missing from the reply leaves its field null.
         */
        public Integer id;
        public Integer self;
        public String family;
        public String name;
        public String real_name;
        public String description;
        public String tel;
        public String email;
        public String ICQ;
        public String facebook;
        public String vkontakte;
        public String twitter;


        public Integer count_in_collection;
        public Search_Param search_param;
    }

    public class Contactlist {
        public Integer count;
        public List<Contact> item;
    }

    public Contactlist contactlist;
}
