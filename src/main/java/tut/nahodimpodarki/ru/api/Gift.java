/*
 * Gift item as the server sends it, mapped field by field by Gson, plus a constructor for building
 * one locally. The price is stored as a Float but read and written as a whole number. The + and -
 * keys of the JSON become positive and negative, and their -1 defaults let getIn_questions tell
 * whether either was set.
 */
package tut.nahodimpodarki.ru.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gift {
    private Integer nid;
    private String name;
    private Float  price;
    private String currency;
    private Section section;
    private String image;
    private List<Integer> contacts;
    private List<Integer> provider_type;
    private Float distance;
    private Integer in_collection = 0;
    private String promotions;
    private List<Integer> question;
    /**
     * The JSON key + maps to positive; -1 means the reply had no such value, and getIn_questions
     * depends on that.
     */
    @SerializedName("+")
    private Integer positive = -1;
    @SerializedName("-")
    private Integer negative = -1;

    public String getDescr() {
        return descr;
    }

    private String descr;

    /**
     * Gson builds replies through this one, so a reply without "+", "-" or in_collection keeps the
     * defaults above.
     */
    public Gift() {}

    /**
     * The price arrives as an Integer and is widened to Float, so a null price throws on unboxing;
     * promotions, question, descr and the two marks keep their defaults.
     */
    public Gift(Integer nid, String name, Integer price, String currency, Section section, String image, List<Integer> contacts,Float distance,List<Integer> provider_type) {
        this.nid = nid;
        this.name = name;
        this.price = (float)price;
        this.currency = currency;
        this.section = section;
        this.image = image;
        this.contacts = contacts;
        this.distance = distance;
        this.provider_type = provider_type;
    }

    public Integer getNid() {
        return nid;
    }

    public String getName() {
        return name;
    }

    /**
     * Truncates toward zero, for example 99.9 becomes 99; throws if price was never set.
     */
    public Integer getPrice() {
        return price.intValue();
    }

    public String getCurrency() {
        return currency;
    }

    public Section getSection() {
        return section;
    }

    public String getImage() {
        return image;
    }

    public List<Integer> getContacts() {
        return contacts;
    }

    public Float getDistance() {
        return distance;
    }

    public List<Integer> getProvider_type() {
        return provider_type;
    }

    public String getPromotions() {
        return promotions;
    }

    public Integer getIn_collection() {
        return in_collection;
    }

    public void setIn_collection(Integer in_collection) {
        this.in_collection = in_collection;
    }



    /**
     * Returns 0 only while both marks are still -1; any other value in either gives 1, for example
     * positive 1 with negative -1.
     */
    public Integer getIn_questions() {
        if ((positive == -1) && (negative == -1)) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setPrice(Integer price) {
        this.price = (float)price;
    }

    public List<Integer> getQuestion() {
        return question;

    }


    public Integer getPositive() {
        return positive;
    }

    public void setPositive(Integer positive) {
        this.positive = positive;
    }

    public Integer getNegative() {
        return negative;
    }

    public void setNegative(Integer negative) {
        this.negative = negative;
    }
}
