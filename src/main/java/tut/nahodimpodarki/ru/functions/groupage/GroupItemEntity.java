package tut.nahodimpodarki.ru.functions.groupage;

/**
 * Класс GroupItemEntity, для всех данных (в группе)
 */
public class GroupItemEntity {
    /**
     * Both fields are public; the no-argument constructor leaves Name null and id 0.
     */
    public String Name;
    public int id;

    /**
     * Конструктор
     */
    public GroupItemEntity(){}

    /**
     * Конструктор
     * @param name - имя элемента
     * @param id - уникальный ID
     */
    public GroupItemEntity(String name, int id){
        this.Name = name;
        this.id = id;
    }
}
