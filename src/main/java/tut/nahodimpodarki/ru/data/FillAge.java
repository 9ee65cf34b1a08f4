/*
 * Fills one list of label and id pairs (age ranges, gendered words and other group labels) at
 * construction and answers lookups on it by position or by id. getSexAgeById finds an entry by id
 * and puts a gendered word in front of its name. That word comes from getSexByAgeId, which reads
 * fixed positions 8 to 11, so those positions must survive any edit to onFillAge.
 */
package tut.nahodimpodarki.ru.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.functions.groupage.GroupItemEntity;

public class FillAge {
    private List<GroupItemEntity> mItemsCollection;
    private Context mContext;

    public FillAge(Context context){
        mContext = context;
        mItemsCollection = new ArrayList<>();
        onFillAge();

    }

    /**
     * add(index, item) inserts and shifts later entries right. The ("Мужчина", 2) entry added at
     * 12 is therefore pushed on by each later insert and ends at index 25. The list ends with 26
     * entries, with "Девушке" at 12 and "Малыш" at 24.
     */
    private void onFillAge(){
        mItemsCollection.clear();
        mItemsCollection.add(0, new GroupItemEntity("2 - 5", 2338));
        mItemsCollection.add(1, new GroupItemEntity("6 - 9", 2336) );
        mItemsCollection.add(2, new GroupItemEntity("10 - 13", 2284));
        mItemsCollection.add(3, new GroupItemEntity("14 - 17", 2283));
        mItemsCollection.add(4, new GroupItemEntity("18 - 25", 2285));
        mItemsCollection.add(5, new GroupItemEntity("26 - 37", 2286));
        mItemsCollection.add(6, new GroupItemEntity("38 - 55", 2287));
        mItemsCollection.add(7, new GroupItemEntity("56+", 2288));

        mItemsCollection.add(8, new GroupItemEntity("Женщина", 1));
        mItemsCollection.add(9, new GroupItemEntity("Мужчина", 0));

        mItemsCollection.add(10, new GroupItemEntity("Парень", 3));
        mItemsCollection.add(11, new GroupItemEntity("Девушка", 4));

        mItemsCollection.add(12, new GroupItemEntity("Мужчина", 2));
        mItemsCollection.add(12, new GroupItemEntity("Девушке", 5));
        mItemsCollection.add(13, new GroupItemEntity("Женщине", 6));

        mItemsCollection.add(14, new GroupItemEntity("Парню", 7));
        mItemsCollection.add(15, new GroupItemEntity("Мужчине", 8));

        mItemsCollection.add(16, new GroupItemEntity("Что ей нравится?", 9));
        mItemsCollection.add(17, new GroupItemEntity("Что ему нравится?", 10));
        mItemsCollection.add(18, new GroupItemEntity("Другое", 2));

        mItemsCollection.add(19, new GroupItemEntity("Малышу", 11));

        mItemsCollection.add(20, new GroupItemEntity("Семье", 12));
        mItemsCollection.add(21, new GroupItemEntity("Любимцу", 13));
        mItemsCollection.add(22, new GroupItemEntity("Группе", 14));

        mItemsCollection.add(23, new GroupItemEntity("Малыши", 2518));

        mItemsCollection.add(24, new GroupItemEntity("Малыш", 15));
    }

    /**
     * age is a list position from 0 to 25, not an id; any other value throws
     * IndexOutOfBoundsException.
     */
    public String getAgeName(int age){
        return mItemsCollection.get(age).Name;
    }

    public int getAgeId(int age){
        return mItemsCollection.get(age).id;
    }

    /**
     * sex 0 gives the male word and any other value the female one. ageIds 2287 and 2288 use
     * positions 9 and 8, and every other id uses 10 and 11, so sex 1 with 2284 gives "Девушка".
     */
    public String getSexByAgeId(int sex, int ageId){
        String gender;
        if (ageId == 2287 || ageId == 2288) {
            if (sex == 0) gender = mItemsCollection.get(9).Name;
            else gender = mItemsCollection.get(8).Name;
        }else {
            if (sex == 0) gender =  mItemsCollection.get(10).Name;
            else gender =  mItemsCollection.get(11).Name;
        }
        return gender;
    }

    /**
     * Returns at the first id match, so the duplicated id 2 resolves to "Другое" at position 18.
     * sex 0 with ageId 2288 gives "Мужчина 56+". With no match the result is the empty string.
     */
    public String getSexAgeById(int sex, int ageId){
        String result = "";
        for (int i = 0; i < mItemsCollection.size(); i++){
            GroupItemEntity item = mItemsCollection.get(i);
            if (item.id == ageId){
                result = getSexByAgeId(sex, ageId)+ " " + item.Name;
                return result;
            }
        }
        return result;
    }
}
