/*
 * Sends the typed email and password as an authorization request through the shared HTTPConnector
 * and handles the replies in Response, which runs a two-step chain: the authorization reply, then
 * the event-gift reply. The progress dialog stays up across both requests and is dismissed on an
 * error status, on an exception, or when the final reply opens the main screen. The login and pass
 * fields carry the typed values from onClick to Response, so the settings change only after the
 * server accepts them.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import tut.nahodimpodarki.ru.data.ErrorsCode;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;

/**
 * Login screen, opened by MainActivity with the "email" extra when that login is taken. A good
 * login is stored for the automatic login of SplashScreenActivity, then the data is fetched and
 * the main screen opens, as after the splash screen's own login.
 */
public class AutorizationActivity extends Activity implements View.OnClickListener, ResponseListener {

    private EditText etEmail;
    private EditText etPassword;
    private ProgressDialog dialog;
    private Config config;
    private ErrorsCode mErrorsCode;
    /**
     * The values typed at the last click; Response stores them only after an "ok" reply, so a
     * failed attempt leaves the saved login as it was.
     */
    private String login;
    private String pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_autorization);
        config = Config.getConfig(getApplicationContext());
        mErrorsCode = new ErrorsCode(getApplicationContext());
        dialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while the request chain runs; only Response
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.autorization));

        etEmail = (EditText) findViewById(R.id.etEmailAutorization);
        // Prefills the email that MainActivity passed, so the user types only the password.
        etEmail.setText(getIntent().getStringExtra("email"));
        etPassword = (EditText) findViewById(R.id.etPasswordAutorization);
        findViewById(R.id.btnEnterAutorization).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        login = etEmail.getText().toString();
        pass = etPassword.getText().toString();
        dialog.show();
        // The same listener receives both the authorization reply and the follow-up data reply,
        // and Response tells them apart by rc.getType().
        RequestContainer rc = RequestContainer.getAutorizationRequest(login, pass);
        rc.setResponseListener(this);
        HTTPConnector.getInstance().SendRequest(rc);
    }

    /**
     * Runs on the HTTP worker thread, so the error toast is posted to the UI thread.
     */
    @Override
    public void Response(RequestContainer rc) {
        try {
            JSONObject obj = new JSONObject(rc.getResponse());
            Log.i(MainActivity.TAG, "Autorization " + rc.getType() + ": " + obj.optString("status"));
            // Any status other than "ok" ends the chain, and the reply's numeric code chooses the
            // message shown. A reply without "status" throws a JSONException here and ends up in
            // the catch.
            if (!obj.getString("status").equals("ok")) {
                dialog.dismiss();
                onShowError(obj.getInt("code"));
            } else if (rc.getType() == RequestContainer.RequestType.Autorization) {
                config.setToken(obj.getString("token"));
                config.setLogin(login);
                config.setPass(pass);
                // Setting auto to true and resetting the start count to 1 make the next launch log
                // in automatically. saveConfig() persists all of it in one write.
                config.setAuto(true);
                config.setCountStartApp(1);
                config.saveConfig();
                // The token from this reply is used at once for the second request, whose reply
                // arrives in this same method as the EventGift type.
                RequestContainer rcData = RequestContainer.getEventGiftRequest(obj.getString("token"));
                rcData.setResponseListener(this);
                HTTPConnector.getInstance().SendRequest(rcData);
            } else if (rc.getType() == RequestContainer.RequestType.EventGift) {
                dialog.dismiss();
                Intent intent = new Intent(this, MainScreenActivity.class);
                // Every key read from "data" is required; a missing one throws, and the catch
                // closes the dialog without opening the screen.
                JSONObject data = obj.getJSONObject("data");
                intent.putExtra("default_geo", data.getInt("default_geo"));
                intent.putExtra("count_in_collection", data.getInt("count_in_collection"));
                intent.putExtra("days_of_next_event", data.getInt("days_of_next_event"));
                intent.putExtra("geolist", data.getJSONObject("geolist").toString());
                startActivity(intent);
            }
        } catch (Exception ex) {
            // A parse error or a missing key ends the attempt silently: the dialog closes and only
            // the stack trace is printed.
            dialog.dismiss();
            ex.printStackTrace();
        }
    }

    private void onShowError(final int code) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), mErrorsCode.getErrorDesc(code), Toast.LENGTH_LONG).show();
            }
        });
    }
}
