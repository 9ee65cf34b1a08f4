/*
 * Holds three id and name pairs set once in the constructor and readable only through getters.
 * There are no setters, so changing a pair means building a new instance.
 */
package tut.nahodimpodarki.ru.data;

public class Professions {
    private int idOne, idTwo, idThree;
    private String nameOne, nameTwo, nameThree;

    /**
     * Arguments alternate id then name for the first, second and third pair.
     */
    public Professions(int idOne, String nameOne, int idTwo, String nameTwo, int idThree, String nameThree) {
        this.idOne = idOne;
        this.nameOne = nameOne;
        this.idTwo = idTwo;
        this.nameTwo = nameTwo;
        this.idThree = idThree;
        this.nameThree = nameThree;
    }

    public int getIdOne() {
        return idOne;
    }

    public String getNameOne() {
        return nameOne;
    }

    public int getIdTwo() {
        return idTwo;
    }

    public String getNameTwo() {
        return nameTwo;
    }

    public int getIdThree() {
        return idThree;
    }

    public String getNameThree() {
        return nameThree;
    }
}
