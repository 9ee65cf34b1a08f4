/*
 * Lists professions from the local database and picks the adapter from the Intent's "type" extra:
 * the value "SearchOptionsActivity" selects ProfessionsAdapter, and any other value selects
 * ProfessionsForCongratulations. Both adapters get their list from getProfessions. That method
 * loads the list through DBConnector on its first call and keeps it in a static field, which every
 * caller shares for the life of the process.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import java.util.List;

import tut.nahodimpodarki.ru.adapters.ProfessionsAdapter;
import tut.nahodimpodarki.ru.adapters.ProfessionsForCongratulations;
import tut.nahodimpodarki.ru.data.Professions;
import tut.nahodimpodarki.ru.db.DBConnector;

public class ProfessionsActivity extends Activity {
	private ListView lvProfessions;
	private ProfessionsForCongratulations mProfessionsForCongratulations;
	private ProfessionsAdapter mProfessionsAdapter;
	/**
	 * Static cache: once it is filled, later changes to the database are not seen until the
	 * process restarts.
	 */
	private static List<Professions> mProfessions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_professions);
		this.lvProfessions = (ListView) findViewById(R.id.lvProfessions);
		init();
	}

	private void init() {
		String type = getIntent().getStringExtra("type");
		Log.d(MainActivity.TAG, "type = "+ type);
		if(type.toString().equals("SearchOptionsActivity")){
			this.mProfessionsAdapter = new ProfessionsAdapter(this, ProfessionsActivity.getProfessions(getApplicationContext()));
			this.lvProfessions.setAdapter(mProfessionsAdapter);
		} else {
			this.mProfessionsForCongratulations = new ProfessionsForCongratulations(this, ProfessionsActivity.getProfessions(getApplicationContext()));
			this.lvProfessions.setAdapter(mProfessionsForCongratulations);
		}
	}
	
	/**
	 * Public so other screens can reuse the cached list. If getAllProfessions returns null, the
	 * cache stays empty and the next call loads again.
	 */
	public static List<Professions> getProfessions(Context context) {
		if(ProfessionsActivity.mProfessions == null){
			ProfessionsActivity.mProfessions = DBConnector.getInstance(context).getAllProfessions();
		}
		return ProfessionsActivity.mProfessions;
	}
}
