/*
 * Gson model of one set of search parameters: age, sex, price bounds, geo and nested SearchTerms.
 * It has getters but no setters or filling constructor.
 */
package tut.nahodimpodarki.ru.api.search;

public class SearchOptions {

    private Integer age;
    private Integer sex;
    private Float price_min;
    private Float price_max;
    private Integer geo;
    private SearchTerms terms;

    public SearchOptions() {}

    public Integer getAge() {
        return age;
    }

    public Integer getSex() {
        return sex;
    }

    public Float getPrice_min() {
        return price_min;
    }

    public Float getPrice_max() {
        return price_max;
    }

    public Integer getGeo() {
        return geo;
    }

    public SearchTerms getTerms() {
        return terms;
    }
}
