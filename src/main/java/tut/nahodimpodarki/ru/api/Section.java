/*
 * Pairs a section name with its tid; both are set by the constructor and never changed here.
 */
package tut.nahodimpodarki.ru.api;

public class Section {
    private String name;
    private Integer tid;

    public Section(String name, Integer tid) {
        this.name = name;
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public Integer getTid() {
        return tid;
    }
}
