/*
 * Seven lists of integer ids used as search terms. They are read from replies through getters and
 * set through setters that turn an empty list into null.
 */
package tut.nahodimpodarki.ru.api.contacts;

import java.util.List;

public class Terms {

    /**
     * Gson fills these fields directly from a reply without calling the setters, so there an empty
     * array stays an empty list.
     */
    private List<Integer> komu;
    private List<Integer> professiya;
    private List<Integer> sobitiya;
    private List<Integer> prazdniki;
    private List<Integer> nastroenie;
    private List<Integer> pozhelaniya;
    private List<Integer> chto_nravitsya;

    public List<Integer> getKomu() {
        return komu;
    }

    public List<Integer> getProfessiya() {
        return professiya;
    }

    public List<Integer> getSobitiya() {
        return sobitiya;
    }

    public List<Integer> getPrazdniki() {
        return prazdniki;
    }

    public List<Integer> getNastroenie() {
        return nastroenie;
    }

    public List<Integer> getPozhelaniya() {
        return pozhelaniya;
    }

    public List<Integer> getChto_nravitsya() {
        return chto_nravitsya;
    }


    /**
     * Stores null instead of an empty list, so with Gson's default settings the key is left out
     * rather than sent as []. For example, calling setKomu with an empty list makes getKomu return
     * null. A null argument throws NullPointerException because size is called on it. A non-empty
     * list is kept by reference.
     */
    public void setKomu(List<Integer> komu) {
        this.komu = komu.size() <= 0 ? null : komu;
    }

    public void setProfessiya(List<Integer> professiya) {
        this.professiya = professiya.size() <= 0 ? null : professiya;
    }

    public void setSobitiya(List<Integer> sobitiya) {
        this.sobitiya = sobitiya.size() <= 0 ? null : sobitiya;
    }

    public void setPrazdniki(List<Integer> prazdniki) {
        this.prazdniki = prazdniki.size() <= 0 ? null : prazdniki;
    }

    public void setNastroenie(List<Integer> nastroenie) {
        this.nastroenie = nastroenie.size() <= 0 ? null : nastroenie;
    }

    public void setPozhelaniya(List<Integer> pozhelaniya) {
        this.pozhelaniya = pozhelaniya.size() <= 0 ? null : pozhelaniya;
    }

    public void setChto_nravitsya(List<Integer> chto_nravitsya) {
        this.chto_nravitsya = chto_nravitsya.size() <= 0 ? null : chto_nravitsya;
    }
}
