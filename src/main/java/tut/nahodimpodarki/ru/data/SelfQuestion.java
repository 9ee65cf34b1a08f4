/*
 * Holds one question record: two int ids, an image string, five descriptive strings (sex, age,
 * prozv, prof and povod) and two int counts, pozitiv and negativ. Every field has a getter and a
 * setter, and none is validated.
 */
package tut.nahodimpodarki.ru.data;

public class SelfQuestion {
    private int id, nid;
    private String image, sex, age, prozv, prof, povod;
    private int pozitiv, negativ;

    /**
     * The five String arguments from sex to povod sit next to each other, so swapping two of them
     * compiles silently. age is a String here, unlike the int age taken by SearchParam's
     * constructor.
     */
    public SelfQuestion(int id, int nid, String image, String sex, String age, String prozv, String prof, String povod, int pozitiv, int negativ){
        this.id = id;
        this.nid = nid;
        this.image = image;
        this.sex = sex;
        this.age = age;
        this.prozv = prozv;
        this.prof = prof;
        this.povod = povod;
        this.pozitiv = pozitiv;
        this.negativ = negativ;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getProzv() {
        return prozv;
    }

    public void setProzv(String prozv) {
        this.prozv = prozv;
    }

    public String getProf() {
        return prof;
    }

    public void setProf(String prof) {
        this.prof = prof;
    }

    public String getPovod() {
        return povod;
    }

    public void setPovod(String povod) {
        this.povod = povod;
    }

    public int getPozitiv() {
        return pozitiv;
    }

    /**
     * Stores any int as given; nothing keeps pozitiv or negativ non-negative.
     */
    public void setPozitiv(int pozitiv) {
        this.pozitiv = pozitiv;
    }

    public int getNegativ() {
        return negativ;
    }

    public void setNegativ(int negativ) {
        this.negativ = negativ;
    }
}
