/*
 * Runs the start screen, where the user picks an age band and a sex, chooses whether contacts may
 * be used, and can enter an email before a registration request is sent. Replies arrive through
 * the ResponseListener callback Response. A successful RegUser reply stores the token, login,
 * password, age id and sex id in the shared Config and then starts an EventGift request. The
 * EventGift reply opens MainScreenActivity with its data. If Config already holds non-negative age
 * and sex ids, onCreate sends the registration at once with an empty email. The progress dialog
 * stays up from sending the registration until the EventGift reply arrives.
 */
package tut.nahodimpodarki.ru;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tut.nahodimpodarki.ru.data.ErrorsCode;
import tut.nahodimpodarki.ru.data.FillAge;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.utils.SharedParameters;
import tut.nahodimpodarki.ru.views.AgeSexDialog;

public class MainActivity extends Activity implements View.OnClickListener,ResponseListener, AgeSexDialog.AgeSexDialogListener {

    public static String TAG = "ProgLife";
    public Context mContext;
    /**
     * Static, so every instance shares it; onCreate builds it again each time, and onShowError
     * reads it.
     */
    static ErrorsCode mErrorsCode;
    public static DBConnector mDB;

    private Button btnAge1013;
    private Button btnAge1417;
    private Button btnAge1825;
    private Button btnAge2537;
    private Button btnAge3855;
    private Button btnAge56more;
    private Button btnFemale;
    private Button btnMale;
    private EditText etEmail;
    private ImageButton btnEnter;

    private RadioButton enabled;
    private RadioButton disabled;
    private TextView changeUsingOfContacts;

    private TextView tvResult;
    /**
     * Boxed Integers, so null means the user has not yet chosen; the Enter button checks for null
     * before it registers.
     */
    private Integer idAge;
    private Integer idSex;
    private ProgressDialog lDialog;
    private ProgressDialog dialog;
    private ImageLoader imgLoader;
    private boolean done;
    private FillAge mFillAge;
    /**
     * These are display names from FillAge, not ids; getTextResult builds the result line from
     * them and may rewrite mSex.
     */
    private String mAge;
    private String mSex;

    /**
     * Static and set in onCreate, so it is null until the first onCreate has run.
     */
    public static Config config;

    /**
     * Index keys passed to FillAge.getAgeName and getAgeId: age bands take 0 to 7, and sex or
     * category keys take 8 to 22.
     */
    public final static int age2_5 = 0;
    public final static int age6_9 = 1;
    public final static int age10_13 = 2;
    public final static int age14_17 = 3;
    public final static int age18_25 = 4;
    public final static int age25_37 = 5;
    public final static int age38_55 = 6;
    public final static int age56_more = 7;

    public final static int FEMALE = 8;
    public final static int MALE = 9;
    public final static int BOY = 10;
    public final static int GIRL = 11;
    public final static int FORGIRL = 12;
    public final static int FORFEMALE = 13;
    public final static int FORBOY = 14;
    public final static int FORMALE = 15;
    public final static int SHELIKES = 16;
    public final static int HELIKES = 17;
    public final static int OTHER = 18;
    public final static int FORTODDLERS = 19;
    public final static int FORFEMILY = 20;
    public final static int FORPETS = 21;
    public final static int FORGROUPS = 22;

    public final static int FEMILY = -11;
    public final static int PETS = -12;
    public final static int GROUPS = -13;
    public final static int TODDLERS = -10;

    /**
     * Compared with the "code" field of a failed RegUser reply; a match sends the user to
     * AutorizationActivity instead of showing an error.
     */
    private final int LOGIN_ALREADY_USED = 9;

    int[][] vidVer;
    int[] vids;
    public String DIALOG_MESSAGE = "Загрузка..";
    public String CHECKVER = "Проверка обновлений..";
    public String AUTORIZATION = "Авторизация";
    public String UPDATE = "Обновление..";
    Activity mActivity;
    private float sizeBigTextButton;
    private float sizeTextButton;

