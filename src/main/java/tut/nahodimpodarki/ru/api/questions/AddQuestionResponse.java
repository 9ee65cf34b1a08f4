/*
 * Holds the server's reply to an addquestion call, as parsed by Gson, and offers it either through
 * raw getters or folded into a Question object. getQuestion builds a new Question on every call
 * from the current field values, and its id comes from question_id rather than nid. name, price
 * and currency are not passed into that Question, so callers needing them must read the getters
 * here.
 */
package tut.nahodimpodarki.ru.api.questions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tut.nahodimpodarki.ru.api.BaseResponse;
import tut.nahodimpodarki.ru.api.Section;

public class AddQuestionResponse extends BaseResponse {

    private List<Integer> question;
    private Integer nid;
    private String image;
    private String name;
    private Float price;
    private String currency;
    private String sex;
    private String age;
    private String prozv;
    private String prof;
    private String povod;
    private Section section;
    /**
     * The JSON keys "+" and "-" are not legal Java names, so they are mapped onto the positive and
     * negative fields.
     */
    @SerializedName("+")
    private Integer positive;
    @SerializedName("-")
    private Integer negative;
    private Integer question_id;

    public AddQuestionResponse() {}

    public Question getQuestion() {
        return new Question(question_id, nid, image, sex, age, prozv, prof, povod, section, positive, negative);
    }

    public Integer getQuestion_id() {
        return question_id;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getProzv() {
        return prozv;
    }

    public String getProf() {
        return prof;
    }

    public String getPovod() {
        return povod;
    }

    public Integer getNid() {
        return nid;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public Float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public Section getSection() {
        return section;
    }

    public Integer getPositive() {
        return positive;
    }

    public Integer getNegative() {
        return negative;
    }
}
