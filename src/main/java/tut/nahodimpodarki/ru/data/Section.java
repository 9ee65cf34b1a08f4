/*
 * Holds two items for one row; every field ending in 2 belongs to the second item. Each item has
 * an id, name, price, its own currency, section name and tid, image, in_collection, positive and
 * negative counts, provider ids and an int distance. Every field has a setter. distance is an int
 * here, while GiftList and GiftTile store a double.
 */
package tut.nahodimpodarki.ru.data;

public class Section {
    private int nid_items, price, in_collection, tid_section, distance, nid_items2, price2, in_collection2;
    private int tid_section2, positive, positive2, negative, negative2, distance2;
    private String name_items, currency, name_section, image, name_items2, image2, currency2, name_section2;
    private int[] provider, provider2;

    /**
     * Takes twelve values for the first item, then the same twelve in the same order for the
     * second. Many neighbours share a type: price, tid_section, in_collection, positive and
     * negative are all int, and name_items, currency, name_section and image are all String. A
     * misplaced argument therefore still compiles. Every value goes through its public setter, so
     * a subclass override of any setter runs during construction.
     */
    public Section(int nid_items, String name_items, int price, String currency, String name_section,
                   int tid_section, String image, int in_collection, int positive, int negative,
                   int[] provider, int distance,
                   int nid_items2, String name_items2, int price2, String currency2, String name_section2,
                   int tid_section2, String image2, int in_collection2,
                   int positive2, int negative2, int[] provider2, int distance2){
        // The first item's fields are set before the second item's. No setter reads another field,
        // so this order has no effect on the result.
        setNid_items(nid_items);
        setName_items(name_items);
        setPrice(price);
        setCurrency(currency);
        setName_section(name_section);
        setTid_section(tid_section);
        setImage(image);
        setIn_collection(in_collection);
        setPositive(positive);
        setNegative(negative);
        setProvider(provider);
        setDistance(distance);

        setNid_items2(nid_items2);
        setName_items2(name_items2);
        setPrice2(price2);
        setCurrency2(currency2);
        setName_section2(name_section2);
        setTid_section2(tid_section2);
        setImage2(image2);
        setIn_collection2(in_collection2);
        setPositive2(positive2);
        setNegative2(negative2);
        setProvider2(provider2);
        setDistance2(distance2);
    }

    public int getNid_items() {
        return nid_items;
    }

    public void setNid_items(int nid_items) {
        this.nid_items = nid_items;
    }

    public String getName_items() {
        return name_items;
    }

    public void setName_items(String name_items) {
        this.name_items = name_items;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getName_section() {
        return name_section;
    }

    public void setName_section(String name_section) {
        this.name_section = name_section;
    }

    public int getTid_section() {
        return tid_section;
    }

    public void setTid_section(int tid_section) {
        this.tid_section = tid_section;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIn_collection() {
        return in_collection;
    }

    public void setIn_collection(int in_collection) {
        this.in_collection = in_collection;
    }

    /**
     * positive and negative are plain ints with no checks, so negative or any other values are
     * stored as given.
     */
    public int getPositive() {
        return positive;
    }

    public void setPositive(int positive) {
        this.positive = positive;
    }

    public int getNegative() {
        return negative;
    }

    public void setNegative(int negative) {
        this.negative = negative;
    }

    /**
     * Returns the stored array itself; setProvider likewise keeps the caller's array, so both
     * sides share one array.
     */
    public int[] getProvider() {
        return provider;
    }

    public void setProvider(int[] provider) {
        this.provider = provider;
    }

    /**
     * Whole-number distance; a caller holding a fractional distance must turn it into an int
     * before passing it here or to the constructor.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getNid_items2() {
        return nid_items2;
    }

    public void setNid_items2(int nid_items2) {
        this.nid_items2 = nid_items2;
    }

    public String getName_items2() {
        return name_items2;
    }

    public void setName_items2(String name_items2) {
        this.name_items2 = name_items2;
    }

    public int getPrice2() {
        return price2;
    }

    public void setPrice2(int price2) {
        this.price2 = price2;
    }

    public String getCurrency2() {
        return currency2;
    }

    public void setCurrency2(String currency2) {
        this.currency2 = currency2;
    }

    public String getName_section2() {
        return name_section2;
    }

    public void setName_section2(String name_section2) {
        this.name_section2 = name_section2;
    }

    public int getTid_section2() {
        return tid_section2;
    }

    public void setTid_section2(int tid_section2) {
        this.tid_section2 = tid_section2;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public int getIn_collection2() {
        return in_collection2;
    }

    public void setIn_collection2(int in_collection2) {
        this.in_collection2 = in_collection2;
    }

    public int getPositive2() {
        return positive2;
    }

    public void setPositive2(int positive2) {
        this.positive2 = positive2;
    }

    public int getNegative2() {
        return negative2;
    }

    public void setNegative2(int negative2) {
        this.negative2 = negative2;
    }

    /**
     * Shares the array the same way as getProvider: the array given to setProvider2 or the
     * constructor is returned as is.
     */
    public int[] getProvider2() {
        return provider2;
    }

    public void setProvider2(int[] provider2) {
        this.provider2 = provider2;
    }

    public int getDistance2() {
        return distance2;
    }

    public void setDistance2(int distance2) {
        this.distance2 = distance2;
    }
}