    /**
     * Stays false until the user picks the enabled option; it is saved through SharedParameters
     * just before a registration request goes out.
     */
    boolean useContacts = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mContext = getApplicationContext();
        imgLoader = ImageLoader.getInstance(mContext);
        // The image cache is cleared on every creation of this screen.
        imgLoader.clearCache();
        mActivity = this;
        // Not cancelable, so the user cannot dismiss the wait while a request is in flight; only
        // the Response branches close it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        lDialog = new ProgressDialog(this);
        lDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        lDialog.setCancelable(false);
        mDB = DBConnector.getInstance(mContext);
        mFillAge = new FillAge(mContext);
        mErrorsCode = new ErrorsCode(mContext);
        config = Config.getConfig(getApplicationContext());

        etEmail = (EditText) findViewById(R.id.etEmail);

        btnEnter = (ImageButton)findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(this);

        changeUsingOfContacts = (TextView)findViewById(R.id.enable_using_contacts);
        enabled = (RadioButton)findViewById(R.id.enabled);
        disabled = (RadioButton)findViewById(R.id.disabled);

        // Tapping the label does the same as tapping the enabled radio button.
        changeUsingOfContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enabled.setTextColor(getResources().getColor(R.color.yellowColor));
                enabled.setChecked(true);
                disabled.setTextColor(getResources().getColor(R.color.greyColor));
                disabled.setChecked(false);
                useContacts = true;
            }
        });

        // The radio buttons are kept in step by hand: each handler sets both checked states and
        // both colours, so after any tap exactly one is checked and that one is yellow.
        enabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                enabled.setTextColor(getResources().getColor(R.color.yellowColor));
                enabled.setChecked(true);
                disabled.setTextColor(getResources().getColor(R.color.greyColor));
                disabled.setChecked(false);
                useContacts = true;
            }
        });

        disabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                enabled.setTextColor(getResources().getColor(R.color.greyColor));
                enabled.setChecked(false);
                disabled.setTextColor(getResources().getColor(R.color.yellowColor));
                disabled.setChecked(true);
                useContacts = false;
            }
        });

        btnAge1013 = (Button) findViewById(R.id.btn1013);
        btnAge1013.setOnClickListener(this);
        btnAge1417 = (Button) findViewById(R.id.btn1417);
        btnAge1417.setOnClickListener(this);
        btnAge1825 = (Button) findViewById(R.id.btn1825);
        btnAge1825.setOnClickListener(this);
        btnAge2537 = (Button) findViewById(R.id.btn2537);
        btnAge2537.setOnClickListener(this);
        btnAge3855 = (Button) findViewById(R.id.btn3855);
        btnAge3855.setOnClickListener(this);
        btnAge56more = (Button) findViewById(R.id.btn56more);
        btnAge56more.setOnClickListener(this);
        btnFemale = (Button) findViewById(R.id.btnFemale);
        btnFemale.setOnClickListener(this);
        btnMale = (Button) findViewById(R.id.btnMale);
        btnMale.setOnClickListener(this);
        tvResult=(TextView) findViewById(R.id.tvResult);
        // When offline the screen shows a toast and closes. When online with stored ids (for
        // example age id 3 and sex id 1 from an earlier run), registration is sent without waiting
        // for input.
        if(isOnline()){
            if (config.getIdAge() >= 0 && config.getIdSex() >= 0) {
                idSex = config.getIdSex();
                idAge = config.getIdAge();
                getRegisteredUser("", idSex, idAge, config.getAppId());
            }
        }else{
            Toast.makeText(getApplicationContext(), "Нет соединения с Интернетом...", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Shows the dialog with the update-check message and sends a version request. Response acts
     * only on RegUser and EventGift replies.
     */
    private void checkVersion(){
        dialog.setMessage(CHECKVER);
        dialog.show();
        RequestContainer rc = RequestContainer.getCheckVerRequest();
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }
    private void registerApplication() {
        // Concatenating with "" turns a null number into the text "null" rather than passing null
        // on.
        TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        RequestContainer rc = RequestContainer.getRegAppRequest("" + mPhoneNumber);
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View v) {
        // Sex buttons go through setSex, which sets both the name and the id. Age buttons set the
        // name and id, grey out all six age buttons, then highlight the chosen one.
        switch (v.getId()) {
            case R.id.btnFemale:
                setSex(mFillAge.getAgeName(FEMALE));
                btnMale.setTextColor(getResources().getColor(R.color.greyColor));
                btnFemale.setTextColor(getResources().getColor(R.color.yellowColor));
                break;
            case R.id.btn1013:
                setAge(mFillAge.getAgeName(age10_13));
                setIdAge(mFillAge.getAgeId(age10_13));
                resetColorOfAllAgeButtons();
                btnAge1013.setTextColor(getResources().getColor(R.color.yellowColor));
                break;
            case R.id.btn1417:
                setAge(mFillAge.getAgeName(age14_17));
                setIdAge(mFillAge.getAgeId(age14_17));
                resetColorOfAllAgeButtons();
                btnAge1417.setTextColor(getResources().getColor(R.color.yellowColor));
                break;
            case R.id.btn1825:
                setAge(mFillAge.getAgeName(age18_25));
                setIdAge(mFillAge.getAgeId(age18_25));
                resetColorOfAllAgeButtons();
                btnAge1825.setTextColor(getResources().getColor(R.color.yellowColor));
                break;
            case R.id.btn2537:
                setAge(mFillAge.getAgeName(age25_37));
                setIdAge(mFillAge.getAgeId(age25_37));
                resetColorOfAllAgeButtons();
                btnAge2537.setTextColor(getResources().getColor(R.color.yellowColor));
                break;
            case R.id.btn3855:
                setAge(mFillAge.getAgeName(age38_55));
                setIdAge(mFillAge.getAgeId(age38_55));
                resetColorOfAllAgeButtons();
                btnAge3855.setTextColor(getResources().getColor(R.color.yellowColor));
                break;
            case R.id.btn56more:
                setAge(mFillAge.getAgeName(age56_more));
                setIdAge(mFillAge.getAgeId(age56_more));
                resetColorOfAllAgeButtons();
                btnAge56more.setTextColor(getResources().getColor(R.color.yellowColor));
                break;
            case R.id.btnMale:
                setSex(mFillAge.getAgeName(MALE));
                btnMale.setTextColor(getResources().getColor(R.color.yellowColor));
                btnFemale.setTextColor(getResources().getColor(R.color.greyColor));
                break;
            case R.id.btnEnter:{

                // Enter has three outcomes. If neither contact option is chosen, an alert asks for
                // one. If both ids are set and the device is online, registration is sent.
                // Otherwise AgeSexDialog collects the choice, which comes back through onSetClick.
                if(!enabled.isChecked() && !disabled.isChecked()){

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.using_contacts_message)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else if(idSex != null && idAge != null){
                    if(isOnline()){
                        SharedParameters.getInstance(mContext).saveUseContacts(useContacts);
                        getRegisteredUser(etEmail.getText().toString(), idSex, idAge, config.getAppId());
                    }else {
                        Toast.makeText(mContext, R.string.internet_connection_disabled, Toast.LENGTH_SHORT).show();
                    }
                }else{

                    AgeSexDialog ageSexDialog = new AgeSexDialog(this, true);
                    ageSexDialog.setAgeSexDialogListener(this);
                    ageSexDialog.show();
                    break;
                }
            }
        }
        // Runs after every click, so the summary line updates as soon as both an age and a sex
        // have been picked.
        if (mAge != null && mSex != null) {
            tvResult.setText(getTextResult());
        }
    }

    private void getRegisteredUser(String email, int idSex, int idAge, int appId) {
        // The dialog is shown before the request is sent, so it is already visible if the reply
        // comes back quickly.
        RequestContainer rc = RequestContainer.getRegUserRequest(email, idSex, idAge, appId);
        rc.setResponseListener(this);
        dialog.setMessage(DIALOG_MESSAGE);
        dialog.show();
        HTTPConnector.getInstance().SendRequest(rc);
    }

    private void resetColorOfAllAgeButtons() {
        btnAge1013.setTextColor(getResources().getColor(R.color.greyColor));
        btnAge1417.setTextColor(getResources().getColor(R.color.greyColor));
        btnAge1825.setTextColor(getResources().getColor(R.color.greyColor));
        btnAge2537.setTextColor(getResources().getColor(R.color.greyColor));
        btnAge3855.setTextColor(getResources().getColor(R.color.greyColor));
        btnAge56more.setTextColor(getResources().getColor(R.color.greyColor));
    }

    private String getTextResult() {
        // Rewrites mSex to fit the chosen age. For example, Female with 18–25 becomes the GIRL
        // name, and picking 38–55 afterwards turns it back into the FEMALE name, because the first
        // test accepts either name. The male side works the same way with MALE and BOY.
        if (mSex.equals(mFillAge.getAgeName(FEMALE)) || mSex.equals(mFillAge.getAgeName(GIRL))) {
            if (mAge.equals(mFillAge.getAgeName(age38_55)) || mAge.equals(mFillAge.getAgeName(age56_more))) {
                mSex = mFillAge.getAgeName(FEMALE);
            } else {
                mSex = mFillAge.getAgeName(GIRL);
            }
        } else {
            if (mAge.equals(mFillAge.getAgeName(age38_55)) || mAge.equals(mFillAge.getAgeName(age56_more))) {
                mSex = mFillAge.getAgeName(MALE);
            } else {
                mSex = mFillAge.getAgeName(BOY);
            }
        }

        return "Вы " + mSex + " " + mAge + " лет";
    }

    private void setIdAge(int mIdAge) {
        this.idAge = mIdAge;
    }

    private void setIdSex(int mIdSex) {
        this.idSex = mIdSex;
    }

    private void setSex(String mSex) {
        this.mSex = mSex;
        // Any name other than the FEMALE one maps to the MALE id, so the GIRL or BOY names written
        // by getTextResult never reach this method.
        if (mSex.equals(mFillAge.getAgeName(FEMALE))) {
            setIdSex(mFillAge.getAgeId(FEMALE));
        } else {
            setIdSex(mFillAge.getAgeId(MALE));
        }
    }

    private void setAge(String mAge) {
        this.mAge = mAge;
    }

    @Override
    public void Response(RequestContainer rc) {
        // getString and getInt throw when a key is missing, and the catch then only closes the
        // dialog and prints the stack trace.
        if (rc.getType() == RequestContainer.RequestType.RegUser) {
            String response = rc.getResponse();
            try {
                JSONObject obj = new JSONObject(response);
                // The response carries the token and password, so only the status is logged
                Log.i(TAG, "RegUser: " + obj.optString("status"));
                // On success the dialog is left open, because the EventGift request that follows
                // is still in flight; idAge and idSex are saved as they stand when the reply
                // arrives.
                if (obj.getString("status").equals("ok")) {
                    config.setToken(obj.getString("token"));
                    config.setLogin(obj.getString("login"));
                    config.setPass(obj.getString("pass"));
                    config.setIdAge(idAge);
                    config.setIdSex(idSex);
                    config.saveConfig();
                    RequestContainer rcRed = RequestContainer.getEventGiftRequest(obj.getString("token"));
                    rcRed.setResponseListener(this);
                    HTTPConnector.getInstance().SendRequest(rcRed);
                } else {
                    // The typed email goes to the login screen, so the user does not have to type
                    // it again.
                    if (obj.getInt("code") == LOGIN_ALREADY_USED){
                        Intent intentAuto = new Intent(mContext, AutorizationActivity.class);
                        String email = etEmail.getText().toString();
                        intentAuto.putExtra("email", email);

                        dialog.dismiss();
                        startActivity(intentAuto);
                    } else {
                        // The toast is posted to the UI thread before finish, so the message still
                        // appears as the screen closes.
                        onShowError(obj.getInt("code"));
                        finish();
                    }
                }

            } catch (Exception ex) {
                dialog.dismiss();
                ex.printStackTrace();
            }

        } else if (rc.getType() == RequestContainer.RequestType.EventGift) {
            String response = rc.getResponse();
            try {
                JSONObject obj = new JSONObject(response);
                Log.i(TAG, "EventGift: " + obj.toString());
                // The GeoData request is sent before the status is checked, so it goes out even
                // when EventGift fails. Response has no branch for its reply.
                RequestContainer rc1 = RequestContainer.getGeoData(config.getToken());
                rc1.setResponseListener(this);
                HTTPConnector.getInstance().SendRequest(rc1);
                if (obj.getString("status").equals("ok")) {
                    Intent intent = new Intent(this, MainScreenActivity.class);
                    // Numbers from the "data" object go into the Intent as ints, and the geolist
                    // object goes as its JSON text; MainScreenActivity reads the same keys.
                    JSONObject innerObject = obj.getJSONObject("data");
                    intent.putExtra("default_geo", innerObject.getInt("default_geo"));
                    intent.putExtra("count_in_collection", innerObject.getInt("count_in_collection"));
                    intent.putExtra("days_of_next_event", innerObject.getInt("days_of_next_event"));
                    JSONObject geoObject = innerObject.getJSONObject("geolist");
                    intent.putExtra("geolist", geoObject.toString());
                    dialog.dismiss();
                    startActivity(intent);
                } else {
                    dialog.dismiss();
                    Log.i(TAG, "ERROR" + obj.getInt("code"));
                    onShowError(obj.getInt("code"));
                    finish();
                }
            } catch (Exception ex) {
                dialog.dismiss();
                ex.printStackTrace();
            }

        }
    }

    public void onShowError(final int code) {
        // Uses runOnUiThread, so it can be called from any thread and the toast is still created
        // on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, mErrorsCode.getErrorDesc(code), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unboxes each element in order. An empty list gives an empty array, and a null element throws
     * NullPointerException.
     */
    public static int[] convertIntegers(List<Integer> arrayList) {
        int[] ret = new int[arrayList.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = arrayList.get(i);
        }
        return ret;
    }

    public void sendRequest(final RequestContainer rc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread. done is cleared before sending and checked once after
                // SendRequest returns. A resend happens only when done is true, at least 10 000 ms
                // have passed since cTime, and i (1) is below loop (2).
                long cTime = new Date().getTime();
                int loop = 2;
                int i = 1;
                done = false;
                HTTPConnector.getInstance().SendRequest(rc);
                if (done && cTime + 10000 <= new Date().getTime()) {
                    if (i < loop) {
                        i++;
                        cTime = new Date().getTime();
                        HTTPConnector.getInstance().SendRequest(rc);
                        Log.i(TAG, "Repeat request");
                    } else {
                        dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mContext, "Ошибка. Попробуйте позже.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            }
        }).start();
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, hence the null check.
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected();
    }

    @Override
    public void onSetClick(int sex, int age) {

        // Stored in the fields, so the RegUser branch of Response can save these ids to Config.
        idAge = age;
        idSex = sex;

        if(isOnline()){
            SharedParameters.getInstance(mContext).saveUseContacts(useContacts);
            getRegisteredUser(etEmail.getText().toString(), sex, age, config.getAppId());
        }else {
            Toast.makeText(mContext, R.string.internet_connection_disabled, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCancel() {

    }
}
