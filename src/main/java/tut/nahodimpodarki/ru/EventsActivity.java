/*
 * Shows two swipeable pages of occasion lists, holidays and events, where each of nine tables is
 * filled from DBConnector rows for one category id. Tapping an item records its tid and name
 * through setters on a SearchOptionsActivity instance, or resets them if that name was already
 * selected, and then closes the activity. Touching a table's header TextView rebuilds that table
 * from the database. The static getEvents method reads the same nine categories once into a cached
 * list of Event objects, so other code can use it without opening this screen.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.adapters.PageAdapter;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;

/**
 * Builds every table in onCreate, so each one reflects the selection held by
 * mSearchOptionsActivity when the screen opens; items are styled yellow, and the one matching that
 * selection is styled white.
 */
public class EventsActivity extends Activity implements OnTouchListener {
	
	/**
	 * Created in onCreate before any table is built, because every createTable method and
	 * setThermas read or write the selected occasion through it.
	 */
	private SearchOptionsActivity mSearchOptionsActivity;
	/**
	 * Category ids passed to getAllFeaturesItems. Each one fills exactly one table, and getEvents
	 * walks all nine in its own fixed order.
	 */
	private static final int TRADITIONS = 1639;
	private static final int STATE = 1640;
	private static final int PUBLIC = 1641; 
	private static final int TRADITIONS_EVENTS = 1642;
	private static final int FEMILY = 1643;
	private static final int ROMANCE = 1644;
	private static final int BUSINESS = 1645;
	private static final int ORTHODOX = 1646;
	private static final int MUSLIM = 1647;
	/**
	 * Top and bottom row margin. setMargins takes raw pixels, so this is 15 px on any screen,
	 * unlike textSize, which is applied in dip.
	 */
	private final int pading = 15;

	private final int textSize = 14;
	private TableLayout tblOrthodox;
	private TableLayout tblMuslim;
	private TableLayout tblTradition;
	private TableLayout tblState;
	private TableLayout tblPublic;
	
	private TableLayout tblFemily;
	private TableLayout tblTraditionsEvents;
	private TableLayout tblRomance;
	private TableLayout tblBusiness;
	
	private TextView tvOrthodox;
	private TextView tvMuslim;
	private TextView tvTradition;
	private TextView tvState;
	private TextView tvPublic;
	
	private TextView tvFemily;
	private TextView tvTraditionsEvents;
	private TextView tvRomance;
	private TextView tvBusiness;
	
