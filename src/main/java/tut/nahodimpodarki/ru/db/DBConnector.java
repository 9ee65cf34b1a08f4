/*
 * Wraps one SQLite file holding three tables, data, hierarchy and vocabulary, behind a single
 * shared instance. getInstance builds the helper and opens a read-write connection kept in
 * dataBase, first letting SQLiteOpenHelper create the file and run onCreate when the file is
 * absent. Inserts, transaction control and getAllData go through dataBase. The list queries, the
 * cursor queries and removeTable use the helper's own connection from getReadableDatabase. Queries
 * join hierarchy to data on tid and filter by parent, then either pack rows three per Thermaes or
 * Professions object or hand back raw cursors.
 */
package tut.nahodimpodarki.ru.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.data.GeoData;
import tut.nahodimpodarki.ru.data.Professions;
import tut.nahodimpodarki.ru.data.Thermaes;

//Класс, который инкапсулирует в себе все операции
// с таблицами и данными, расположеным внутри базы данных
public class DBConnector extends SQLiteOpenHelper {

    private static final String TAG = "DBConnector";

    private final String TABLE_PROFESSIONS = "profession";
    private final String TABLE_FEATURES_ITEMS = "features_items";
    private final String TABLE_WHOM = "whom";

    /**
     * This name is both the name passed to SQLiteOpenHelper and the file name appended to
     * databasePath, so checkDataBase and openDataBase find exactly the file the helper creates.
     */
    public static final String DATABASE_NAME = "InnerDB";
    private String databasePath;
    public final Context context;
    /**
     * A second connection, opened directly from the file in read-write mode and separate from the
     * helper's own; the add methods and transaction methods rely on it being set.
     */
    public SQLiteDatabase dataBase;

    /**
     * Set once by getInstance and then reused; the Context from that first call is the one kept in
     * context.
     */
    private static DBConnector instance;

    /**
     * Version 1 goes to SQLiteOpenHelper. onUpgrade is empty, so raising the version would not
     * change the schema. The path is the folder where SQLiteOpenHelper creates the file.
     */
    private DBConnector(Context context, String databaseName) {
        super(context, databaseName, null, 1);
        this.context = context;
        // getParent drops the file name and "/" is added back, so databasePath + DATABASE_NAME
        // rebuilds the same full path.
        databasePath = context.getDatabasePath(databaseName).getParent() + "/";
    }

    /**
     * Returns the single shared instance, opening the database on the first call.
     * @param context
     * @return DBConnector
     */
    public static DBConnector getInstance(Context context) {
        // Later calls return the first instance whatever Context they pass; because openDataBase
        // runs here, dataBase is already set when the instance is returned.
        if (instance == null) {
            instance = new DBConnector(context, DATABASE_NAME);
            instance.openDataBase();
        }

        return instance;
    }

    public String getDatabasePath() {
        return databasePath;
    }

