/*
 * Holds two gift entries side by side for one tile; the second copy of each field has names ending
 * in 2. The only constructor takes both sets in a single call, so a tile with one real entry still
 * needs values for the second. Every field has a plain getter and setter, so the object stays
 * mutable after creation. Lists are stored by reference and not copied, so a caller who later
 * changes a list it passed in also changes the tile.
 */
package tut.nahodimpodarki.ru.data;

import java.util.List;

public class CollectionContactsTile {
    private int nid;
    private String sec;
    private String image;
    private int price;
    private String currency;
    private int tid;
    private String name;
    private double distance;
    private List<Integer> question;
    private List<Integer> providerType;

    /**
     * These fields mirror the fields above, one for one, for the second entry in the tile.
     */
    private int nid2;
    private String sec2;
    private String image2;
    private int price2;
    private String currency2;
    private int tid2;
    private String name2;
    private double distance2;
    private List<Integer> question2;
    private List<Integer> providerType2;

    /**
     * Parameter order differs from field order: question comes before distance, and question2
     * before distance2. Arguments must follow this parameter list, not the field list.
     */
    public CollectionContactsTile(int nid, String sec, String image, int price, String currency, int tid, String name, List<Integer> question, double distance, List<Integer> providerType,
                                  int nid2, String sec2, String image2, int price2, String currency2, int tid2, String name2, List<Integer> question2, double distance2, List<Integer> providerType2) {
        this.nid = nid;
        this.sec = sec;
        this.image = image;
        // price is an int, so any fractional part must be dropped by the caller before
        // construction.
        this.price = price;
        this.currency = currency;
        this.tid = tid;
        this.name = name;
        this.question = question;
        // Distance goes through its setter, unlike the other fields; the setter only assigns, so
        // the effect is the same.
        this.setDistance(distance);
        this.providerType = providerType;
        this.nid2 = nid2;
        this.sec2 = sec2;
        this.image2 = image2;
        this.price2 = price2;
        this.currency2 = currency2;
        this.tid2 = tid2;
        this.name2 = name2;
        this.question2 = question2;
        this.setDistance2(distance2);
        this.providerType2 = providerType2;
    }

    public int getNid() {
        return nid;
    }

    /**
     * Setters only assign. Nothing validates values or keeps the two halves consistent.
     */
    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getQuestion() {
        return question;
    }

    public void setQuestion(List<Integer> question) {
        this.question = question;
    }

    public int getNid2() {
        return nid2;
    }

    public void setNid2(int nid2) {
        this.nid2 = nid2;
    }

    public String getSec2() {
        return sec2;
    }

    public void setSec2(String sec2) {
        this.sec2 = sec2;
    }

    public int getPrice2() {
        return price2;
    }

    public void setPrice2(int price2) {
        this.price2 = price2;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getCurrency2() {
        return currency2;
    }

    public void setCurrency2(String currency2) {
        this.currency2 = currency2;
    }

    public int getTid2() {
        return tid2;
    }

    public void setTid2(int tid2) {
        this.tid2 = tid2;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    /**
     * Returns the stored list itself; a null passed to the constructor comes back as null.
     */
    public List<Integer> getQuestion2() {
        return question2;
    }

    public void setQuestion2(List<Integer> question2) {
        this.question2 = question2;
    }

    /**
     * distance is a double, so it keeps fractional values that an int field such as price would
     * drop.
     */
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
     * Returns the stored list itself, so changes made through it alter this tile.
     */
    public List<Integer> getProviderType() {
        return providerType;
    }

    public void setProviderType(List<Integer> providerType) {
        this.providerType = providerType;
    }

    public List<Integer> getProviderType2() {
        return providerType2;
    }

    public void setProviderType2(List<Integer> providerType2) {
        this.providerType2 = providerType2;
    }
}