	private TitlePageIndicator indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_events);
		mSearchOptionsActivity = new SearchOptionsActivity();
		// The static title array is read by PageAdapter. Its two entries line up with the two
		// pages added to views below, so index 0 is the holidays page and index 1 is the events
		// page.
		PageAdapter.titles = new String[] {
				"Праздники", "События"
		};
		
		LayoutInflater inflater = LayoutInflater.from(this);
			
		List<View> views = new ArrayList<View>();

		// Inflated without a parent because the pager adapter attaches each page itself. The
		// lookups below search this page's tree, because the page is not yet part of the
		// activity's content view.
		View page1 = inflater.inflate(R.layout.page_holidays, null);
		views.add(page1);
		
		tblOrthodox = (TableLayout)page1.findViewById(R.id.tblOrthodox);
		tblMuslim = (TableLayout)page1.findViewById(R.id.tblMuslim);
		tblTradition = (TableLayout)page1.findViewById(R.id.tblTraditions);
		tblState = (TableLayout)page1.findViewById(R.id.tblState);
		tblPublic = (TableLayout)page1.findViewById(R.id.tblPublic);
		
		tvOrthodox = (TextView)page1.findViewById(R.id.tvOrthodox);
		// Header TextViews use the activity's own onTouch, which tells them apart by view id and
		// rebuilds the matching table.
		tvOrthodox.setOnTouchListener(this);
		tvMuslim = (TextView)page1.findViewById(R.id.tvMuslim);
		tvMuslim.setOnTouchListener(this);
		tvTradition = (TextView)page1.findViewById(R.id.tvTraditional);
		tvTradition.setOnTouchListener(this);
		tvState = (TextView)page1.findViewById(R.id.tvState);
		tvState.setOnTouchListener(this);
		tvPublic = (TextView)page1.findViewById(R.id.tvPublic);
		tvPublic.setOnTouchListener(this);

		View page2 = inflater.inflate(R.layout.page_events, null);
		views.add(page2);
	
		tblFemily = (TableLayout)page2.findViewById(R.id.tblFemily);
		tblTraditionsEvents = (TableLayout)page2.findViewById(R.id.tblTraditionsEvents);
		tblRomance = (TableLayout)page2.findViewById(R.id.tblRomance);
		tblBusiness = (TableLayout)page2.findViewById(R.id.tblBusiness);
		
		tvFemily = (TextView)page2.findViewById(R.id.tvFemily);
		tvFemily.setOnTouchListener(this);
		tvTraditionsEvents = (TextView)page2.findViewById(R.id.tvTraditionalEvents);
		tvTraditionsEvents.setOnTouchListener(this);
		tvRomance = (TextView)page2.findViewById(R.id.tvRomance);
		tvRomance.setOnTouchListener(this);
		tvBusiness = (TextView)page2.findViewById(R.id.tvBusiness);
		tvBusiness.setOnTouchListener(this);

		// The adapter gets the pages in list order, so swapping the two views.add calls would also
		// swap them against the titles.
		PageAdapter mAdapter = new PageAdapter(views);	
		ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
		indicator = (TitlePageIndicator)findViewById(R.id.indicator);
		pager.setAdapter(mAdapter);
		indicator.setTextSize(14);
		// Setting both footer heights to zero hides the indicator's underline, leaving only the
		// titles.
		indicator.setFooterLineHeight(0);
		indicator.setFooterIndicatorHeight(0);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
		
		// Tables are built once here after all table fields are assigned. Building earlier would
		// hit null TableLayout fields.
		createTableOrthodox(ORTHODOX);
		createTableMuslim(MUSLIM);
		createTableTraditions(TRADITIONS);
		createTableState(STATE);
		createTablePublic(PUBLIC);
		
		createTableTraditionEvents(TRADITIONS_EVENTS);
		createTableFemily(FEMILY);
		createTableRomance(ROMANCE);
		createTableBusiness(BUSINESS);
	}
	
	// Selects the touched occasion, or clears the selection if it was already chosen
	private void setThermas(TextView tv){
		// Marks the touched item white before finishing. The yellow-to-white styling in the
		// createTable methods uses the same colour resource.
		tv.setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
		// Matching is by displayed name, not by tid. Tapping the item whose name equals the
		// current selection clears it: the id becomes 0 and the label becomes the default "Повод".
		// Tapping any other item selects it.
		if (!tv.getText().toString().equals(mSearchOptionsActivity.getEventsThermaes())){
			// The tag holds the tid string set by a createTable method. Integer.decode throws
			// NumberFormatException if that string is not a number.
			mSearchOptionsActivity.setIdEvents(Integer.decode(tv.getTag().toString()));
			mSearchOptionsActivity.setEventsThermaes(tv.getText().toString());
		} else {
			mSearchOptionsActivity.setIdEvents(0);
			mSearchOptionsActivity.setEventsThermaes("Повод");
		}	
		// Runs in both branches, so any tap on an item ends the activity.
		finish();
	}
	
	/**
	 * Queries the category's rows, empties the table, then adds one single-cell row per cursor
	 * record. The cell shows the "name" column, carries the "tid" column as its tag, and is white
	 * when its name equals the current selection. The other eight createTable methods repeat these
	 * steps for their own table and listener.
	 */
	private void createTableOrthodox(int vid){
		
		Cursor vocOrthodoxCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		// Clearing first keeps the rows from doubling when a header touch rebuilds the table. The
		// later addView calls request the layout pass.
		tblOrthodox.removeAllViewsInLayout();
		final int count = vocOrthodoxCv.getCount();
		
		// Sized from the cursor count and indexed by cursor position, which runs from 0 to
		// count-1. With an empty cursor, moveToFirst leaves isAfterLast true, the loop never runs,
		// and the table stays empty.
		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocOrthodoxCv.moveToFirst();
		while(!vocOrthodoxCv.isAfterLast()){
			int id = vocOrthodoxCv.getPosition();
			tr[id] = new TableRow(this);
			// The row's tag is its Integer position, while the TextView's tag below is the tid
			// String. setThermas reads only the TextView's tag.
			tr[id].setTag(id);
			
			tv[id] = new TextView(this);
			
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			// Weight 1 with MATCH_PARENT lets the single cell span the full row width, so the
			// centred text sits in the middle of the table.
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom
		
			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocOrthodoxCv.getString(vocOrthodoxCv.getColumnIndex("name")));
			
			// Stored as a string and parsed back to an int only when the item is tapped.
			tv[id].setTag(vocOrthodoxCv.getString(vocOrthodoxCv.getColumnIndex("tid")));
			setOnTouchOrthodox(tv[id]);

			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			// The comparison is done after setText because it reads the text back from the view.
			// With three rows named A, B and C and a selection of "B", only the second row turns
			// white.
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			tblOrthodox.addView(tr[id]);
			// Advances the cursor so that getPosition on the next pass gives the next array slot.
			// Once the cursor passes the last row, isAfterLast ends the loop.
			vocOrthodoxCv.moveToNext();
		}
		// Closed here after the loop, since the method keeps no reference to the cursor once the
		// rows are built.
		vocOrthodoxCv.close();

	}
	/**
	 * Calls setThermas only when the finger lifts. It returns true for every event, including
	 * ACTION_DOWN; Android stops sending the rest of a gesture to a listener that rejects
	 * ACTION_DOWN, so without this ACTION_UP would never arrive.
	 */
	private void setOnTouchOrthodox(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}
	/**
	 * Same steps as createTableOrthodox, applied to the Muslim table and its listener.
	 */
	private void createTableMuslim(int vid){
		Cursor vocMuslimCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		tblMuslim.removeAllViewsInLayout();
		final int count = vocMuslimCv.getCount();
		
		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocMuslimCv.moveToFirst();
		while(!vocMuslimCv.isAfterLast()){
			int id = vocMuslimCv.getPosition();
			tr[id] = new TableRow(this);
			tr[id].setTag(id);
			
			tv[id] = new TextView(this);
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom
		
			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocMuslimCv.getString(vocMuslimCv.getColumnIndex("name")));
			
			
			tv[id].setTag(vocMuslimCv.getString(vocMuslimCv.getColumnIndex("tid")));
			setOnTouchMuslim(tv[id]);

			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			tblMuslim.addView(tr[id]);
			vocMuslimCv.moveToNext();
		}
		vocMuslimCv.close();
	}
	
	/**
	 * Same ACTION_UP handling as setOnTouchOrthodox. Consuming every event keeps the gesture
	 * coming through to the lift.
	 */
	private void setOnTouchMuslim(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}
	
	/**
	 * Same steps as createTableOrthodox, applied to tblTradition. The header lookup in onCreate
	 * uses the id tvTraditional for this table.
	 */
	private void createTableTraditions(int vid){
		Cursor vocTraditionsCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		tblTradition.removeAllViewsInLayout();
		
		final int count = vocTraditionsCv.getCount();

		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocTraditionsCv.moveToFirst();
		while(!vocTraditionsCv.isAfterLast()){
			int id = vocTraditionsCv.getPosition();
			tr[id] = new TableRow(this);
			tr[id].setTag(id);
			tv[id] = new TextView(this);

			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom
		
			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocTraditionsCv.getString(vocTraditionsCv.getColumnIndex("name")));
			
			tv[id].setTag(vocTraditionsCv.getString(vocTraditionsCv.getColumnIndex("tid")));
			setOnTouchTraditions(tv[id]);
			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			tblTradition.addView(tr[id]);
			vocTraditionsCv.moveToNext();
		}
		vocTraditionsCv.close();
	}
	
	/**
	 * Selects or clears the item on ACTION_UP and consumes every event so that the lift is
	 * delivered.
	 */
	private void setOnTouchTraditions(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}
	
	/**
	 * Same steps as createTableOrthodox for tblState. The rows come from the STATE category id.
	 */
	private void createTableState(int vid){
		Cursor vocStateCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		tblState.removeAllViewsInLayout();
		final int count = vocStateCv.getCount();
		
		
		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocStateCv.moveToFirst();
		while(!vocStateCv.isAfterLast()){
			int id = vocStateCv.getPosition();
			tr[id] = new TableRow(this);
			tr[id].setTag(id);
			tv[id]= new TextView(this);

			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom
		
			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocStateCv.getString(vocStateCv.getColumnIndex("name")));
			
			tv[id].setTag(vocStateCv.getString(vocStateCv.getColumnIndex("tid")));
			setOnTouchState(tv[id]);	
			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			tblState.addView(tr[id]);
			vocStateCv.moveToNext();
		}
		vocStateCv.close();
	}
	
	/**
	 * Same touch handling as setOnTouchOrthodox, bound to items in the state table.
	 */
	private void setOnTouchState(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}
	
	/**
	 * Same steps as createTableOrthodox for tblPublic, using the PUBLIC category id.
	 */
	private void createTablePublic(int vid){
		Cursor vocPublicCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		tblPublic.removeAllViewsInLayout();
		final int count = vocPublicCv.getCount();
		
		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocPublicCv.moveToFirst();
		while(!vocPublicCv.isAfterLast()){
			int id = vocPublicCv.getPosition();
			tr[id] = new TableRow(this);
			tr[id].setTag(id);
			
			tv[id]= new TextView(this);
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom
		
			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocPublicCv.getString(vocPublicCv.getColumnIndex("name")));
			
			tv[id].setTag(vocPublicCv.getString(vocPublicCv.getColumnIndex("tid")));
			setOnTouchPublic(tv[id]);
			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			tblPublic.addView(tr[id]);
			vocPublicCv.moveToNext();
		}
		vocPublicCv.close();
	}
	
	/**
	 * Same touch handling as setOnTouchOrthodox, bound to items in the public table.
	 */
	private void setOnTouchPublic(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}

	/**
	 * First table on the events page in build order. Like the others, it clears and refills
	 * tblTraditionsEvents from its category's cursor.
	 */
	private void createTableTraditionEvents(int vid){
		
		Cursor vocTraditionEventsCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		tblTraditionsEvents.removeAllViewsInLayout();
		final int count = vocTraditionEventsCv.getCount();
		
		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocTraditionEventsCv.moveToFirst();
		while(!vocTraditionEventsCv.isAfterLast()){
			int id = vocTraditionEventsCv.getPosition();
			tr[id] = new TableRow(this);
			tr[id].setTag(id);
			
			tv[id] = new TextView(this);
			
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom
		
			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocTraditionEventsCv.getString(vocTraditionEventsCv.getColumnIndex("name")));
			
			tv[id].setTag(vocTraditionEventsCv.getString(vocTraditionEventsCv.getColumnIndex("tid")));
			setOnTouchTraditionsEvents(tv[id]);

			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			tblTraditionsEvents.addView(tr[id]);
			vocTraditionEventsCv.moveToNext();
		}
		vocTraditionEventsCv.close();

	}
	/**
	 * Same touch handling as setOnTouchOrthodox, bound to items in the traditional events table.
	 */
	private void setOnTouchTraditionsEvents(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}
	/**
	 * Same steps as createTableOrthodox for tblFemily, filled from the FEMILY category id.
	 */
	private void createTableFemily(int vid){
		Cursor vocFemilyCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		tblFemily.removeAllViewsInLayout();
		final int count = vocFemilyCv.getCount();
		
		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocFemilyCv.moveToFirst();
		while(!vocFemilyCv.isAfterLast()){
			int id = vocFemilyCv.getPosition();
			tr[id] = new TableRow(this);
			tr[id].setTag(id);
			
			tv[id] = new TextView(this);
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom
		
			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocFemilyCv.getString(vocFemilyCv.getColumnIndex("name")));
			
			
			tv[id].setTag(vocFemilyCv.getString(vocFemilyCv.getColumnIndex("tid")));
			setOnTouchFemily(tv[id]);

			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			tblFemily.addView(tr[id]);
			vocFemilyCv.moveToNext();
		}
		vocFemilyCv.close();
	}
	/**
	 * Same touch handling as setOnTouchOrthodox, bound to items in the FEMILY table.
	 */
	private void setOnTouchFemily(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}
	/**
	 * Same steps as createTableOrthodox for tblRomance, filled from the ROMANCE category id.
	 */
	private void createTableRomance(int vid){
		Cursor vocRomanceCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		tblRomance.removeAllViewsInLayout();
		final int count = vocRomanceCv.getCount();
		
		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocRomanceCv.moveToFirst();
		while(!vocRomanceCv.isAfterLast()){
			int id = vocRomanceCv.getPosition();
			tr[id] = new TableRow(this);
			tr[id].setTag(id);
			
			tv[id] = new TextView(this);
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom
		
			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocRomanceCv.getString(vocRomanceCv.getColumnIndex("name")));
			
			
			tv[id].setTag(vocRomanceCv.getString(vocRomanceCv.getColumnIndex("tid")));
			setOnTouchRomance(tv[id]);

			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			tblRomance.addView(tr[id]);
			vocRomanceCv.moveToNext();
		}
		vocRomanceCv.close();
	}
	
	/**
	 * Same touch handling as setOnTouchOrthodox, bound to items in the romance table.
	 */
	private void setOnTouchRomance(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}
	
	/**
	 * Same steps as createTableOrthodox for tblBusiness, the last table built in onCreate.
	 */
	private void createTableBusiness(int vid){
		Cursor vocBusinessCv = DBConnector.getInstance(getApplicationContext()).getAllFeaturesItems(vid);
		tblBusiness.removeAllViewsInLayout();
		final int count = vocBusinessCv.getCount();
		
		final TableRow[] tr = new TableRow[count];
		final TextView[] tv = new TextView[count];
		
		vocBusinessCv.moveToFirst();
		while(!vocBusinessCv.isAfterLast()){
			int id = vocBusinessCv.getPosition();
			tr[id] = new TableRow(this);
			tr[id].setTag(id);
			
			tv[id] = new TextView(this);
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT); 
			
			params.weight = 1.0f;
			params.setMargins(0, pading, 0, pading); // left, top, right, bottom

			tv[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tv[id].setGravity(Gravity.CENTER_HORIZONTAL);
			tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.yellowColor)));
			tv[id].setText(vocBusinessCv.getString(vocBusinessCv.getColumnIndex("name")));
			
			
			tv[id].setTag(vocBusinessCv.getString(vocBusinessCv.getColumnIndex("tid")));
			setOnTouchBusiness(tv[id]);

			tv[id].setLayoutParams(params);
			tr[id].addView(tv[id]);
			if (mSearchOptionsActivity.getEventsThermaes().equals(tv[id].getText().toString()))
				tv[id].setTextColor(Color.parseColor(getResources().getString(R.color.WhiteColor)));
			
			
			tblBusiness.addView(tr[id]);
			vocBusinessCv.moveToNext();
		}
		vocBusinessCv.close();
	}
	
	/**
	 * Same touch handling as setOnTouchOrthodox, bound to items in the business table.
	 */
	private void setOnTouchBusiness(final TextView tv){
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setThermas(tv);
				}
					
				return true;
			}
		});
	}

	/**
	 * Receives touches only from the nine header TextViews registered in onCreate. Item cells have
	 * their own anonymous listeners, so they never reach this switch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each header maps to its own table and category id. The action is not checked, so every
		// event delivered here triggers a full rebuild of that table from the database.
		switch (v.getId()) {
		case R.id.tvOrthodox:{
			createTableOrthodox(ORTHODOX);
			break;
		}
		case R.id.tvMuslim:{
			createTableMuslim(MUSLIM);
			break;
		}
		case R.id.tvTraditional:{
			createTableTraditions(TRADITIONS);
			break;
		}
		case R.id.tvState:{
			createTableState(STATE);
			break;
		}
		case R.id.tvPublic:{
			createTablePublic(PUBLIC);
			break;
		}
		case R.id.tvTraditionalEvents:{
			createTableTraditionEvents(TRADITIONS_EVENTS);
			break;
		}
		case R.id.tvFemily:{
			createTableFemily(FEMILY);
			break;
		}
		case R.id.tvRomance:{
			createTableRomance(ROMANCE);
			break;
		}
		case R.id.tvBusiness:{
			createTableBusiness(BUSINESS);
			break;
		}
		}
		// Returning false leaves the event to the header view's own touch handling instead of
		// consuming it here.
		return false;
	}
	
	/**
	 * Holds one database row as a pair: tid, read as an int, and its display name.
	 */
	public static class Event{
		public Integer tid;
		public String name;
		public Event(Integer tid, String name){
			this.tid = tid;
			this.name = name;
		}
	}
	
	/**
	 * Shared by all instances and filled only on the first getEvents call. Later database changes
	 * do not show up in it for the life of the process.
	 */
	private static List<Event> events;
	
	/**
	 * Reads the nine categories in the order listed in types and appends each row as an Event. For
	 * example, two Orthodox rows and one Muslim row come out as Orthodox, Orthodox, Muslim.
	 * Categories with no rows add nothing.
	 */
	public static List<Event> getEvents(Context ctx){
		if (events == null){
			// Same ids used by the createTable methods, but the order differs from onCreate:
			// ORTHODOX comes first, and TRADITIONS_EVENTS comes before FEMILY.
			int[] types = new int[]{ORTHODOX, MUSLIM, TRADITIONS, STATE, PUBLIC, TRADITIONS_EVENTS, FEMILY, ROMANCE, BUSINESS};
			events = new ArrayList<Event>();
			for(Integer type : types){
				Cursor c = DBConnector.getInstance(ctx).getAllFeaturesItems(type);
				c.moveToFirst();
				while(!c.isAfterLast()){
					// Unlike the tables, which keep tid as a tag string, this reads tid straight
					// from the cursor as an int.
					Event e = new Event(c.getInt(c.getColumnIndex("tid")), c.getString(c.getColumnIndex("name")));
					events.add(e);
					c.moveToNext();
				}
				// Each category's cursor is closed before the next query, so at most one cursor is
				// open at a time.
				c.close();
			}
		}
		return events;
	}
}
