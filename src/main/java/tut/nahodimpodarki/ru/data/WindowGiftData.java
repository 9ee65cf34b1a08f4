/*
 * Holds one gift record as plain mutable fields: an unsuffixed group of 18, a _similar group and a
 * _similar2 group of 13 each, and four trailing fields. The 48-argument constructor copies each
 * parameter into the field of the same name. Each field then has one getter and one setter that
 * read or replace it with no checks or conversion. Values enter only through the constructor or
 * setters and leave through getters. The class ties no field to any other, so any consistency
 * between groups is up to the code that fills it.
 */
package tut.nahodimpodarki.ru.data;

/**
 * No field is final and no method validates input, so an instance may hold null strings, null
 * arrays and any int or double value, negative ones included, exactly as the caller supplied them.
 */
public class WindowGiftData {
    /**
     * The unsuffixed group is the only one with descr, url and the provider_tel, provider_url and
     * provider_name strings; the two suffixed groups do not repeat these fields.
     */
    private int nid;
    private String name;
    private String descr;
    private String image;
    private int price;
    private String currency;
    private String url;
    private String provider_tel;
    /**
     * provider_type and question are kept by reference: the constructor and setters store the
     * caller's array itself, so later element writes through either side show up here, and null is
     * accepted.
     */
    private int[] provider_type;
    private String provider_url;
    private String provider_name;
    /**
     * distance is the only double in this group; each suffixed group has its own counterpart,
     * distance_similar and distance_similar2.
     */
    private double distance;
    private String name_section;
    private int tid_section;
    /**
     * positive and negative are independent ints; nothing here keeps them non-negative or relates
     * one to the other.
     */
    private int positive;
    private int negative;
    /**
     * in_collection is an int, not a boolean; any int is stored as given, and the class does not
     * restrict it to particular values.
     */
    private int in_collection;
    private int[] question;

    /**
     * This group of 13 fields mirrors part of the unsuffixed group with a _similar suffix. Its
     * array is named provider_similar rather than following the provider_type name, so mapping
     * code must pair those two names by hand.
     */
    private int nid_similar;
    private String name_similar;
    private int price_similar;
    private String currency_similar;
    private String name_section_similar;
    private int tid_section_similar;
    private String image_similar;
    private int in_collection_similar;
    private int[] question_similar;
    private int positive_similar;
    private int negative_similar;
    private int[] provider_similar;
    private double distance_similar;

    /**
     * The _similar2 group has the same 13 fields, in the same order and with the same types, as
     * the _similar group, which keeps the two constructor blocks parallel.
     */
    private int nid_similar2;
    private String name_similar2;
    private int price_similar2;
    private String currency_similar2;
    private String name_section_similar2;
    private int tid_section_similar2;
    private String image_similar2;
    private int in_collection_similar2;
    private int[] question_similar2;
    private int positive_similar2;
    private int negative_similar2;
    private int[] provider_similar2;
    private double distance_similar2;

    /**
     * These four fields come after all three groups and belong to none of them; sess_id takes its
     * value from the constructor parameter spelled sses_id.
     */
    private String name_contacts;
    private int id_contacts;
    private int sess_id;
    private int end;

