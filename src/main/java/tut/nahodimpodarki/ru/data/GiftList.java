/*
 * Holds one gift entry: id, section, url, an int price with a currency string, an in_collection
 * value, a double distance, provider ids and a tid. Only id and section lack setters, so those two
 * stay fixed after construction.
 */
package tut.nahodimpodarki.ru.data;

public class GiftList {
    private int id;
    private String section, url, currency;
    private int price, in_collection, tid;
    private int[] provider;
    private double distance;

    /**
     * price, in_collection and tid are separated from id in the argument list, so callers must
     * keep this exact order. The provider array is kept as the same reference, not copied.
     */
    public GiftList(int id, String section, String url, int price, String currency, int in_collection, double distance, int[] provider, int tid){
        this.id = id;
        this.section = section;
        this.url = url;
        this.price = price;
        this.currency = currency;
        this.in_collection = in_collection;
        setDistance(distance);
        setProvider(provider);
        this.tid = tid;
    }

    public int getId() {
        return id;
    }

    public String getSection() {
        return section;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public int getIn_collection() {
        return in_collection;
    }

    public void setIn_collection(int in_collection) {
        this.in_collection = in_collection;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this entry
     * too.
     */
    public int[] getProvider() {
        return provider;
    }

    public void setProvider(int[] provider) {
        this.provider = provider;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }
}