    public void createDataBase() {
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // On a missing file, getReadableDatabase makes SQLiteOpenHelper create it and call
            // onCreate, so the three tables exist before openDataBase opens the file directly; the
            // returned connection is not kept here.
            this.getReadableDatabase();
        } else {
            Log.i(TAG, "Database already exists");
        }
    }

    private boolean checkDataBase() {

        return new File(getDatabasePath() + DATABASE_NAME).exists();
    }

    public void createTableData(SQLiteDatabase db) {

        // data rows carry tid, vid and name; _id is only a row key, and the query methods match
        // rows by tid rather than by _id.
        db.execSQL("create table data (_id integer primary key autoincrement,"
                + "tid integer,"
                + "vid integer,"
                + "name text" + ");");
    }

    public void createTableHierarchy(SQLiteDatabase db) {

        // hierarchy links a tid to a parent. Queries join it to data on tid, so a data row appears
        // under each parent it has a hierarchy row for, once per matching row.
        db.execSQL("create table hierarchy (_id integer primary key autoincrement,"
                + "tid integer,"
                + "vid integer,"
                + "parent integer" + ");");
    }

    public void createTableVocabulary(SQLiteDatabase db) {

        // vocabulary pairs a vid with a name; removeTable clears it by vid together with the other
        // two tables.
        db.execSQL("create table vocabulary (_id integer primary key autoincrement,"
                + "vid integer,"
                + "name text" + ");");
    }

    /**
     * These act on dataBase, the connection the add methods write to. Inserts made between
     * beginTransaction and endTransaction commit together, and endTransaction without
     * setTransactionSuccessful rolls them back.
     */
    public void beginTransaction() {
        dataBase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        dataBase.setTransactionSuccessful();
    }

    public void endTransaction() {
        dataBase.endTransaction();
    }

    public void addData(int tid, int vid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("tid", tid);
        cv.put("vid", vid);
        cv.put("name", name);
        // insert returns the new row id, or -1 on failure; the value is dropped, so the caller
        // gets no sign that a row was not written.
        dataBase.insert("data", null, cv);
    }

    public void addHierarchy(int tid, int parent, int vid) {
        ContentValues cv = new ContentValues();
        cv.put("tid", tid);
        cv.put("parent", parent);
        cv.put("vid", vid);
        dataBase.insert("hierarchy", null, cv);
    }

    public void addVocabulary(int vid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("vid", vid);
        cv.put("name", name);
        dataBase.insert("vocabulary", null, cv);
    }

    public SQLiteDatabase openDataBase() throws SQLException {

        // Opens only while dataBase is null. createDataBase runs first so that the file and its
        // tables exist before the direct open.
        if (dataBase == null) {
            createDataBase();
            dataBase = SQLiteDatabase.openDatabase(databasePath + DATABASE_NAME, null,
                    SQLiteDatabase.OPEN_READWRITE);
        }
        return dataBase;
    }

    @Override
    public synchronized void close() {

        // Closes the direct connection first, then lets SQLiteOpenHelper close its own.
        if (dataBase != null) {
            dataBase.close();
        }

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableData(db);
        createTableHierarchy(db);
        createTableVocabulary(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public Cursor getAllData(String TABLE_NAME) {
        // Returns every row and column of the named table through dataBase; the caller owns the
        // cursor and must close it.
        return dataBase.query(TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Packs the children of parent type three rows per Thermaes. Example with 7 rows: the first
     * pass reads rows 1 to 3, the loop's moveToNext lands on row 4, and the second pass reads rows
     * 4 to 6. The third pass reads row 7, then moves past the end, so the next read throws and the
     * catch prints it. That object keeps tid 0 and name "" in its second and third slots, and the
     * final moveToNext returns false.
     */
    public List<Thermaes> getAllTermaes(int type){
        // list, который формируем
        List<Thermaes> mTermaes = new ArrayList<>();
        // запрос в БД
        String selectQuery = "SELECT d.tid, d.name FROM "
                + "hierarchy h INNER JOIN data d ON h.tid = d.tid WHERE parent = " + type;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // добавляем в список до тех пор, пока не пройдемся по таблице
        if (cursor.moveToFirst()) {
            do {

                // Resets the shared slots so that a short last group gets 0 and "" instead of the
                // previous group's values; calls that use these fields must not overlap on the
                // shared instance.
                setVariableWhow();

                try {
                    // The result columns are named tid and name, without the d. prefix, which is
                    // what getColumnIndex looks up.
                    idOne = cursor.getInt(cursor.getColumnIndex("tid"));
                    nameOne = cursor.getString(cursor.getColumnIndex("name"));
                    // Advancing inside the try is what takes in the second and third rows of each
                    // group; the while test then moves to the first row of the next group.
                    cursor.moveToNext();
                    idTwo = cursor.getInt(cursor.getColumnIndex("tid"));
                    nameTwo = cursor.getString(cursor.getColumnIndex("name"));
                    cursor.moveToNext();
                    idThree = cursor.getInt(cursor.getColumnIndex("tid"));
                    nameThree = cursor.getString(cursor.getColumnIndex("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTermaes.add(new Thermaes(idOne, nameOne, idTwo,  nameTwo, idThree,  nameThree));

            } while (cursor.moveToNext());
        }
        cursor.close();

        // This closes the helper connection obtained above, not dataBase, so the connection used
        // by inserts stays open.
        db.close();
        return mTermaes;
    }

    private void setVariableWhow() {
        typeOne = 0;
        _idOne = 0;
        idOne = 0;
        nameOne = "";
        typeTwo = 0;
        _idTwo = 0;
        idTwo = 0;
        nameTwo = "";
        typeThree = 0;
        _idThree = 0;
        idThree = 0;
        nameThree = "";
    }

    /**
     * Scratch slots for one group of three rows, reused by both grouping methods and cleared by
     * setVariableWhow before every group.
     */
    int typeOne;
    int _idOne;
    int idOne;
    String nameOne;
    int typeTwo;
    int _idTwo;
    int idTwo;
    String nameTwo;
    int typeThree;
    int _idThree;
    int idThree;
    String nameThree;



    /**
     * @return Возвращает список профессий из БД
     */
    public List<Professions> getAllProfessions() {
        // list, который формируем
        List<Professions> mProfessions = new ArrayList<>();
        // запрос в БД
        String selectQuery = "SELECT d.tid, d.name FROM "
                + "hierarchy h INNER JOIN data d ON h.tid = d.tid WHERE parent = 1653";

        // Uses the same three-per-object grouping as getAllTermaes, with the parent fixed in the
        // query instead of passed in; a row count not divisible by three leaves 0 and "" in the
        // unused slots of the last object.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // добавляем в список до тех пор, пока не пройдемся по таблице
        if (cursor.moveToFirst()) {
            do {

                setVariableWhow();

                try {
                    idOne = cursor.getInt(cursor.getColumnIndex("tid"));
                    nameOne = cursor.getString(cursor.getColumnIndex("name"));
                    cursor.moveToNext();
                    idTwo = cursor.getInt(cursor.getColumnIndex("tid"));
                    nameTwo = cursor.getString(cursor.getColumnIndex("name"));
                    cursor.moveToNext();
                    idThree = cursor.getInt(cursor.getColumnIndex("tid"));
                    nameThree = cursor.getString(cursor.getColumnIndex("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mProfessions.add(new Professions(idOne, nameOne, idTwo,  nameTwo, idThree,  nameThree));

            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        return mProfessions;
    }

    public Cursor getAllFeaturesItems(int type){
        // запрос в БД
        String selectQuery = "SELECT d.tid, d.name FROM "
                + "hierarchy h INNER JOIN data d ON h.tid = d.tid WHERE parent = " + type;

        // The cursor stays open on the helper connection, and this method does not close the
        // database; the caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Example: type1 5 and type2 7 give WHERE parent in (5, 7), so children of both parents come
     * back in one cursor, in no order that the query sets.
     */
    public Cursor getAllFeaturesItems(int type1, int type2){
        // запрос в БД
        String selectQuery = "SELECT d.tid, d.name FROM "
                + "hierarchy h INNER JOIN data d ON h.tid = d.tid WHERE parent in ("
                + type1 + ", " + type2 + ")";

        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(selectQuery, null);
    }

    public void removeTable(String key) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Deletes every row whose vid equals key from all three tables, with key bound as an
        // argument. The three deletes are not in one transaction, so a failure partway leaves the
        // earlier tables already cleared.
        db.delete("data", "vid=?", new String[]{key});
        db.delete("hierarchy", "vid=?", new String[]{key});
        db.delete("vocabulary", "vid=?", new String[]{key});
        db.close();
    }

    public List<GeoData> getGeoData(){
        List<GeoData> geoData = new ArrayList<>();

        // Reads data rows with vid 13 directly, without joining hierarchy.
        String selectQuery = "SELECT tid, name FROM "
                + "data WHERE vid = 13";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // These live outside the loop, so if reading a row throws, that row's GeoData repeats the
        // previous row's values, or "" and 0 for the first row.
        String name = "";
        int tid = 0;

        if (cursor.moveToFirst()) {
            do {
                try {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    tid = cursor.getInt(cursor.getColumnIndex("tid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                geoData.add(new GeoData(name, tid));

            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        return geoData;
    }


}
