/*
 * Holds the reply to the add-in-collection call as Gson reads it, and can turn its fields into a
 * Gift.
 */
package tut.nahodimpodarki.ru.api.collections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;
import tut.nahodimpodarki.ru.api.Gift;
import tut.nahodimpodarki.ru.api.Section;

public class AddInCollectionResponse extends BaseResponse {

    private Integer nid;
    private String name;
    private Integer price;
    private String currency;
    private Section section;
    private String image;
    private List<Integer> question;
    /**
     * The JSON keys "+" and "-" are not legal Java names, so SerializedName maps them onto
     * positive and negative.
     */
    @SerializedName("+")
    private Integer positive;
    @SerializedName("-")
    private Integer negative;

    private Float distance;
    private List<Integer> provider_type;

    public Integer getNid() {
        return nid;
    }

    public String getName() {
        return name;
    }

    public Integer getPrice() {
        return price;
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

    public List<Integer> getQuestion() {
        return question;
    }

    public Integer getPositive() {
        return positive;
    }

    public Integer getNegative() {
        return negative;
    }

    public Float getDistance() {
        return distance;
    }

    public List<Integer> getProvider_type() {
        return provider_type;
    }

    /**
     * Builds a new Gift on every call from the current fields and passes null in the seventh
     * position. The question, positive and negative values are not carried into the Gift.
     */
    public Gift getGift() {
        return new Gift(nid, name, price, currency, section, image, null, distance, provider_type);
    }
}
