/*
 * Runs the app's startup sequence, chaining server requests whose replies all come back through
 * Response and then decide which screen opens next. When a network is active, onCreate sends
 * registration on the first launch and sends the version check right after it without waiting for
 * that reply. The CheckVer reply fills vids and vers, and the Update reply then rebuilds those
 * local dictionary tables, saves the versions and may go on to auto-login. A successful login
 * leads on to the event-gift and geo-data requests. The static config and dataBase are shared by
 * all branches, and the Update branch relies on vids having been set by an earlier CheckVer reply.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.data.ErrorsCode;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;

public class SplashScreenActivity extends Activity implements ResponseListener{
    private final static String TAG = "SplashScreenActivity";
    private ErrorsCode mErrorsCode;
    /**
     * Vocabulary ids whose server version differs from the one stored in config, filled in the
     * CheckVer reply and read by getUpdate, by the table removal and by the version save.
     */
    private int[] vids;
    /**
     * Parallel to vids: vers[i] is the server version for vids[i], stored only after the Update
     * reply has been applied.
     */
    private int[] vers;
    /**
     * Public and static, assigned in onCreate before any request is sent, so every Response branch
     * can use it.
     */
    public static  Config config;
    public static  DBConnector dataBase;

    /**
     * Config, error codes and database are obtained before any request goes out, because the
     * replies handled in Response depend on config and dataBase. When offline, the activity shows
     * a toast and closes without sending anything.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_splash_screen);


        config = Config.getConfig(getApplicationContext());
        mErrorsCode = new ErrorsCode(getApplicationContext());
        dataBase = DBConnector.getInstance(getApplicationContext());
        if(isOnline()){
            // first launch: register the application before checking versions
            if(config.getCountStartApp() == 0){
                registerApplication();
            }
            checkVersion();
        }
        else {
            Toast.makeText(getApplicationContext(),
                    "Нет соединения с Интернетом...", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Dispatches on the request type. Each branch parses the body as JSON and compares "status"
     * with "ok"; on any other status it logs "code" and finishes. A parse error or a missing key
     * is only printed, so the splash screen then stays open without moving on.
     */
    public void Response(RequestContainer rc) {
        if (rc.getType() == RequestContainer.RequestType.FirstStart) {
            Log.d("TESTtest", "registerApplication response");
            String response = rc.getResponse();
            JSONObject obj;
            try {
                obj = new JSONObject(response);
                Log.i("SplashScreenActivity", "FirstStart: " + obj.toString());
                if (obj.getString("status").equals("ok")) {
                    // Setting the start count to 1 makes onCreate's check for 0 skip registration
                    // on later launches.
                    config.setAppId(obj.getInt("appid"));
                    config.setCountStartApp(1);
                    config.saveConfig();

                } else {
                    Log.i("SplashScreenActivity", "ERROR" + obj.getInt("code"));
                    finish();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rc.getType() == RequestContainer.RequestType.CheckVer) {
            Log.d("TESTtest", "checkVersion response");
            String response = rc.getResponse();
            JSONObject obj;

            try {
                obj = new JSONObject(response);
                Log.i("SplashScreenActivity", "CheckVer: " + obj.toString());
                if (obj.getString("status").equals("ok")) {
                    JSONArray vocabs = new JSONArray();
                    List<Integer> vidsList = new ArrayList<Integer>();
                    List<Integer> versList = new ArrayList<Integer>();
                    boolean needUpdate = false;

                    // Each entry carries "vid" and "ver". For example, if config holds version 3
                    // for vid 5 and the server sends 4, vid 5 is queued for the update.
                    vocabs = obj.getJSONArray("vocabulary");
                    for (int i = 0; i < vocabs.length(); i++) {
                        JSONObject temp = vocabs.getJSONObject(i);
                        int vid = temp.getInt("vid");
                        int ver = temp.getInt("ver");
                        // The new version is kept aside and goes to config only once the Update
                        // reply has brought its data, so no other save can store it before.
                        if (config.getVer(vid) != ver) {
                            Log.i("SplashScreenActivity", "GetVer = " + ver);
                            versList.add(ver);
                            vidsList.add(vid);
                            needUpdate = true;
                        }
                    }

                    if (needUpdate) {
                        vids = new int[vidsList.size()];
                        vids = convertIntegers(vidsList);
                        vers = convertIntegers(versList);
                        // Must follow the conversion above, because getUpdate builds its request
                        // from vids.
                        getUpdate();
                        // Without auto-login MainActivity is started right after the update request
                        // is sent, without waiting for its reply. With it, the Update branch later
                        // continues with auto-login, which opens the main menu.
                        if (!(config.getLogin().length() > 0 && config.getPass().length() > 0 && config.getAuto() == true)) {
                            startMainActivity();
                        }
                    } else {
                        // Auto-login needs a non-empty login, a non-empty password and the auto
                        // flag. If any of these is missing, the main menu opens instead.
                        if (config.getLogin().length() > 0 && config.getPass().length() > 0 && config.getAuto() == true) {
                            getAutorization();

                        } else {
                            startMainActivity();
                        }
                    }

                } else {
                    Log.i("SplashScreenActivity", "ERROR" + obj.getInt("code"));
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rc.getType() == RequestContainer.RequestType.Autorization) {
            String response = rc.getResponse();
            JSONObject obj;

            try {
                obj = new JSONObject(response);
                Log.i("SplashScreenActivity", "Autorization: " + obj.optString("status"));
                if (obj.getString("status").equals("ok")) {
                    // The token is saved for the later geo request, but getEventGift reads it
                    // straight from this reply object.
                    config.setToken(obj.getString("token"));
                    config.setCountStartApp(1);
                    config.saveConfig();
                    getEventGift(obj);



                } else {
                    Log.i("SplashScreenActivity", "ERROR" + obj.getInt("code"));
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rc.getType() == RequestContainer.RequestType.EventGift) {
            String response = rc.getResponse();
            JSONObject obj;

            try {
                obj = new JSONObject(response);
                Log.i("SplashScreenActivity", "EventGift: " + obj.toString());
                RequestContainer rcGeo;

                // The geo request is sent before the status is checked, so it goes out even when
                // the event-gift reply failed. It uses the token saved by the authorization
                // branch.
                rcGeo = getGeoData();
                HTTPConnector.getInstance().SendRequest(rcGeo);
                if (obj.getString("status").equals("ok")) {

                    Intent intent = new Intent(this, MainScreenActivity.class);
                    JSONObject data = obj.getJSONObject("data");
                    intent.putExtra("default_geo", data.getInt("default_geo"));
                    intent.putExtra("count_in_collection", data.getInt("count_in_collection"));
                    intent.putExtra("days_of_next_event", data.getInt("days_of_next_event"));
                    JSONObject geolist = data.getJSONObject("geolist");
                    // Passed as a string because an Intent extra cannot hold a JSONObject
                    // directly.
                    intent.putExtra("geolist", geolist.toString());
                    startActivity(intent);


                } else {
                    Log.i("SplashScreenActivity", "ERROR" + obj.getInt("code"));
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rc.getType() == RequestContainer.RequestType.Update) {
            Log.d("TESTtest", "getUpdate response");
            String response = rc.getResponse();
            JSONObject obj;

            try {
                obj = new JSONObject(response);
                Log.i("SplashScreenActivity", "Update: " + obj.toString());
                if (obj.getString("status").equals("ok")) {

                    JSONArray data = obj.getJSONArray("data");
                    JSONObject tempData;
                    JSONArray tempItems = new JSONArray();
                    int countItems = 0;

                    for (int i = 0; i < data.length(); i++) {
                        tempData = data.getJSONObject(i);
                        tempItems = tempData.getJSONArray("items");
                        countItems+=tempItems.length();
                    }

                    // Every changed vocabulary table is dropped before any insert. The versions
                    // are saved only after all inserts succeed, so if an insert throws, config
                    // keeps the old versions and the next launch requests the same update again.
                    for (int i = 0; i < vids.length; i++) {
                        dataBase.removeTable(String.valueOf(vids[i]));
                    }
                    for (int i = 0; i < data.length(); i++) {

                        tempData = data.getJSONObject(i);

                        // The "table" value picks one of the three insert paths; an entry with any
                        // other name is skipped.
                        if (tempData.getString("table").equals("data")) {
                            tempItems = tempData.getJSONArray("items");
                            Log.d("TESTtest", "start1");
                            // setTransactionSuccessful is reached only after every item in the
                            // batch has been added, and the finally block ends the transaction
                            // even when an item fails to parse.
                            dataBase.beginTransaction();
                            try
                            {
                                for (int j = 0; j < tempItems.length(); j++) {
                                    JSONObject item = tempItems.getJSONObject(j);
                                    int tid = item.getInt("tid");
                                    int vid = item.getInt("vid");
                                    String name = item.getString("name");
                                    dataBase.addData(tid, vid, name);
                                }
                                dataBase.setTransactionSuccessful();
                            }
                            finally
                            {
                                dataBase.endTransaction();
                            }


                            Log.d("TESTtest", "finish1");
                        }
                        if (tempData.getString("table").equals("hierarchy")) {
                            tempItems = tempData.getJSONArray("items");
                            Log.d("TESTtest", "start2");
                            dataBase.beginTransaction();
                            try
                            {
                                for (int j = 0; j < tempItems.length(); j++) {
                                    JSONObject item = tempItems.getJSONObject(j);
                                    int tid = item.getInt("tid");
                                    int parent = item.getInt("parent");
                                    int vid = item.getInt("vid");
                                    dataBase.addHierarchy(tid, parent, vid);
                                }
                                dataBase.setTransactionSuccessful();
                            }
                            finally
                            {
                                dataBase.endTransaction();
                            }

                            Log.d("TESTtest", "finish2");

                        }
                        if (tempData.getString("table").equals("vocabulary")) {
                            tempItems = tempData.getJSONArray("items");
                            Log.d("TESTtest", "start3");
                            dataBase.beginTransaction();
                            try
                            {
                                for (int j = 0; j < tempItems.length(); j++) {
                                    JSONObject item = tempItems.getJSONObject(j);
                                    int vid = item.getInt("vid");
                                    String name = item.getString("name");
                                    dataBase.addVocabulary(vid, name);
                                }
                                dataBase.setTransactionSuccessful();
                            }
                            finally
                            {
                                dataBase.endTransaction();
                            }

                            Log.d("TESTtest", "finish3");
                        }
                    }

                    // This stores and persists the versions recorded during the CheckVer reply.
                    for (int i = 0; i < vids.length; i++) {
                        config.setVer(vids[i], vers[i]);
                    }
                    config.saveConfig();
                    // Repeats the auto-login condition from the CheckVer branch. When it is false
                    // nothing more happens here, because MainActivity was already started when the
                    // update was requested.
                    if (config.getLogin().length() > 0 && config.getPass().length() > 0 && config.getAuto() == true) {
                        getAutorization();

                    }


                } else {
                    Log.i("SplashScreenActivity", "ERROR" + obj.getInt("code"));
                    finish();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rc.getType() == RequestContainer.RequestType.GeoData) {
            String response = rc.getResponse();
            JSONObject obj;
            try {
                obj = new JSONObject(response);
                Log.i("SplashScreenActivity", "Geodata: " + obj.toString());
                // Only a failure needs handling here; a successful geo reply leads to no further
                // action.
                if (!obj.getString("status").equals("ok")) {
                    Log.i("SplashScreenActivity", "ERROR" + obj.getInt("code"));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else {
            String response = rc.getResponse();
            // A null or empty body is only logged; the code still falls through to the general log
            // line and finish.
            if (response == null || response.length() == 0) {
                Log.i("SplashScreenActivity", "Response is null");
            }
            Log.i("SplashScreenActivity", "Other Response: " + response);
            finish();
        }

    }

    /**
     * Only builds the request with the stored token and registers this activity as its listener;
     * the caller sends it.
     */
    private RequestContainer getGeoData(){
        RequestContainer rc = RequestContainer.getGeoData(config.getToken());
        rc.setResponseListener(this);
        return rc;
    }

    private void getEventGift(JSONObject obj) throws JSONException {
        RequestContainer rc = RequestContainer.getEventGiftRequest(obj.getString("token"));
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }

    /**
     * Relies on vids having been filled by the CheckVer reply.
     */
    private void getUpdate() {
        Log.d("TESTtest", "getUpdate");
        RequestContainer rc = RequestContainer.getUpdateRequest(vids);
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }

    private void getAutorization() {
        RequestContainer rc = RequestContainer.getAutorizationRequest(config.getLogin(),config.getPass());
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }


    private void checkVersion(){
        Log.d("TESTtest", "checkVersion");
        RequestContainer rc = RequestContainer.getCheckVerRequest();
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }

    private void registerApplication() {
        TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();


        // Appending "" turns a null phone number into the text "null" rather than passing null on.
        RequestContainer rc = RequestContainer.getRegAppRequest(mPhoneNumber+"");
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
        Log.d("TESTtest", "registerApplication");

    }



    /**
     * Unboxes each element in order; for example, [3, 7] becomes {3, 7}. An empty list gives an
     * empty array, and a null element throws NullPointerException.
     */
    public static int[] convertIntegers(List<Integer> integers)
    {
        int[] ret = new int[integers.size()];
        for (int i=0; i < ret.length; i++)
        {
            ret[i] = integers.get(i).intValue();
        }
        return ret;
    }

    private void startMainActivity() {
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainActivity);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline() {

        ConnectivityManager cm =
                (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null && nInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

}
