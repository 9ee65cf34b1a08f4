package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;

import org.junit.After;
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
import java.util.function.Consumer;

import standin.StandInServer;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.fragments.PeopleFragment;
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

    /**
     * Robolectric keeps one sandbox for all test classes, so the app's statics that carry one
     * test's screens, lists and choices into the next are set back as a new process has them.
     */
    @Before
    public void freshSingletons() throws Exception {
        clearStatic(Config.class, null, "instance");
        clearStatic(DBConnector.class, null, "instance");
        clearStatic(SharedParameters.class, null, "instance");
        clearStatic(ContactsFragment.class, null, "inviteFriends", "searchParam", "lastSearchParam", "adapter", "geolist");
        clearStatic(PeopleFragment.class, null, "geo");
        clearStatic(SearchOptionsActivity.class, null, "btnWho", "btnPrefession", "btnCollectionCouncil", "iam");
        clearStatic(SearchOptionsActivity.class, -1, "idContacts");
        clearStatic(SearchOptionsActivity.class, 0, "idSex", "idAge", "geo");
        clearStatic(SelectPeopleActivity.class, 0, "fullCollection");
        clearStatic(SelectPeopleActivity.class, null, "instance", "btnCollectionCouncil");
        clearStatic(SaveContactsActivity.class, -1, "sexId", "ageId");
        clearStatic(SectionActivity.class, -1, "end");
        clearStatic(WindowsGift.class, 0, "sess_id", "end");
    }

    private static void clearStatic(Class<?> type, Object value, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
    }

    /** The previous test's replies are handled before the next test starts, not in it. */
    @After
    public void finishRequests() {
        drainRequests();
        waitFor("AQuery requests", () -> AbstractAjaxCallback.getActiveCount() == 0);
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
     * After the first run, registers a new user (female, 18-25) and keeps its login for the next
     * start, as the login screen does; returns the main menu's intent that start opens.
     */
    protected static Intent signIn() {
        firstStart();
        try {
            Config config = Config.getConfig(RuntimeEnvironment.getApplication());
            JSONObject user = send(RequestContainer.getRegUserRequest("user" + System.nanoTime() + "@example.com", 1, 2284, config.getAppId()));
            config.setLogin(user.getString("login"));
            config.setPass(user.getString("pass"));
            config.setAuto(true);
            config.setIdSex(1);
            config.setIdAge(2284);
            config.saveConfig();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return autoLogin();
    }

    /** A later start of the app: the splash screen logs in by itself and opens the main menu. */
    protected static Intent autoLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent menu = waitForStarted(MainScreenActivity.class);
        drainRequests();
        return menu;
    }

    /** Opens the main menu, taps one of its buttons and opens the people screen it starts. */
    protected static SelectPeopleActivity openPeople(Intent menu, int menuButtonId) {
        open(MainScreenActivity.class, menu).findViewById(menuButtonId).performClick();
        return open(SelectPeopleActivity.class, waitForStarted(SelectPeopleActivity.class));
    }

    protected static SelectPeopleActivity openPeople(int menuButtonId) {
        return openPeople(signIn(), menuButtonId);
    }

    /** The results screen as the search screen opens it: a girl of 14-17 on the sex-age tab, then find. */
    protected static GiftListActivity searchResults() {
        SelectPeopleActivity people = openPeople(R.id.gifts_search);
        waitFor("sex-age tab", () -> people.findViewById(R.id.btnFemale14_17) != null);
        people.findViewById(R.id.btnFemale14_17).performClick();
        open(SearchOptionsActivity.class, waitForStarted(SearchOptionsActivity.class)).findViewById(R.id.btnFindGifts).performClick();
        return open(GiftListActivity.class, waitForStarted(GiftListActivity.class));
    }

    /** The first result's tile on the results page, and the search reply's first item. */
    protected static View firstTile(GiftListActivity screen) {
        AbsListView tiles = screen.findViewById(R.id.newGridView);
        return tiles.getAdapter().getView(0, null, tiles);
    }

    protected static JSONObject firstItem(GiftListActivity screen) throws JSONException {
        return new JSONObject(screen.getIntent().getStringExtra("json")).getJSONObject("results").getJSONArray("items").getJSONObject(0);
    }

    /** Makes an ApiClient call and waits for its callback; returns the reply, or null on error(). */
    protected static <T> T api(Consumer<ApiClient.ApiCallback<T>> call) {
        Object[] reply = new Object[1];
        boolean[] done = new boolean[1];
        call.accept(new ApiClient.ApiCallback<T>() {
            @Override public void response(T r) { reply[0] = r; done[0] = true; }
            @Override public void error() { done[0] = true; }
        });
        waitFor("ApiClient reply", () -> done[0]);
        @SuppressWarnings("unchecked") T result = (T) reply[0];
        return result;
    }

    protected static String token() {
        return Config.getConfig(RuntimeEnvironment.getApplication()).getToken();
    }

    /** The row the list's adapter makes for that position. */
    protected static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
