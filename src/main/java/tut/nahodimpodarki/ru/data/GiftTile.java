/*
 * Carries two gift entries side by side; fields ending in 2 belong to the second entry. Each entry
 * has its own nid, section, url, price, in_collection, distance, provider ids and tid, but both
 * share the single currency field. nid, section, nid2 and section2 have no setters, so they are
 * fixed once the constructor runs.
 */
package tut.nahodimpodarki.ru.data;

public class GiftTile {
    private String section, section2, currency;
    private int nid, nid2, price;
    private int price2, in_collection, in_collection2, tid, tid2;
    private int negative1, negative2, positive1, positive2;
    private double distance, distance2;
    private int[] provider, provider2;
    private String url, url2;

    /**
     * Seventeen arguments, with the first-entry value before the second-entry value for each pair
     * and one currency between the prices and the in_collection values. Many neighbouring
     * arguments share a type, so a swapped pair compiles without error. Distances go through their
     * setters, so an override of setDistance or setDistance2 runs during construction. Provider
     * arrays are stored as the same references.
     */
    public GiftTile(int nid, String section, int nid2, String section2, String url, String url2, int price, int price2, String currency, int in_collection, int in_collection2, double distance, double distance2, int[] provider, int[] provider2, int tid, int tid2){
        this.nid = nid;
        this.section = section;
        this.nid2 = nid2;
        this.section2 = section2;
        this.url = url;
        this.url2 = url2;
        this.price = price;
        this.price2 = price2;
        this.currency = currency;
        this.in_collection = in_collection;
        this.in_collection2 = in_collection2;
        setDistance(distance);
        setDistance2(distance2);
        this.provider = provider;
        this.provider2 = provider2;
        this.tid = tid;
        this.tid2 = tid2;
    }

    public int getNid() {
        return nid;
    }

    public String getSection() {
        return section;
    }

    public int getNid2() {
        return nid2;
    }

    public String getSection2() {
        return section2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice2() {
        return price2;
    }

    public void setPrice2(int price2) {
        this.price2 = price2;
    }

    /**
     * One currency applies to both price and price2; there is no second currency field.
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getIn_collection() {
        return in_collection;
    }

    public void setIn_collection(int in_collection) {
        this.in_collection = in_collection;
    }

    public int getIn_collection2() {
        return in_collection2;
    }

    public void setIn_collection2(int in_collection2) {
        this.in_collection2 = in_collection2;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance2() {
        return distance2;
    }

    public void setDistance2(double distance2) {
        this.distance2 = distance2;
    }

    /**
     * Returns the stored array, not a copy, so changing its elements alters this tile.
     */
    public int[] getProvider() {
        return provider;
    }

    public void setProvider(int[] provider) {
        this.provider = provider;
    }

    public int[] getProvider2() {
        return provider2;
    }

    public void setProvider2(int[] provider2) {
        this.provider2 = provider2;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getTid2() {
        return tid2;
    }

    public void setTid2(int tid2) {
        this.tid2 = tid2;
    }

    public int getPositive1() {
        return positive1;
    }

    public int getPositive2() {
        return positive2;
    }

    public int getNegative1() {
        return negative1;
    }

    public int getNegative2() {
        return negative2;
    }
}
