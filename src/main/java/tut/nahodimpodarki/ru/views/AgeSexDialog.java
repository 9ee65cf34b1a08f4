/*
 * Lets the user pick a sex and an age, which can be preset, and reports the choice to one
 * AgeSexDialogListener without any server call. sexId and ageId start at -1 for "not chosen".
 * Clicks fill them, and Accept is enabled once both are set. Each age button is tagged with its
 * index; FillAge turns the tag into an age ID, except tag 0, which becomes -10. On Accept, the
 * choice is also passed to locally created SearchOptionsActivity and SaveContactsActivity objects.
 * Presets given before onCreate are stored and applied once the views exist.
 */
package tut.nahodimpodarki.ru.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SaveContactsActivity;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.data.FillAge;

public class AgeSexDialog extends Dialog implements
          android.view.View.OnClickListener {
    public Activity activity;
    private Button accept;
    private ImageButton cancel;
    private AgeSexDialogListener listener;
    /**
     * -1 means unset and -10 stands for the tag-0 button; any other value is a FillAge age ID.
     */
    private int ageId = -1;
    /**
     * 1 is female, 0 is male and -1 is unset.
     */
    private int sexId = -1;
    private Button btnMale, btnFemale;
    private Button btnChild, btnAge25, btnAge69;
    private Button btnAge10, btnAge14, btnAge18, btnAge26, btnAge38, btnAge56;
    private LinearLayout llAgeList;
    /**
     * Tag of the last clicked age button. It stays 0 until an age button is clicked, so Accept
     * with only a preset skips the FillAge lookup and the title step.
     */
    private int tag;
    /**
     * These are new instances created with new in the constructor rather than passed in. Only
     * their methods are called, and SearchOptionsActivity.setIdAge is static.
     */
    private SearchOptionsActivity mSearchOptionsActivity;
    private SaveContactsActivity mSaveContactsActivity;
    
    private FillAge mFillAge;

    
    	/**
    	 * When true, onCreate hides the beforeTenYears view. It only takes effect if set through
    	 * the constructor, before onCreate runs.
    	 */
    	private boolean fromTenYears = false;
    	/**
    	 * Text of the last clicked age button; Accept appends it after a FillAge name when it
    	 * builds the contact title.
    	 */
    	private String title;
    
    public AgeSexDialog(Activity context)
    {
            super(context);
            this.activity = context;
            ageId = -1;
            sexId = -1;
            mSearchOptionsActivity = new SearchOptionsActivity();
            mSaveContactsActivity = new SaveContactsActivity();
            mFillAge = new FillAge(context);
            this.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

		/**
		 * The views do not exist yet, so onCreate applies these IDs later through
		 * setCurrentSelection.
		 */
		public AgeSexDialog(Activity context, int ageId, int sexId)
		{
				this(context);
				this.ageId = ageId;
				this.sexId = sexId;
		}

		public AgeSexDialog(Activity context, boolean fromTenYears)
		{
				this(context);
				this.fromTenYears = fromTenYears;
		}
		
		/**
		 * Does nothing until onCreate has created the buttons; before that, even the stored IDs
		 * are kept. tag and title are not reset, and Accept stays disabled until a sex and an age
		 * are picked again.
		 */
		public void cleanPreviousSelection()
		{
			if(this.btnMale != null && btnFemale != null){
			btnMale.setTextColor(Color.parseColor("#eba347"));
			btnFemale.setTextColor(Color.parseColor("#eba347"));
			cleanAgeSelection();
			
			sexId = -1;
			ageId = -1;
			accept.setEnabled(false);
    	}
		}

		
		/**
		 * Before onCreate this only stores the IDs. Afterwards it also redraws the buttons and
		 * updates Accept.
		 */
		public void setCurrentSelection(int sexId, int ageId)
		{
			this.ageId = ageId;
			this.sexId = sexId;
			if(this.btnMale != null && btnFemale != null){
				setCurrentSelection();
        	}
		}

		/**
		 * Enables Accept only when both IDs are set, as the Accept handler reports nothing while
		 * either is -1.
		 */
		private void setCurrentSelection() {
			setSexSelection(sexId);
			setAgeSelection(ageId);
			
			accept.setEnabled(sexId != -1 && ageId != -1);
		}

		/**
		 * 1 highlights the female button and 0 the male one. Any other value, such as -1, leaves
		 * both colors unchanged.
		 */
		private void setSexSelection(int sex) {
			if(sex==1)
        	{
        		btnMale.setTextColor(Color.parseColor("#eba347"));
        		btnFemale.setTextColor(Color.parseColor("#ffffff"));
        	}
        	else if(sex==0)
        	{	
        		btnFemale.setTextColor(Color.parseColor("#eba347"));
        		btnMale.setTextColor(Color.parseColor("#ffffff"));
        	}			
		}
		
		/**
		 * Clears every age highlight and tag, then whitens the single button whose ID matches. The
		 * IDs are the same ones that UiUtils.getDescriptionFromWho maps to range labels; for
		 * example, 2287 lights btnAge38. An ID that matches none, including -1, leaves no age
		 * button highlighted.
		 */
		private void setAgeSelection(int id) {
			cleanAgeSelection();
			// -10 marks the child button
			if(id== -10)
			{	btnChild.setTextColor(Color.parseColor("#ffffff"));
			}
			else
				if(id==2338)
				{	btnAge25.setTextColor(Color.parseColor("#ffffff"));
				}
				else
					if(id==2336)
					{	btnAge69.setTextColor(Color.parseColor("#ffffff"));
					}
					else
						if(id==2284)
						{	btnAge10.setTextColor(Color.parseColor("#ffffff"));
						}
						else
							if(id==2283)
							{	btnAge14.setTextColor(Color.parseColor("#ffffff"));
							}
							else
								if(id==2285)
								{	btnAge18.setTextColor(Color.parseColor("#ffffff"));
								}
								else
									if(id==2286)
									{	btnAge26.setTextColor(Color.parseColor("#ffffff"));
									}
									else
										if(id==2287)
										{	btnAge38.setTextColor(Color.parseColor("#ffffff"));
										}
										else
											if(id==2288)
											{	btnAge56.setTextColor(Color.parseColor("#ffffff"));
											}
	
		}	
		
		/**
		 * Holds a single listener, so a later call replaces the earlier one. With no listener set,
		 * Accept and Cancel only dismiss the dialog.
		 */
		public void setAgeSexDialogListener(final AgeSexDialogListener listener) {
        this.listener = listener;
			}

			@Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dg_age_sex);
            
            if(fromTenYears == true)
            {
            		findViewById(R.id.beforeTenYears).setVisibility(View.GONE);
            }
            
            accept = (Button)findViewById(R.id.btnAccept);
            // Stays disabled until setCurrentSelection below finds both IDs set.
            accept.setEnabled(false);
            cancel = (ImageButton)findViewById(R.id.btnCancel);
            accept.setOnClickListener(this);
            cancel.setOnClickListener(this);
            
            // Age
            btnMale = (Button) findViewById(R.id.btnMale);
            btnFemale = (Button) findViewById(R.id.btnFemale);
            btnChild = (Button) findViewById(R.id.btnChild);
            btnAge25 = (Button) findViewById(R.id.btnAge25);
            btnAge69 = (Button) findViewById(R.id.btnAge69);
            btnAge10 = (Button) findViewById(R.id.btnAge10);
            btnAge14 = (Button) findViewById(R.id.btnAge14);
            btnAge18 = (Button) findViewById(R.id.btnAge18);
            btnAge26 = (Button) findViewById(R.id.btnAge26);
            btnAge38 = (Button) findViewById(R.id.btnAge38);
            btnAge56 = (Button) findViewById(R.id.btnAge56);
            
            llAgeList = (LinearLayout) findViewById(R.id.llAgeList);
            
            btnMale.setOnClickListener(this);
            btnFemale.setOnClickListener(this);
            btnChild.setOnClickListener(this);
            btnAge25.setOnClickListener(this);
            btnAge69.setOnClickListener(this);
            btnAge10.setOnClickListener(this);
            btnAge14.setOnClickListener(this);
            btnAge18.setOnClickListener(this);
            btnAge26.setOnClickListener(this);
            btnAge38.setOnClickListener(this);
            btnAge56.setOnClickListener(this);
            
            
            // Applies IDs given before the dialog was shown, and enables Accept when both are set.
            setCurrentSelection();
    }

			
		@Override
    public void onClick(View v)
    {
            switch (v.getId())
            {     
                    case R.id.btnFemale:
                            btnMale.setTextColor(Color.parseColor("#eba347"));
                            btnFemale.setTextColor(Color.parseColor("#ffffff"));
                            sexId = 1;
                            
                            // Accept is enabled here only if an age was already chosen; no click
                            // path disables it again.
                            if(ageId != -1 )
                            	accept.setEnabled(true);
                            
                            break;
                            
                    case R.id.btnMale:
                            btnMale.setTextColor(Color.parseColor("#ffffff"));
                            btnFemale.setTextColor(Color.parseColor("#eba347"));
                            sexId = 0;
                            
                            if(ageId != -1)
                            	accept.setEnabled(true);
                            
                            break;

                    // Informs the listener before dismissing. The stored IDs are not reset.
                    case R.id.btnCancel:
                    	if (listener != null) {
												 listener.onCancel();
												}
                        cancel();
                        break;
                        

                    case R.id.btnAccept:
                    	
	                    	// If either ID is -1, nothing is reported, but the dialog still closes
	                    	// at the cancel() below.
	                    	if ((sexId != -1) && (ageId != -1))
	                    	{
	                    	  // Tag 0 also covers an Accept with only a preset and no age click.
	                    	  // In that case the lookup and the title step are skipped, and the
	                    	  // stored ageId is reported as it is.
	                    	  if(tag != 0)
	                    		{
                  					// Recomputes ageId from the tag, giving the same value the age
                  					// click produced.
                  					ageId = mFillAge.getAgeId(tag - 1);
                  					
                  					mSearchOptionsActivity.setIdSex(sexId);
									SearchOptionsActivity.setIdAge(ageId);
									mSaveContactsActivity.setSexAge(sexId, ageId);
										
									// The title prefix comes from FillAge.getAgeName: male uses
									// index 10 for tag - 1 in 0..5 and index 9 for 6..7, and
									// female uses 11 and 8. For example, a female with tag 7 gets
									// getAgeName(8) + " " + title. Any other tag sets no title.
									switch(sexId)
									{
										// Male
										case 0:
											switch(tag - 1)
											{
											case 0:
											case 1:
											case 2:
											case 3:
											case 4:
											case 5:
											mSaveContactsActivity.btnAgeSexTitle(mFillAge.getAgeName(10) + " " + title);
													break;
											case 6:
											case 7:
												mSaveContactsActivity.btnAgeSexTitle(mFillAge.getAgeName(9) + " " + title);
												break;
											
										}
										break;
										
										// Female
										case 1:
											
											switch(tag - 1)
											{
												case 0:
												case 1:
												case 2:
												case 3:
												case 4:
												case 5:
													mSaveContactsActivity.btnAgeSexTitle(mFillAge.getAgeName(11) + " " + title);
													break;
												case 6:
												case 7:
													mSaveContactsActivity.btnAgeSexTitle(mFillAge.getAgeName(8) + " " + title);
													break;
											}
											
								  		break;
										}
	                    	}
                  					
                  					// Called on every Accept where both IDs are set, including an
                  					// ageId of -10 from the tag-0 button.
                  					if (listener != null) {
                  							listener.onSetClick(sexId, ageId);
                  					}
                    	}
                    
                    	
                        // Runs on every Accept, whether or not a choice was reported;
                        // listener.onCancel is not called on this path.
                        cancel();
                        break;
                        

                    // Any other clicked view is treated as an age button. cleanAgeSelection
                    // rewrites all tags before the clicked button's tag is read.
                    default:
                    	
                    	cleanAgeSelection();

                    	Button ageButton = (Button) v;
                    	title = ageButton.getText().toString();
                    	
                    	// Присваиваем значение активной кнопке
                    	ageButton.setTextColor(Color.parseColor("#ffffff"));
                    	// Получаем ID возраста по тегу кнопки

                    	tag = ((Integer)ageButton.getTag()).intValue();
                    	

                    	// Tag 5 reads getAgeId(4). Tag 0 gives -10, which setAgeSelection
                    	// highlights as btnChild.
                    	if (tag != 0)
                    	{
                    		ageId = mFillAge.getAgeId(tag - 1);
                    	} else
                    	{
                    		ageId = -10;
                    	}
                    	
                    	if(ageId != -1 && sexId != -1)
                    		accept.setEnabled(true);
            }
    }
		
		/**
		 * Walks llAgeList's rows as if each were three buttons wide, tags every button j + 3*k
		 * (the first button of the second row gets 3) and sets the inactive color. It needs
		 * onCreate to have run, because llAgeList is null before that.
		 */
		private void cleanAgeSelection()
		{
			// Перебираем все LinearLayouts в Основном Layout
            	for (int k = 0; k <  llAgeList.getChildCount(); k++)
            	{
            		LinearLayout l = (LinearLayout) llAgeList.getChildAt(k);
            		// Перебираем все кнопки текущего LinearLayouts в Основном Layout
            		for (int j = 0; j < l.getChildCount(); j++)
            		{
        					Button b = (Button) l.getChildAt(j);
        					// Устанавливаем таг текущей кнопке
        					b.setTag(j + (3 * k));
        					// Устанавливаем цвет всех кнопок на неактивную
        					b.setTextColor(Color.parseColor("#eba347"));
            		}
            	}
		}
		
		
		/**
		 * onSetClick receives sexId (0 or 1) and ageId, which may be -10. onCancel is called only
		 * from the cancel button's click.
		 */
		public interface AgeSexDialogListener {
			void onSetClick(int sex, int age);

			void onCancel();
			
		}

	
	
}