    /**
     * All 48 parameters are positional and many neighbours share a type, such as runs of String
     * and int. Swapping two arguments of the same type still compiles and silently stores values
     * in the wrong fields. Callers must follow this exact order: unsuffixed group, _similar group,
     * _similar2 group, then name_contacts, id_contacts, the session value and end.
     */
    public WindowGiftData(int nid, String name, String descr, String image, int price, String currency,
                          String url, String provider_tel, int[] provider_type,
                          String provider_url, String provider_name, double distance,
                          String name_section, int tid_section, int positive, int negative,
                          int in_collection, int[] question,
                          int nid_similar, String name_similar, int price_similar, String currency_similar,
                          String name_section_similar, int tid_section_similar, String image_similar,
                          int in_collection_similar, int[] question_similar,
                          int positive_similar, int negative_similar, int[] provider_similar, double distance_similar,
                          int nid_similar2, String name_similar2, int price_similar2, String currency_similar2,
                          String name_section_similar2, int tid_section_similar2, String image_similar2,
                          int in_collection_similar2, int[] question_similar2,
                          int positive_similar2, int negative_similar2, int[] provider_similar2, double distance_similar2,
                          String name_contacts, int id_contacts, int sses_id, int end) {
        // Each assignment copies the argument as it is: strings and arrays are not checked for
        // null, and arrays are not cloned.
        this.nid = nid;
        this.name = name;
        this.descr = descr;
        this.image = image;
        this.price = price;
        this.currency = currency;
        this.url = url;
        this.provider_tel = provider_tel;
        this.provider_type = provider_type;
        this.provider_url = provider_url;
        this.provider_name = provider_name;
        this.distance = distance;
        this.name_section = name_section;
        this.tid_section = tid_section;
        this.positive = positive;
        this.negative = negative;
        this.in_collection = in_collection;
        this.question = question;

        // The _similar assignments follow field declaration order, which also matches the
        // parameter order, so each block can be checked against its fields line by line.
        this.nid_similar = nid_similar;
        this.name_similar = name_similar;
        this.price_similar = price_similar;
        this.currency_similar = currency_similar;
        this.name_section_similar = name_section_similar;
        this.tid_section_similar = tid_section_similar;
        this.image_similar = image_similar;
        this.in_collection_similar = in_collection_similar;
        this.question_similar = question_similar;
        this.positive_similar = positive_similar;
        this.negative_similar = negative_similar;
        this.provider_similar = provider_similar;
        this.distance_similar = distance_similar;

        this.nid_similar2 = nid_similar2;
        this.name_similar2 = name_similar2;
        this.price_similar2 = price_similar2;
        this.currency_similar2 = currency_similar2;
        this.name_section_similar2 = name_section_similar2;
        this.tid_section_similar2 = tid_section_similar2;
        this.image_similar2 = image_similar2;
        this.in_collection_similar2 = in_collection_similar2;
        this.question_similar2 = question_similar2;
        this.positive_similar2 = positive_similar2;
        this.negative_similar2 = negative_similar2;
        this.provider_similar2 = provider_similar2;
        this.distance_similar2 = distance_similar2;

        this.name_contacts = name_contacts;
        this.id_contacts = id_contacts;
        // The parameter name sses_id differs from the field name sess_id and only this line links
        // them, so renaming either one must keep this assignment in step.
        this.sess_id = sses_id;
        this.end = end;

    }

    /**
     * Getters return the stored value directly. Every field in this class has exactly one getter
     * and one setter, and none touches any field beyond its own.
     */
    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProvider_tel() {
        return provider_tel;
    }

