package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Congratulations screen, opened from the tables of SelectPeopleActivity and
 * ProfessionsForCongratulations.
 */
public class CongratulationsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_congratulations);
    }
}
