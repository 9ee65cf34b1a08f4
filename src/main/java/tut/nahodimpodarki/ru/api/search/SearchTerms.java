/*
 * Gson model of the terms inside SearchOptions: two integer lists under the keys "komu" and
 * "professiya".
 */
package tut.nahodimpodarki.ru.api.search;

import java.util.List;

public class SearchTerms {

    private List<Integer> komu;
    private List<Integer> professiya;

    public SearchTerms() {}

    public List<Integer> getKomu() {
        return komu;
    }

    public List<Integer> getProfessiya() {
        return professiya;
    }
}
