/*
 * Model of one question, filled either by Gson from a getselfquestions reply through the empty
 * constructor or by the all-fields constructor that AddQuestionResponse.getQuestion calls. Once
 * built it is read-only: every field has a getter and none has a setter.
 */
package tut.nahodimpodarki.ru.api.questions;

import com.google.gson.annotations.SerializedName;

import tut.nahodimpodarki.ru.api.Section;

public class Question {

    private Integer id;
    private Integer nid;
    private String image;
    private String sex;
    private String age;
    private String prozv;
    private String prof;
    private String povod;
    private Section section;
    @SerializedName("+")
    private Integer positive;
    @SerializedName("-")
    private Integer negative;

    /**
     * Gives Gson a constructor to use when parsing; any field missing from the JSON stays null.
     */
    public Question() {}

    /**
     * Arguments are taken in field order and stored as given, with no checks, so null values are
     * kept.
     */
    public Question(Integer pId, Integer pNid, String pImage, String pSex, String pAge, String pProzv, String pProf, String pPovod, Section pSection, Integer pPositive, Integer pNegative) {
        id = pId;
        nid = pNid;
        image = pImage;
        sex = pSex;
        age = pAge;
        prozv = pProzv;
        prof = pProf;
        povod = pPovod;
        section = pSection;
        positive = pPositive;
        negative = pNegative;
    }

    public Integer getId() {
        return id;
    }

    public Integer getNid() {
        return nid;
    }

    public String getImage() {
        return image;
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
