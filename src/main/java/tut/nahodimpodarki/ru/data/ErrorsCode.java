/*
 * Maps numeric API error codes 0 to 15 to Russian descriptions for display. The constructor builds
 * the table once. getErrorDesc then looks up a code by its list position, and for code 15 it also
 * writes a zero start count back through Config before returning the text.
 */
package tut.nahodimpodarki.ru.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.functions.groupage.GroupItemEntity;

public class ErrorsCode {

    private List<GroupItemEntity> mItemsCollection;
    private Context mContext;

    public ErrorsCode(Context context) {
        mContext = context;
        mItemsCollection = new ArrayList<>();
        onFillErrors();
    }

    private void onFillErrors() {

        // Clearing first keeps each index equal to its code if this runs again. Each add uses an
        // explicit index that matches the code stored in the entity.
        mItemsCollection.clear();
        mItemsCollection.add(0, new GroupItemEntity("Пустой запрос", 0));
        mItemsCollection.add(1, new GroupItemEntity("Неправильная версия API", 1));
        mItemsCollection.add(2, new GroupItemEntity("Не передан идентификатор приложения", 2));
        mItemsCollection.add(3, new GroupItemEntity("Приложения с таким APPID не зарегистрировано", 3));
        mItemsCollection.add(4, new GroupItemEntity("Неправильный хэш", 4));
        mItemsCollection.add(5, new GroupItemEntity("Не удалось зарегистрировать пользователя", 5));
        mItemsCollection.add(6, new GroupItemEntity("Пустой пароль", 6));
        mItemsCollection.add(7, new GroupItemEntity("E-mail занят", 7));
        mItemsCollection.add(8, new GroupItemEntity("Некорректный E-mail", 8));
        mItemsCollection.add(9, new GroupItemEntity("Логин занят", 9));
        mItemsCollection.add(10, new GroupItemEntity("Пустой логин", 10));
        mItemsCollection.add(11, new GroupItemEntity("Не удалось зарегистрировать приложение", 11));
        mItemsCollection.add(12, new GroupItemEntity("Пустое имя запроса", 12));
        mItemsCollection.add(13, new GroupItemEntity("Ошибка декодирования JSON данных", 13));
        mItemsCollection.add(14, new GroupItemEntity("Неизвестное имя запроса", 14));
        mItemsCollection.add(15, new GroupItemEntity("Авторизация не удалась", 15));

    }

    public String getErrorDesc(int id) {
        // An authorization failure resets the app start counter
        if (id == 15) {
            Config config = Config.getConfig(mContext);
            config.setCountStartApp(0);
            config.saveConfig();
        }
        // Looks up by position, so any code outside 0 to 15 throws IndexOutOfBoundsException. For
        // example, 16 fails, while 7 returns the entry built with code 7.
        return mItemsCollection.get(id).Name;
    }
}
