/*
 * Shows the menu reached after registration. It reads the default geo, collection count, days to
 * the next event and the geolist from the launching Intent, and passes them with a fragmentId to
 * SelectPeopleActivity when a menu item is tapped. Each tap first reports a named event to the
 * Metrica Counter. The site item opens a web page in a viewer instead.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.androidquery.AQuery;
import com.yandex.metrica.Counter;

import tut.nahodimpodarki.ru.utils.MetricaEvents;

public class MainScreenActivity extends Activity {

    /**
     * Static, so the values outlive this instance; if the screen starts without extras, the values
     * from the last launch are forwarded.
     */
    private static int countInCollection;
    private static int daysOfNextEvent;
    private static int defaultGeo;
    private static String geolist;
    /**
     * One listener serves all five views. It fills the forwarding Intent first, and the switch
     * only adds the fragmentId. gifts_for_friends and shoping both use fragment 2, and shoping
     * also sets searchForMe.
     */
    View.OnClickListener buttonsClicks = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(MainScreenActivity.this, SelectPeopleActivity.class);
            intent.putExtra("default_geo", defaultGeo);
            intent.putExtra("count_in_collection", countInCollection);
            intent.putExtra("days_of_next_event", daysOfNextEvent);
            intent.putExtra("geolist", geolist);


            switch (view.getId()) {

                case R.id.gifts_search:
                    Counter.sharedInstance().reportEvent(MetricaEvents.SplashSearchEvent.name());
                    intent.putExtra("fragmentId", 1);
                    startActivity(intent);
                    break;
                case R.id.gifts_for_friends:
                    Counter.sharedInstance().reportEvent(MetricaEvents.SplashFriendsEvent.name());
                    intent.putExtra("fragmentId", 2);
                    startActivity(intent);
                    break;
                case R.id.site:
                    Counter.sharedInstance().reportEvent(MetricaEvents.SplashSiteEvent.name());
                    // The site item uses its own ACTION_VIEW Intent, so the prepared Intent is not
                    // used on this path.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://www.gifts-site.example"));
                    startActivity(i);
                    break;

                case R.id.advices:
                    Counter.sharedInstance().reportEvent(MetricaEvents.SplashAdvicesEvent.name());
                    intent.putExtra("fragmentId", 0);
                    startActivity(intent);
                    break;

                case R.id.shoping:
                    Counter.sharedInstance().reportEvent(MetricaEvents.SplashSearchForMeEvent.name());
                    intent.putExtra("fragmentId", 2);
                    intent.putExtra("searchForMe", true);
                    startActivity(intent);
                    break;

                default:
                    break;
            }


        }
    };
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_splash_screen);

        // Reported on every onCreate, including when the activity is recreated.
        Counter.sharedInstance().reportEvent(MetricaEvents.StartAppEvent.name());

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){

            // Bundle.getInt gives 0 and getString gives null when a key is absent.
            defaultGeo = bundle.getInt("default_geo");
            countInCollection = bundle.getInt("count_in_collection");
            daysOfNextEvent = bundle.getInt("days_of_next_event");
            geolist = bundle.getString("geolist");
        }

        aq = new AQuery(this);

        aq.id(R.id.gifts_search).clicked(buttonsClicks);
        aq.id(R.id.gifts_for_friends).clicked(buttonsClicks);
        aq.id(R.id.advices).clicked(buttonsClicks);
        aq.id(R.id.shoping).clicked(buttonsClicks);
        aq.id(R.id.site).clicked(buttonsClicks);

        // The bar is hidden at once, because everything this screen needs has already arrived in
        // the Intent.
        aq.id(R.id.progressBar).gone();
    }
}
