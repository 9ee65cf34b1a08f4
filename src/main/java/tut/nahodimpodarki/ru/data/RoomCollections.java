/*
 * Holds one list row in fields that are set once in the constructor and read through getters.
 * There are no setters, so a row changes only by building a new object.
 */
package tut.nahodimpodarki.ru.data;

/**
 * One row of the room collections. A header row has a name and -1 or "" elsewhere; a gift row
 * has an empty name and the gift's fields.
 */
public class RoomCollections {
    private String name;
    private int nid;
    /**
     * name_items is set by the constructor and has no getter.
     */
    private String name_items;
    private int price;
    private String currency;
    private String image;
    /**
     * The vote counts passed in for the gift.
     */
    private int positive;
    private int negative;
    private String name_section;
    private int tid;

    /**
     * Several ints and Strings follow one another here, so swapping two arguments of the same
     * type, such as price and positive, still compiles but shows the wrong values.
     */
    public RoomCollections(String name, int nid, String name_items, int price, String currency, String image,
                           int positive, int negative, String name_section, int tid) {
        this.name = name;
        this.nid = nid;
        this.name_items = name_items;
        this.price = price;
        this.currency = currency;
        this.image = image;
        this.positive = positive;
        this.negative = negative;
        this.name_section = name_section;
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public int getNid() {
        return nid;
    }

    public int getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getImage() {
        return image;
    }

    public int getPositive() {
        return positive;
    }

    public int getNegative() {
        return negative;
    }

    public String getName_section() {
        return name_section;
    }

    public int getTid() {
        return tid;
    }
}
