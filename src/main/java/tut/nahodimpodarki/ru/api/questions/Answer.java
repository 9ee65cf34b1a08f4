/*
 * Gson model of one entry in a getquestions reply: ids, title, image, section, from and to
 * details, and the "+" and "-" counts. It is read-only, with a getter for every field and no
 * constructor of its own.
 */
package tut.nahodimpodarki.ru.api.questions;

import com.google.gson.annotations.SerializedName;

import tut.nahodimpodarki.ru.api.Section;

public class Answer {

    private Integer id;
    private Integer nid;
    private String title;
    private String image;
    private Section section;
    /**
     * Kept as the raw Integer from the JSON, so it is null when the key is absent and callers that
     * unbox it must check first.
     */
    private Integer in_collection;
    private String from;
    private String to;
    private String to_prozv;
    private String to_prof;
    private String to_povod;
    private Integer from_contact;
    @SerializedName("+")
    private Integer positive;
    @SerializedName("-")
    private Integer negative;

    public Integer getId() {
        return id;
    }

    public Integer getNid() {
        return nid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public Section getSection() {
        return section;
    }

    public Integer getIn_collection() {
        return in_collection;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getTo_prozv() {
        return to_prozv;
    }

    public String getTo_prof() {
        return to_prof;
    }

    public String getTo_povod() {
        return to_povod;
    }

    public Integer getFrom_contact() {
        return from_contact;
    }

    public Integer getPositive() {
        return positive;
    }

    public Integer getNegative() {
        return negative;
    }
}
