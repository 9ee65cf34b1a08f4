package tut.nahodimpodarki.ru.data;

import tut.nahodimpodarki.ru.api.Section;

/**
 * A region of vocabulary 13: a name and a tid, as a section has.
 */
public class GeoData extends Section {

    public GeoData(String name, int tid) {
        super(name, tid);
    }
}
