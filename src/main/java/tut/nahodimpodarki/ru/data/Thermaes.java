/*
 * Holds three id and name pairs set once by the constructor and exposed only through getters, so
 * changing a pair means creating a new instance.
 */
package tut.nahodimpodarki.ru.data;

public class Thermaes {
    private int idOne, idTwo, idThree, _idOne, _idTwo, _idThree, typeOne, typeTwo, typeThree;
    private String nameOne, nameTwo, nameThree;

    /**
     * Arguments alternate id and name for the first, second and third pair, in the same order as
     * Professions.
     */
    public Thermaes(int idOne, String nameOne, int idTwo, String nameTwo, int idThree, String nameThree) {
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
