/*
 * Plain mutable record of one dated entry: an id, a term value, a description and a date kept as a
 * String. All four are set together in the constructor, and each can be changed through its own
 * setter.
 */
package tut.nahodimpodarki.ru.data;

public class Dates{
    private int dId;
    private int dTerm;
    private String dDescription;
    /**
     * Stored as text; nothing here parses or checks its format.
     */
    private String dDate;

    public Dates(int dId, int dTerm, String dDescription, String dDate) {
        this.dId = dId;
        this.dTerm = dTerm;
        this.dDescription = dDescription;
        this.dDate = dDate;
    }

    public int getdId() {
        return dId;
    }

    public void setdId(int dId) {
        this.dId = dId;
    }

    public int getdTerm() {
        return dTerm;
    }

    public void setdTerm(int dTerm) {
        this.dTerm = dTerm;
    }

    public String getdDescription() {
        return dDescription;
    }

    public void setdDescription(String dDescription) {
        this.dDescription = dDescription;
    }

    public String getdDate() {
        return dDate;
    }

    public void setdDate(String dDate) {
        this.dDate = dDate;
    }
}
