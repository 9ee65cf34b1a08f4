package tut.nahodimpodarki.ru.functions.groupage;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс GroupEntity, для группы
 */
public class GroupEntity {
    public String Name;
    public List<GroupItemEntity> GroupItemCollection;

    /**
     * Конструктор
     * @param name - имя группы
     */
    public GroupEntity(String name){
        this.Name = name;
        // Starts empty so callers can add items without a null check.
        GroupItemCollection = new ArrayList<GroupItemEntity>();
    }
}
