package tut.nahodimpodarki.ru.data;

import java.util.List;

/**
 * One gift of a contact's collection, shown one to a row. Its tile counterpart is
 * CollectionContactsTile, which holds two gifts to a row and no votes.
 */
public class CollectionContacts {
    private int id;
    private String section;
    private String url;
    private int price;
    private String currency;
    private int tid;
    private String name;
    private List<Integer> question;
    private int positive;
    private int negative;
    private double distance;
    private List<Integer> provider;

    /**
     * The parameters follow GiftListActivity.addCollectionContacts: nid is the gift id, sec the
     * section name and image the picture URL. positive is -1 while nobody has been asked.
     */
    public CollectionContacts(int nid, String sec, String image, int price, String currency, int tid, String name,
                              List<Integer> question, int positive, int negative, double distance, List<Integer> provider) {
        this.id = nid;
        this.section = sec;
        this.url = image;
        this.price = price;
        this.currency = currency;
        this.tid = tid;
        this.name = name;
        this.question = question;
        this.positive = positive;
        this.negative = negative;
        this.distance = distance;
        this.provider = provider;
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

    public int getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public List<Integer> getQuestion() {
        return question;
    }

    public int getPositive() {
        return positive;
    }

    public int getNegative() {
        return negative;
    }

    public double getDistance() {
        return distance;
    }
}
