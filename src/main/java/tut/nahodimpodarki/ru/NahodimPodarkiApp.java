/*
 * Application subclass that starts crash reporting and the analytics counter once per process,
 * before any activity runs. ACRA takes its upload settings from the @ReportsCrashes annotation,
 * sending JSON reports by HTTP PUT with a ten-second socket timeout.
 */
package tut.nahodimpodarki.ru;

import android.app.Application;

import com.yandex.metrica.Counter;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formKey = "",
	    				formUri="https://crash-reports.example/acra-integraparking/_design/acra-storage/_update/report",
                        formUriBasicAuthLogin="YOUR_ACRA_LOGIN",
                        formUriBasicAuthPassword="YOUR_ACRA_PASSWORD",
                        httpMethod=HttpSender.Method.PUT,
                        reportType=HttpSender.Type.JSON,
                        socketTimeout=10000
)
public class NahodimPodarkiApp extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		Counter.initialize(getApplicationContext());
	}
	
}
