/*
 * Reads every setting from the "Config" preferences file once, in the private constructor, and
 * keeps them in fields. Setters change only memory until saveConfig() writes all fields and
 * vocabulary versions in one commit, so a caller that skips saveConfig() loses its changes at
 * process end. Vocabulary versions are stored under keys made of the "ver_" prefix and the
 * vocabulary id. The constructor collects them by scanning every stored key, and getVer/setVer
 * read and change that map.
 */
package tut.nahodimpodarki.ru;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, kept in SharedPreferences; one instance per process. saveConfig() writes
 * them all at once.
 */
public class Config {

    private static final String PREFS = "Config";
    private static final String VER = "ver_";

    private static Config instance;

    private SharedPreferences prefs;
    private String token;
    private String login;
    private String pass;
    private boolean auto;
    private int appId;
    private int countStartApp;
    private int idAge;
    private int idSex;
    private int count_in_collection;
    private int days_of_next_event;
    /**
     * Vocabulary id to version, filled from the "ver_" keys; for example, a stored "ver_13" = 4
     * becomes the entry 13 → 4.
     */
    private Map<Integer, Integer> vers = new HashMap<Integer, Integer>();

    private Config(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        token = prefs.getString("token", "");
        login = prefs.getString("login", "");
        pass = prefs.getString("pass", "");
        auto = prefs.getBoolean("auto", false);
        appId = prefs.getInt("appId", 0);
        countStartApp = prefs.getInt("countStartApp", 0);
        // -1 marks age and sex as unset; setIdAge and setIdSex turn null into the same -1.
        idAge = prefs.getInt("idAge", -1);
        idSex = prefs.getInt("idSex", -1);
        count_in_collection = prefs.getInt("count_in_collection", 0);
        days_of_next_event = prefs.getInt("days_of_next_event", -1);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // The key's text after the prefix becomes the id, e.g. "ver_13" gives 13. The value is
            // cast to Integer because saveConfig writes it with putInt. A prefixed key with a
            // non-numeric rest would throw NumberFormatException.
            if (e.getKey().startsWith(VER)) vers.put(Integer.valueOf(e.getKey().substring(VER.length())), (Integer) e.getValue());
        }
    }

    /**
     * Creates the settings on the first call.
     */
    public static Config getConfig(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the single instance
            // does not hold on to an Activity.
            instance = new Config(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * null until getConfig(Context) has been called.
     */
    public static Config getConfig() {
        return instance;
    }

    public void saveConfig() {
        SharedPreferences.Editor editor = prefs.edit();
        // The versions go into the same editor as the other fields, so everything is written by
        // the single commit below.
        for (Map.Entry<Integer, Integer> e : vers.entrySet()) {
            editor.putInt(VER + e.getKey(), e.getValue());
        }
        // commit() writes synchronously on the calling thread before returning.
        editor
                .putString("token", token)
                .putString("login", login)
                .putString("pass", pass)
                .putBoolean("auto", auto)
                .putInt("appId", appId)
                .putInt("countStartApp", countStartApp)
                .putInt("idAge", idAge)
                .putInt("idSex", idSex)
                .putInt("count_in_collection", count_in_collection)
                .putInt("days_of_next_event", days_of_next_event)
                .commit();
    }

    /**
     * The version of vocabulary vid; -1 until it has been loaded.
     */
    public int getVer(int vid) {
        Integer ver = vers.get(vid);
        // A vocabulary never stored, say 13 on first start, gives -1, which callers can compare
        // with a server version to decide on a reload.
        return ver != null ? ver : -1;
    }

    public void setVer(int vid, int ver) {
        vers.put(vid, ver);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public boolean getAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getCountStartApp() {
        return countStartApp;
    }

    public void setCountStartApp(int countStartApp) {
        this.countStartApp = countStartApp;
    }

    public int getIdAge() {
        return idAge;
    }

    public void setIdAge(Integer idAge) {
        // A null age from a caller is stored as -1, the same value the constructor uses when
        // nothing is saved.
        this.idAge = idAge != null ? idAge : -1;
    }

    public int getIdSex() {
        return idSex;
    }

    public void setIdSex(Integer idSex) {
        this.idSex = idSex != null ? idSex : -1;
    }

    public int getCount_in_collection() {
        return count_in_collection;
    }

    public void setCount_in_collection(int count_in_collection) {
        this.count_in_collection = count_in_collection;
    }

    public int getDays_of_next_event() {
        return days_of_next_event;
    }

    public void setDays_of_next_event(int days_of_next_event) {
        this.days_of_next_event = days_of_next_event;
    }
}
