/*
 * Holds one contact's fields, using -1 in the int fields to mean unknown or absent. The three
 * constructors chain: the seven-argument one sets the basic data, the long one adds the profile
 * fields, and the getcontact one maps a server reply onto the long one. The getcontact one passes
 * -1 for the numbers the reply does not carry, then sets the collection count through
 * setCountCollection so that a null count becomes -1. Gson reads and writes the fields by name, so
 * renaming a field changes the JSON other screens exchange.
 */
package tut.nahodimpodarki.ru.data;

import tut.nahodimpodarki.ru.api.contacts.GetContactResponse;

/**
 * A contact of the user, from the phone book or from the server. Screens hand it on as JSON
 * (Gson).
 */
public class Frendlist {
    private String id;
    private String name;
    private String family_name;
    private String tel;
    private String email;
    /**
     * The -1 defaults mark "unknown" for objects built by the short constructor; the constructors
     * overwrite the two counts.
     */
    private int days_of_next_event = -1;
    private int count_in_collection = -1;
    private String real_name;
    private String otchestvo;
    /**
     * term_prozv and term_prof stay -1 unless the long constructor supplies them; the getcontact
     * constructor always passes -1.
     */
    private int term_prozv = -1;
    private int term_prof = -1;
    private String description;
    private String facebook;
    private String vkontakte;
    private String twitter;
    private String skype;
    private String icq;
    private int age = -1;
    private String image;

    /**
     * The basic contact: the profile strings stay null, and term_prozv, term_prof and age keep
     * their -1 defaults.
     */
    public Frendlist(String id, String name, String family, String tel, String email,
            int days_of_next_event, int count_in_collection) {
        this.id = id;
        this.name = name;
        this.family_name = family;
        this.tel = tel;
        this.email = email;
        this.days_of_next_event = days_of_next_event;
        this.count_in_collection = count_in_collection;
    }

    public Frendlist(String id, String name, String family, String tel, String email,
            int days_of_next_event, int count_in_collection, String real_name,
            String otchestvo, int term_prozv, int term_prof, String description,
            String facebook, String vkontakte, String twitter, String skype, String icq,
            int age, String image) {
        // Delegates the seven basic fields first, then adds the profile fields, so both
        // constructors set the basic data the same way.
        this(id, name, family, tel, email, days_of_next_event, count_in_collection);
        this.real_name = real_name;
        this.otchestvo = otchestvo;
        this.term_prozv = term_prozv;
        this.term_prof = term_prof;
        this.description = description;
        this.facebook = facebook;
        this.vkontakte = vkontakte;
        this.twitter = twitter;
        this.skype = skype;
        this.icq = icq;
        this.age = age;
        this.image = image;
    }

    /**
     * The contact's main data from a getcontact reply.
     */
    public Frendlist(Integer id, GetContactResponse r) {
        // The count is not passed here as an argument. It may be a null Integer, and unboxing null
        // into the int parameter would throw NullPointerException, so -1 is passed and the next
        // line sets the real value.
        this(String.valueOf(id), r.getName(), r.getFamily(), r.getTel(), r.getEmail(), -1, -1,
                r.getReal_name(), r.getOtchestvo(), -1, -1, r.getDescription(), r.getFacebook(),
                r.getVkontakte(), r.getTwitter(), r.getSkype(), r.getICQ(), -1, r.getImage());
        // For example, a reply count of 5 gives 5, and a missing count (null) gives -1.
        setCountCollection(r.getCount_in_collection());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getFamily_name() {
        return family_name;
    }

    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Returns the same tel field as getTel().
     */
    public String getPhoneNumber() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcq() {
        return icq;
    }

    public void setIcq(String icq) {
        this.icq = icq;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getVkontakte() {
        return vkontakte;
    }

    public void setVkontakte(String vkontakte) {
        this.vkontakte = vkontakte;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    /**
     * Days to the next event; -1 when there is none.
     */
    public int getNextEvent() {
        // Reads days_of_next_event, which the getcontact constructor leaves at -1.
        return days_of_next_event;
    }

    /**
     * Gifts in the collection; -1 when unknown.
     */
    public int getCountCollection() {
        return count_in_collection;
    }

    /**
     * Takes an Integer so that a nullable count from a reply can be passed directly; null becomes
     * -1.
     */
    public void setCountCollection(Integer count_in_collection) {
        this.count_in_collection = count_in_collection != null ? count_in_collection : -1;
    }

    /**
     * -1 unless the long constructor was given an age; the getcontact constructor always passes
     * -1.
     */
    public int getAge() {
        return age;
    }
}
