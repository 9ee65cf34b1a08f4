/*
 * Extends a Frendlist contact entry with search settings: sex, age, a price range, two single
 * Integer choices, several int arrays of selected ids, four Integer values and a list of Dates.
 * One constructor reads the four scalar settings from a GetContactResponse, and the other takes
 * every value directly. getSelectedTerms copies the selected-term array into a fresh list.
 */
package tut.nahodimpodarki.ru.data;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.api.contacts.GetContactResponse;

public class SearchParam  extends Frendlist {
    private int sSex;
    private int sAge;
    private int sPrice_min;
    private int sPrice_max;
    private Integer sKomu;
    private Integer sProfessiya;
    private int[] sSobitiya;
    private int[] sChto_nravitsya;
    private int[] sActive;
    private int[] sBlis;
    private int[] sRomantika;
    private int[] sStatus;
    /**
     * These Integer values are separate from the int arrays sActive, sBlis, sRomantika and
     * sStatus. Neither constructor assigns them, so they start at 0 until a setter runs.
     */
    private Integer activ = 0, blis = 0, romantika = 0, status = 0;
    private List<Dates> dates;

    /**
     * contactResponse is dereferenced after super returns, so it must not be null. When it carries
     * search parameters, each of sex, age, price_min and price_max becomes -1 if absent; for
     * example, a null price_max gives -1. When it carries none, these four int fields keep the
     * default 0. In both cases sKomu, sProfessiya, every array and dates stay null.
     */
    public SearchParam(Integer id, GetContactResponse contactResponse){
        super(id, contactResponse);
        if (contactResponse.getSearch_param() != null){
            GetContactResponse.Search_Param param = contactResponse.getSearch_param();
            sSex = param.getSex() != null ? param.getSex() : -1;
            sAge = param.getAge() != null ? param.getAge() : -1;
            sPrice_min = param.getPrice_min() != null ? param.getPrice_min() : -1;
            sPrice_max = param.getPrice_max() != null ? param.getPrice_max() : -1;
        }
    }

    /**
     * The first nineteen arguments go unchanged, in the same order, to the Frendlist constructor,
     * and the rest fill this class. Arrays and the dates list are stored as the same references,
     * not copied.
     */
    public SearchParam(String id, String name, String femily, String tel, String email,
                       int days_of_next_event, int count_in_collection, String real_name,
                       String otchestvo, int term_prozv, int term_prof, String description,
                       String facebook, String vkontakte, String twitter, String skype, String icq,
                       int age, String image,
                            int sSex, int sAge, int sPrice_min, int sPrice_max,
                            Integer sKomu, Integer sProfessiya, int[] sSobitiya, int[] sChto_nravitsya,
                            int[] sActive, int[] sBlis, int[] sRomantika, int[] sStatus, List<Dates> dates){

        super(id, name, femily, tel, email, days_of_next_event, count_in_collection,
                real_name, otchestvo, term_prozv, term_prof, description,
                facebook, vkontakte, twitter, skype, icq,
                age, image);
        this.sSex = sSex;
        this.sAge = sAge;
        this.sPrice_min = sPrice_min;
        this.sPrice_max = sPrice_max;
        this.sKomu = sKomu;
        this.sProfessiya = sProfessiya;
        this.sSobitiya = sSobitiya;
        this.sChto_nravitsya = sChto_nravitsya;
        this.sActive = sActive;
        this.sBlis = sBlis;
        this.sRomantika = sRomantika;
        this.sStatus = sStatus;
        this.dates = dates;
    }

    /**
     * Null when the object was built from a GetContactResponse, since that constructor never sets
     * dates.
     */
    public List<Dates> getDates() {
        return dates;
    }

    public void setDates(List<Dates> dates) {
        this.dates = dates;
    }

    public int getsSex() {
        return sSex;
    }

    public void setsSex(int sSex) {
        this.sSex = sSex;
    }

    public int getsAge() {
        return sAge;
    }

    public void setsAge(int sAge) {
        this.sAge = sAge;
    }

    public int getsPrice_min() {
        return sPrice_min;
    }

    public void setsPrice_min(int sPrice_min) {
        this.sPrice_min = sPrice_min;
    }

    public int getsPrice_max() {
        return sPrice_max;
    }

    public void setsPrice_max(int sPrice_max) {
        this.sPrice_max = sPrice_max;
    }

    public Integer getActiv() {
        return activ;
    }

    public void setActiv(Integer activ) {
        this.activ = activ;
    }

    public Integer getBlis() {
        return blis;
    }

    public void setBlis(Integer blis) {
        this.blis = blis;
    }

    public Integer getRomantika() {
        return romantika;
    }

    public void setRomantika(Integer romantika) {
        this.romantika = romantika;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getsKomu() {
        return sKomu;
    }

    public void setsKomu(Integer sKomu) {
        this.sKomu = sKomu;
    }

    public Integer getsProfessiya() {
        return sProfessiya;
    }

    public void setsProfessiya(Integer sProfessiya) {
        this.sProfessiya = sProfessiya;
    }

    public int[] getsSobitiya() {
        return sSobitiya;
    }

    public void setsSobitiya(int[] sSobitiya) {
        this.sSobitiya = sSobitiya;
    }

    public int[] getsChto_nravitsya() {
        return sChto_nravitsya;
    }

    /**
     * Boxes each element of sChto_nravitsya into a new list in array order; for example, {5, 9}
     * gives [5, 9]. A null array gives an empty list rather than null. A new list is built on
     * every call, so editing it leaves the stored array unchanged.
     */
    public ArrayList<Integer> getSelectedTerms(){
        ArrayList<Integer> result = new ArrayList<>();
        if (sChto_nravitsya != null) {
            for (int i = 0; i < sChto_nravitsya.length; i++) {
                result.add(sChto_nravitsya[i]);
            }
        }
        return result;
    }

    public void setsChto_nravitsya(int[] sChto_nravitsya) {
        this.sChto_nravitsya = sChto_nravitsya;
    }

    public int[] getsActive() {
        return sActive;
    }

    public void setsActive(int[] sActive) {
        this.sActive = sActive;
    }

    public int[] getsBlis() {
        return sBlis;
    }

    public void setsBlis(int[] sBlis) {
        this.sBlis = sBlis;
    }

    public int[] getsRomantika() {
        return sRomantika;
    }

    public void setsRomantika(int[] sRomantika) {
        this.sRomantika = sRomantika;
    }

    public int[] getsStatus() {
        return sStatus;
    }

    public void setsStatus(int[] sStatus) {
        this.sStatus = sStatus;
    }
}
