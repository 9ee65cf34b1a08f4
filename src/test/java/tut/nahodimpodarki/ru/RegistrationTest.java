/*
 * Covers the first-start form, the sex-age picker, the login screen for an e-mail already taken,
 * and automatic later starts, each of which ends in the main menu intent. Tests begin with
 * firstStart's intent, click form buttons by id, and read what was stored through Config and
 * SharedParameters. E-mails built with System.nanoTime keep server accounts from colliding between
 * runs. assertMenuExtras is the shared check on the menu intent: a positive default geo, an empty
 * collection, and a geo list that has a root.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.utils.SharedParameters;
import tut.nahodimpodarki.ru.views.AgeSexDialog;

public class RegistrationTest extends AppTestBase {

    private static Config config() {
        return Config.getConfig(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks in argument order, which matters for a sex button followed by an age button.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private static void assertMenuExtras(Intent menu) throws Exception {
        assertTrue(menu.getIntExtra("default_geo", -1) > 0);
        // The menu is expected to report 0 collection items for an account that has just been made
        // or logged into.
        assertEquals(0, menu.getIntExtra("count_in_collection", -1));
        assertTrue(new JSONObject(menu.getStringExtra("geolist")).has("root"));
    }

    /** Enter asks for the contacts choice first; then the form registers and opens the main menu. */
    @Test
    public void formRegistersAndOpensTheMainMenu() throws Exception {
        MainActivity main = open(MainActivity.class, firstStart());
        click(main, R.id.btnEnter);
        // The first Enter, with no contacts choice made, is expected to show the contacts-choice
        // message instead of registering.
        assertEquals(main.getString(R.string.using_contacts_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        String email = "form" + System.nanoTime() + "@example.com";
        // Female with 18-25 is later read back from Config as idSex 1 and idAge 2285.
        click(main, R.id.btnFemale, R.id.btn1825, R.id.enable_using_contacts);
        ((EditText) main.findViewById(R.id.etEmail)).setText(email);
        click(main, R.id.btnEnter);
        // A getdata reply without its data closes the progress dialog all the same.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        RequestContainer broken = RequestContainer.getEventGiftRequest("");
        broken.setResponseListener(main);
        // isShowing is checked right after setResponse with no wait, so the reply must reach the
        // listener synchronously.
        broken.setResponse("{\"status\":\"ok\"}");
        assertFalse(progress.isShowing());
        // The registration itself still goes on and starts the menu, despite the extra reply.
        assertMenuExtras(waitForStarted(MainScreenActivity.class));
        assertEquals(email, config().getLogin());
        assertFalse(config().getToken().isEmpty());
        assertEquals(1, config().getIdSex());
        assertEquals(2285, config().getIdAge());
        assertTrue(SharedParameters.getInstance(main).getUseContacts());
    }

    /** Enter with no sex or age opens the picker, whose choice registers the same way. */
    @Test
    public void pickerRegistersWhenSexOrAgeIsMissing() throws Exception {
        MainActivity main = open(MainActivity.class, firstStart());
        // enabled gives contacts leave; with no sex or age chosen, Enter opens an AgeSexDialog.
        click(main, R.id.enabled, R.id.btnEnter);
        AgeSexDialog picker = (AgeSexDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btnMale).performClick();
        // Male with age 38 is stored as idSex 0 and idAge 2287.
        picker.findViewById(R.id.btnAge38).performClick();
        picker.findViewById(R.id.btnAccept).performClick();
        assertMenuExtras(waitForStarted(MainScreenActivity.class));
        assertEquals(0, config().getIdSex());
        assertEquals(2287, config().getIdAge());
        assertTrue(SharedParameters.getInstance(main).getUseContacts());

        // After registering, the form still responds, and choosing again only updates the result
        // line.
        click(main, R.id.btnFemale, R.id.btn1825);
        assertEquals("Вы Девушка 18 - 25 лет", text(main, R.id.tvResult));
    }

    /**
     * A taken e-mail opens the login screen with it filled in; a wrong password shows code 15's
     * text (and resets the start count), the right one opens the main menu, and a later start
     * logs in by itself.
     */
    @Test
    public void takenEmailLogsInThroughTheLoginScreen() throws Exception {
        Intent registration = firstStart();
        String email = "taken" + System.nanoTime() + "@example.com";
        // The address is registered directly first so that the form finds it taken. The pass field
        // of this reply is the right password used further down.
        JSONObject user = send(RequestContainer.getRegUserRequest(email, 0, 2285, config().getAppId()));
        MainActivity main = open(MainActivity.class, registration);
        // disabled refuses contacts leave, and male with 25-37 is the profile.
        click(main, R.id.disabled, R.id.btnMale, R.id.btn2537);
        ((EditText) main.findViewById(R.id.etEmail)).setText(email);
        click(main, R.id.btnEnter);
        Intent login = waitForStarted(AutorizationActivity.class);

        AutorizationActivity auth = open(AutorizationActivity.class, login);
        assertEquals(email, ((EditText) auth.findViewById(R.id.etEmailAutorization)).getText().toString());
        EditText password = (EditText) auth.findViewById(R.id.etPasswordAutorization);
        password.setText("wrong");
        click(auth, R.id.btnEnterAutorization);
        waitFor("code 15 text", () -> "Авторизация не удалась".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed login the start count is 0.
        assertEquals(0, config().getCountStartApp());

        password.setText(user.getString("pass"));
        click(auth, R.id.btnEnterAutorization);
        assertMenuExtras(waitForStarted(MainScreenActivity.class));
        // A successful login switches auto-login on, and the splash start below depends on that.
        assertTrue(config().getAuto());

        // With auto-login on, setting up the splash screen is expected to reach the menu without
        // the form.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertMenuExtras(waitForStarted(MainScreenActivity.class));
    }

    /** A later start registers again by itself with the saved sex and age, as the user the form registered. */
    @Test
    public void laterStartRegistersWithTheSavedSexAndAge() throws Exception {
        MainActivity main = open(MainActivity.class, firstStart());
        String email = "later" + System.nanoTime() + "@example.com";
        click(main, R.id.disabled, R.id.btnMale, R.id.btn2537);
        ((EditText) main.findViewById(R.id.etEmail)).setText(email);
        click(main, R.id.btnEnter);
        waitForStarted(MainScreenActivity.class);
        // One gift is added with contact -1 and age id 2286, so the next start's menu should
        // report a collection count of 1.
        send(RequestContainer.getAddCollectionRequest(token(), 101, -1, 0, 2286));

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // This time the splash screen leads to MainActivity, which is expected to register again
        // with no clicks.
        open(MainActivity.class, waitForStarted(MainActivity.class));
        assertEquals(1, waitForStarted(MainScreenActivity.class).getIntExtra("count_in_collection", -1));
        assertEquals(email, config().getLogin());
        assertEquals(0, config().getIdSex());
        // 2286 is the age id stored when the form chose btn2537, and the later start keeps it.
        assertEquals(2286, config().getIdAge());
    }

    /** The result line: the younger groups are a girl or a boy, from 38 on a woman or a man. */
    @Test
    public void resultLineWordsBySexAndAge() {
        MainActivity main = open(MainActivity.class, firstStart());
        TextView result = (TextView) main.findViewById(R.id.tvResult);
        // Each click redraws the line from the current sex and age pair. For example, switching to
        // male while 56+ is chosen gives the man's form of the word.
        click(main, R.id.btnFemale, R.id.btn3855);
        assertEquals("Вы Женщина 38 - 55 лет", result.getText().toString());
        click(main, R.id.btn1013);
        assertEquals("Вы Девушка 10 - 13 лет", result.getText().toString());
        click(main, R.id.btn56more);
        assertEquals("Вы Женщина 56+ лет", result.getText().toString());
        click(main, R.id.btnMale);
        assertEquals("Вы Мужчина 56+ лет", result.getText().toString());
        click(main, R.id.btn1417);
        assertEquals("Вы Парень 14 - 17 лет", result.getText().toString());
    }

    /** Any refusal other than a taken login shows its code's text and closes the form. */
    @Test
    public void otherRegistrationErrorShowsItsTextAndCloses() {
        MainActivity main = open(MainActivity.class, firstStart());
        // The request is only a vehicle: the error reply with code 5 is fed straight to the
        // activity.
        RequestContainer rc = RequestContainer.getRegUserRequest("", 1, 2285, 0);
        rc.setResponseListener(main);
        rc.setResponse("{\"status\":\"error\",\"code\":5}");
        // The toast and the finish may be posted to the main looper, so it is run until idle
        // before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Не удалось зарегистрировать пользователя", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
