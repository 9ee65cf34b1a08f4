/*
 * Wraps one mutable sort-type string, stored as given with no check against any set of allowed
 * values.
 */
package tut.nahodimpodarki.ru.data;

public class SortCollectionContacts {
    private String typeSort;

    public SortCollectionContacts(String typeSort){
        this.typeSort = typeSort;
    }

    public String getTypeSort() {
        return typeSort;
    }

    public void setTypeSort(String typeSort) {
        this.typeSort = typeSort;
    }
}