    public void setProvider_tel(String provider_tel) {
        this.provider_tel = provider_tel;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that edits its elements changes
     * this object's state.
     */
    public int[] getProvider_type() {
        return provider_type;
    }

    /**
     * Stores the given reference, null included; neither the length nor the contents are checked.
     */
    public void setProvider_type(int[] provider_type) {
        this.provider_type = provider_type;
    }

    public String getProvider_url() {
        return provider_url;
    }

    public void setProvider_url(String provider_url) {
        this.provider_url = provider_url;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public void setProvider_name(String provider_name) {
        this.provider_name = provider_name;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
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

    public int getIn_collection() {
        return in_collection;
    }

    public void setIn_collection(int in_collection) {
        this.in_collection = in_collection;
    }

    public int[] getQuestion() {
        return question;
    }

    public void setQuestion(int[] question) {
        this.question = question;
    }

    /**
     * Accessors for the _similar group start here and follow its field order, ending with the
     * distance_similar pair.
     */
    public int getNid_similar() {
        return nid_similar;
    }

    public void setNid_similar(int nid_similar) {
        this.nid_similar = nid_similar;
    }

    public String getName_similar() {
        return name_similar;
    }

    public void setName_similar(String name_similar) {
        this.name_similar = name_similar;
    }

    public int getPrice_similar() {
        return price_similar;
    }

    public void setPrice_similar(int price_similar) {
        this.price_similar = price_similar;
    }

    public String getCurrency_similar() {
        return currency_similar;
    }

    public void setCurrency_similar(String currency_similar) {
        this.currency_similar = currency_similar;
    }

    public String getName_section_similar() {
        return name_section_similar;
    }

    public void setName_section_similar(String name_section_similar) {
        this.name_section_similar = name_section_similar;
    }

    public int getTid_section_similar() {
        return tid_section_similar;
    }

    public void setTid_section_similar(int tid_section_similar) {
        this.tid_section_similar = tid_section_similar;
    }

    public String getImage_similar() {
        return image_similar;
    }

    public void setImage_similar(String image_similar) {
        this.image_similar = image_similar;
    }

    public int getIn_collection_similar() {
        return in_collection_similar;
    }

    public void setIn_collection_similar(int in_collection_similar) {
        this.in_collection_similar = in_collection_similar;
    }

    public int[] getQuestion_similar() {
        return question_similar;
    }

    public void setQuestion_similar(int[] question_similar) {
        this.question_similar = question_similar;
    }

    public int getPositive_similar() {
        return positive_similar;
    }

    public void setPositive_similar(int positive_similar) {
        this.positive_similar = positive_similar;
    }

    public int getNegative_similar() {
        return negative_similar;
    }

    public void setNegative_similar(int negative_similar) {
        this.negative_similar = negative_similar;
    }

    /**
     * Pairs with getProvider_type in the unsuffixed group despite the different name.
     */
    public int[] getProvider_similar() {
        return provider_similar;
    }

    public void setProvider_similar(int[] provider_similar) {
        this.provider_similar = provider_similar;
    }

    public double getDistance_similar() {
        return distance_similar;
    }

    public void setDistance_similar(double distance_similar) {
        this.distance_similar = distance_similar;
    }

    /**
     * Accessors for the four trailing fields come before the _similar2 accessors, so the order of
     * accessors here differs from the order of field declarations.
     */
    public String getName_contacts() {
        return name_contacts;
    }

    public void setName_contacts(String name_contacts) {
        this.name_contacts = name_contacts;
    }

    public int getId_contacts() {
        return id_contacts;
    }

    public void setId_contacts(int id_contacts) {
        this.id_contacts = id_contacts;
    }

    /**
     * Returns the value the constructor received as sses_id, unless setSess_id has replaced it
     * since.
     */
    public int getSess_id() {
        return sess_id;
    }

    public void setSess_id(int sess_id) {
        this.sess_id = sess_id;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * The _similar2 accessors repeat the _similar set one for one with a 2 suffix, ending with the
     * distance_similar2 pair at the bottom of the class.
     */
    public int getNid_similar2() {
        return nid_similar2;
    }

    public void setNid_similar2(int nid_similar2) {
        this.nid_similar2 = nid_similar2;
    }

    public String getName_similar2() {
        return name_similar2;
    }

    public void setName_similar2(String name_similar2) {
        this.name_similar2 = name_similar2;
    }

    public int getPrice_similar2() {
        return price_similar2;
    }

    public void setPrice_similar2(int price_similar2) {
        this.price_similar2 = price_similar2;
    }

    public String getCurrency_similar2() {
        return currency_similar2;
    }

    public void setCurrency_similar2(String currency_similar2) {
        this.currency_similar2 = currency_similar2;
    }

    public String getName_section_similar2() {
        return name_section_similar2;
    }

    public void setName_section_similar2(String name_section_similar2) {
        this.name_section_similar2 = name_section_similar2;
    }

    public int getTid_section_similar2() {
        return tid_section_similar2;
    }

    public void setTid_section_similar2(int tid_section_similar2) {
        this.tid_section_similar2 = tid_section_similar2;
    }

    public String getImage_similar2() {
        return image_similar2;
    }

    public void setImage_similar2(String image_similar2) {
        this.image_similar2 = image_similar2;
    }

    public int getIn_collection_similar2() {
        return in_collection_similar2;
    }

    public void setIn_collection_similar2(int in_collection_similar2) {
        this.in_collection_similar2 = in_collection_similar2;
    }

    public int[] getQuestion_similar2() {
        return question_similar2;
    }

    public void setQuestion_similar2(int[] question_similar2) {
        this.question_similar2 = question_similar2;
    }

    public int getPositive_similar2() {
        return positive_similar2;
    }

    public void setPositive_similar2(int positive_similar2) {
        this.positive_similar2 = positive_similar2;
    }

    public int getNegative_similar2() {
        return negative_similar2;
    }

    public void setNegative_similar2(int negative_similar2) {
        this.negative_similar2 = negative_similar2;
    }

    /**
     * Like the other array getters, hands back the stored reference, so edits to its elements
     * reach this object.
     */
    public int[] getProvider_similar2() {
        return provider_similar2;
    }

    public void setProvider_similar2(int[] provider_similar2) {
        this.provider_similar2 = provider_similar2;
    }

    public double getDistance_similar2() {
        return distance_similar2;
    }

    public void setDistance_similar2(double distance_similar2) {
        this.distance_similar2 = distance_similar2;
    }
}
