package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.utils.SharedParameters;

/**
 * Runs the app under Robolectric against the stand-in server, which starts once per JVM unless
 * api.url already names a server. Each test starts with fresh settings and database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        if (System.getProperty("api.url") == null) {
            System.setProperty("api.url", StandInServer.start());
        }
    }

    @Before
    public void freshSingletons() throws Exception {
        clearStatic(Config.class, "instance");
        clearStatic(DBConnector.class, "instance");
        clearStatic(SharedParameters.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; replies arrive on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The first run of the app: the splash screen registers the device, loads the vocabularies and opens registration. */
    protected static Intent firstStart() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent registration = waitForStarted(MainActivity.class);
        drainRequests();
        return registration;
    }

    /**
     * After the first run, registers a new user (female, 18-25) as registration does, keeps it in
     * Config, and returns the intent of the main menu with the getdata reply's extras.
     */
    protected static Intent signIn() {
        firstStart();
        try {
            Config config = Config.getConfig(RuntimeEnvironment.getApplication());
            JSONObject user = send(RequestContainer.getRegUserRequest("user" + System.nanoTime() + "@example.com", 1, 2284, config.getAppId()));
            config.setToken(user.getString("token"));
            config.setLogin(user.getString("login"));
            config.setPass(user.getString("pass"));
            config.setIdSex(1);
            config.setIdAge(2284);
            config.saveConfig();
            JSONObject data = send(RequestContainer.getEventGiftRequest(config.getToken())).getJSONObject("data");
            Intent menu = new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class);
            menu.putExtra("default_geo", data.getInt("default_geo"));
            menu.putExtra("count_in_collection", data.getInt("count_in_collection"));
            menu.putExtra("geolist", data.getJSONObject("geolist").toString());
            return menu;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends a request through the app's HTTP channel and returns the parsed reply. */
    protected static JSONObject send(RequestContainer rc) {
        final String[] reply = new String[1];
        rc.setResponseListener(r -> reply[0] = String.valueOf(r.getResponse()));
        HTTPConnector.getInstance().SendRequest(rc);
        waitFor(rc.getType() + " reply", () -> reply[0] != null);
        try {
            return new JSONObject(reply[0]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** The channel handles one request at a time: once this reply is in, every earlier reply has been handled. */
    protected static void drainRequests() {
        send(RequestContainer.getCheckVerRequest());
    }

    /** Waits until the app starts an activity of the given class, and returns its intent. */
    protected static Intent waitForStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
