package tut.nahodimpodarki.ru.data;

import java.util.List;

/**
 * One gift of a contact's collection, shown one to a row: a GiftList entry with the questions
 * asked about it and their votes. Its tile counterpart is CollectionContactsTile, which holds two
 * gifts to a row and no votes.
 */
public class CollectionContacts extends GiftList {
    private List<Integer> question;
    private int positive;
    private int negative;

    /**
     * The parameters follow GiftListActivity.addCollectionContacts: nid is the gift id, sec the
     * section name and image the picture URL. positive is -1 while nobody has been asked. A
     * collection row shows neither the name nor the providers.
     */
    public CollectionContacts(int nid, String sec, String image, int price, String currency, int tid, String name,
                              List<Integer> question, int positive, int negative, double distance, List<Integer> provider) {
        super(nid, sec, image, price, currency, 1, distance, null, tid);
        this.question = question;
        this.positive = positive;
        this.negative = negative;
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
}
