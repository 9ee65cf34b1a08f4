/*
 * Builds the "adddate_contact" request, which wraps exactly one date entry, built from the
 * constructor arguments, in a list bound to a single contact.
 */
package tut.nahodimpodarki.ru.api.contacts;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.api.RequestWithToken;

/**
 * The fields are only read by serialization, so the field-can-be-local inspection is silenced.
 */
@SuppressWarnings("FieldCanBeLocal")
public class AddContactDateRequest extends RequestWithToken {

    private static final String API_METHOD_NAME = "adddate_contact";

    /**
     * GetContactDateResponse reuses this class to read dates back, and there contact_id and id can
     * be filled; the constructor here never sets them.
     */
    public class Date {
        private Integer contact_id;
        private Integer id;

        private String date;
        private Integer term;
        private String description;

        public Date(String date, Integer term, String description) {
            this.date = date;
            this.term = term;
            this.description = description;
        }
    }

    private Integer contact_id;
    private List<Date> dates = new ArrayList<>();

    public AddContactDateRequest(Integer id, String date, Integer term, String description) {
        super(API_METHOD_NAME);
        contact_id = id;
        dates.add(new Date(date, term, description));
    }
}
