/*
 * Holds a name and a tid passed to the constructor and exposes both through getters.
 */
package tut.nahodimpodarki.ru.adapters;

public class Congrat {
    private String type;
    private String name;
    private Integer tid;

    public Congrat (String name, Integer tid){
        this.name = name;
        this.tid = tid;
    }

    public String getName(){
        return name;
    }

    public Integer getTid(){
        return tid;
    }
}
