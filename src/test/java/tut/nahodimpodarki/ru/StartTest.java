/*
 * Drives the app's start through the splash screen under Robolectric, against the server that
 * AppTestBase reaches. The tests cover several start paths. A first run loads the local
 * vocabularies and config, and a version change reloads only the affected vocabulary. A saved
 * login opens the main menu, a refused login closes the splash, and with no network it closes with
 * a toast. Most tests call firstStart first, then change Config or the database and launch
 * SplashScreenActivity again to observe its next decision.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;

public class StartTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Closes the cursor after reading its size, so callers can pass a rawQuery inline.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void firstRunLoadsTheVocabulariesAndOpensRegistration() {
        firstStart();
        DBConnector db = DBConnector.getInstance(app());
        assertFalse(db.getAllProfessions().isEmpty());
        assertFalse(db.getAllTermaes(WhoThermaesActivity.MALE).isEmpty());
        assertFalse(db.getGeoData().isEmpty());
        // A first start counts as start number one, and the server must have assigned a positive
        // app id.
        assertEquals(1, Config.getConfig(app()).getCountStartApp());
        assertTrue(Config.getConfig(app()).getAppId() > 0);
    }

    /** Only the tables of the vids whose version changed are reloaded. */
    @Test
    public void updateReplacesOnlyTheChangedVocabularies() {
        firstStart();
        DBConnector db = DBConnector.getInstance(app());
        // Adds marker rows under 2 and 13, so the test can see afterwards which vocabulary was
        // replaced.
        db.addData(99001, 2, "kept");
        db.addData(99002, 13, "dropped");
        Config config = Config.getConfig(app());
        // Sets the stored version of 13 to 0, so the next start sees it as changed while 2 stays
        // current.
        config.setVer(13, 0);
        config.saveConfig();
        int geo = db.getGeoData().size();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitForStarted(MainActivity.class);
        drainRequests();
        // getGeoData counted the marker row added under 13, so reloading 13 brings the size back
        // down by one.
        assertEquals(geo - 1, db.getGeoData().size());
        assertEquals(1, count(db.getReadableDatabase().rawQuery("SELECT * FROM data WHERE tid = 99001", null)));
        assertEquals(0, count(db.getReadableDatabase().rawQuery("SELECT * FROM data WHERE tid = 99002", null)));
    }

    /** After a login with auto set, a later start logs in by itself and opens the main menu. */
    @Test
    public void laterStartLogsInAndOpensTheMainMenu() throws Exception {
        firstStart();
        // The nanoTime suffix keeps the e-mail unique across runs, because registering an address
        // that is already taken is refused.
        JSONObject user = send(RequestContainer.getRegUserRequest("start" + System.nanoTime() + "@example.com", 0, 2285, 0));
        Config config = Config.getConfig(app());
        config.setLogin(user.getString("login"));
        config.setPass(user.getString("pass"));
        config.setAuto(true);
        config.saveConfig();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent menu = waitForStarted(MainScreenActivity.class);
        // The menu receives its data in extras: a positive default geo, an empty collection for
        // the new user, and a geo list JSON that has a root.
        assertTrue(menu.getIntExtra("default_geo", -1) > 0);
        assertEquals(0, menu.getIntExtra("count_in_collection", -1));
        assertTrue(new JSONObject(menu.getStringExtra("geolist")).has("root"));
    }

    /** A refused login closes the splash screen. */
    @Test
    public void refusedLoginClosesTheScreen() {
        firstStart();
        Config config = Config.getConfig(app());
        config.setLogin("nobody@example.com");
        config.setPass("wrong");
        config.setAuto(true);
        config.saveConfig();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The login reply arrives asynchronously, so this polls until the splash finishes instead
        // of checking right after setup.
        waitFor("splash closed", splash::isFinishing);
    }

    @Test
    public void withoutNetworkTheScreenClosesWithANotice() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash finish during setup and show the notice straight
        // away.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals("Нет соединения с Интернетом...", ShadowToast.getTextOfLatestToast());

        // The toast is cleared so that the next assertion can only pass if the connectivity
        // broadcast shows the notice again.
        ShadowToast.reset();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Нет соединения с Интернетом...", ShadowToast.getTextOfLatestToast());
    }
}
