/*
 * Loads the controller's survey in the background, then builds a scrolling form from its questions
 * and records each answer in answerHash under its answer id as the user interacts. Hidden and
 * variable answers are recorded when the form is built; check boxes, radio buttons and text fields
 * are recorded only once touched or edited. SUBMIT turns the collected answers into a URL query
 * string, stores it as the controller variable "survey" and closes the screen. While resumed, the
 * activity holds a dim-screen wake lock, and a power-connected broadcast replaces it with
 * ChargingActivity.
 */
package com.solrivo.library.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solrivo.library.R;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.IAnswer.AnswerType;
import com.solrivo.library.facade.IAnswer.LayoutType;
import com.solrivo.library.facade.IQuestion.QuestionType;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.models.Answer;
import com.solrivo.library.models.Option;
import com.solrivo.library.models.Question;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

public class SurveyActivity extends Activity {
	public static final String TAG = "TourApp";
	protected ITourController controller;
	/**
	 * A LinkedHashMap keeps keys in the order each was first put, and a later put for the same id
	 * replaces the value without moving it, so the saved query string lists answers in the order
	 * they were first recorded.
	 */
	protected LinkedHashMap<String, String> answerHash = new LinkedHashMap<String, String>();
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the screen stays on
	 * (dimmed) only while this activity is in the foreground.
	 */
	private WakeLock wakeLock; 
	@SuppressLint("Wakelock")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE); 
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimScreen"); 
		
		controller = TourController.getTourController();

		// The view is set only in onPostExecute; until then, or if loading returns false, the
		// activity shows no content.
		new loadSurvey().execute();
	}
	@SuppressLint("Wakelock")
	@Override 
	public void onResume(){
		super.onResume(); 
		wakeLock.acquire(); 
		IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
		// Paired with the unregister in onPause, so the receiver is active only while the activity
		// is resumed.
		registerReceiver(powerReceiver,filter);
	} 

	@Override 
	public void onPause(){
		super.onPause(); 
		if(wakeLock.isHeld()) wakeLock.release(); 
		unregisterReceiver(powerReceiver);
	}   
	
	/**
	 * Runs controller.loadSurvey off the UI thread, then builds and sets the form on the UI
	 * thread.
	 */
	private class loadSurvey extends AsyncTask<String,Void, Boolean> {
		public loadSurvey() {

		}

		@Override
		protected Boolean doInBackground(String... strings) {
			return controller.loadSurvey();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				setContentView(createSurveyView());
			}
		}
	}


	/**
	 * Builds a ScrollView holding one vertical layout with each question's views in survey order,
	 * followed by a centred row with SUBMIT and CANCEL. fp fills the width. wp wraps content with
	 * 10px side margins; it is a RadioGroup.LayoutParams, a subclass of LinearLayout.LayoutParams,
	 * so it can be passed to buildQuestion.
	 */
	public ViewGroup createSurveyView() {
		LinearLayout.LayoutParams fp 	= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		RadioGroup.LayoutParams wp 	= new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wp.setMargins(10, 0, 10, 0);

		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundResource(R.drawable.floating_screen);
		scrollView.setPadding(10, 10, 10, 10);
		scrollView.setLayoutParams(fp);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Semi-transparent white, so the floating_screen background drawable shows through the
		// form.
		linearLayout.setBackgroundColor(0x99FFFFFF);
		linearLayout.setPadding(20, 20, 20, 20);
		linearLayout.setLayoutParams(fp);
		scrollView.addView(linearLayout);
		
		

		for (Question question: controller.getSurvey().getQuestions()) {
			buildQuestion(linearLayout, fp, wp,question);
		}

		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setBackgroundColor(0x00000000);
		buttonLayout.setPadding(10, 10, 10, 10);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setLayoutParams(fp);
		
		linearLayout.addView(buttonLayout);
		
		Button submitButton= new Button(this);
		submitButton.setText("SUBMIT");
		submitButton.setTextSize(20);
		submitButton.setGravity(Gravity.LEFT);
		submitButton.setTextColor(0xFFFFFFFF);
		submitButton.setBackgroundResource(R.drawable.bkg_button);
		submitButton.setLayoutParams(fp);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A button takes no focus in touch mode, so the field being typed in is made to
				// lose focus here, which stores its answer.
				View focus = getWindow().getCurrentFocus();
				if (focus != null)
					focus.clearFocus();
				// saveSurveyInfo closes the screen only when at least one answer was recorded;
				// with none, the form stays open.
				saveSurveyInfo();
			}
		});
		submitButton.setPadding(10, 10, 10, 10);
		// This replaces the fp set above, so the button wraps its text and keeps the side margins.
		submitButton.setLayoutParams(wp);
		buttonLayout.addView(submitButton);
		
		Button cancelButton= new Button(this);
		cancelButton.setText("CANCEL");
		cancelButton.setTextSize(20);
		cancelButton.setGravity(Gravity.LEFT);
		cancelButton.setTextColor(0xFFFFFFFF);
		cancelButton.setBackgroundResource(R.drawable.bkg_button);
		cancelButton.setLayoutParams(fp);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without storing anything; the answers collected so far go away with the
				// activity.
				finish();
			}
		});
		cancelButton.setPadding(10, 10, 10, 10);
		cancelButton.setLayoutParams(wp);
		buttonLayout.addView(cancelButton);
		
		return scrollView;

	}
	/**
	 * Appends one question's views to the shared layout and then recurses into its subquestions
	 * depth first, so subquestions appear flat below their parent. Sub-type questions are only
	 * indented by padding.
	 */
	public void buildQuestion(LinearLayout linearLayout,LinearLayout.LayoutParams fp, LinearLayout.LayoutParams wp, Question question) {
		final Answer questionAnswer;
		
		// Hidden questions are not shown; their answer is taken from a controller variable
		if (question.getType() == QuestionType.hidden) {
			questionAnswer = question.getAnswer();
			// Hidden answers need at least one option; the first option's value names the
			// controller variable whose string becomes the answer.
			String valName = questionAnswer.getOptions().get(0).getValue();
			String val = controller.getVariableString(valName);
			answerHash.put(questionAnswer.getId(), val);
			
		} else {

			// A question without text gets no label but still gets its answer widgets and
			// subquestions.
			if (question.getText()!=null) {
				TextView questionText = new TextView(this);
				questionText.setText(question.getText());
				questionText.setTextSize(16);
				questionText.setGravity(Gravity.LEFT);
				questionText.setTextColor(0xFF000000);
				questionText.setBackgroundColor(0x00000000);
				questionText.setLayoutParams(fp);
			
				if (question.getType() == QuestionType.sub) {
					questionText.setPadding(30, 20, 30, 20);
				} else {
					questionText.setTypeface(null,Typeface.BOLD);
				}
				linearLayout.addView(questionText);
			}

			questionAnswer = question.getAnswer();
			// An empty answer type adds no input at all, so only the label and subquestions are
			// built.
			if (questionAnswer.getType()!= AnswerType.empty) {
				
				if (questionAnswer.getType() == AnswerType.checkBoxGroup) {
					// Holds every box of this one question so each box's listener can recompute
					// the whole group.
					final ArrayList<CheckBox> groupBoxes = new ArrayList<CheckBox>();
					for (final Option option : questionAnswer.getOptions()) {
						CheckBox chkBox= new CheckBox(this);
						groupBoxes.add(chkBox);
						chkBox.setText(option.getLabel());
						// The tag carries the option value written into the answer; the label is
						// only displayed.
						chkBox.setTag(option.getValue());
						chkBox.setTextColor(0xFF000000);
						chkBox.setLayoutParams(wp);
						// All boxes of a group write under the same answer id: the values of the
						// ticked boxes in option order, joined with commas, or "" when none is
						// ticked. For example, with A and B ticked, unticking A leaves "B".
						chkBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								String questionId = questionAnswer.getId();
								String answer = "";
								for (CheckBox box : groupBoxes) {
									if (box.isChecked())
										answer += (answer.length() > 0 ? "," : "") + (String)box.getTag();
								}
								// A group in which no box was ever toggled has no entry at all,
								// unlike a group cleared back to "".
								answerHash.put(questionId, answer);
							
							}
						});
						linearLayout.addView(chkBox);
					}
				}
				else if (questionAnswer.getType() == AnswerType.choice) {

					RadioGroup radioGroup = new RadioGroup(this);
					// The answer id rides on the group's tag so the listener can read it from the
					// group it is given.
					radioGroup.setTag(questionAnswer.getId());
					radioGroup.setBackgroundColor(0x00000000);
					radioGroup.setLayoutParams(fp);
					radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							String questionId = (String) group.getTag();
							// checkedId is the id of the newly checked button; its tag is the
							// option value. Nothing is recorded until a button is chosen.
							String answer = (String)findViewById(checkedId).getTag();
							answerHash.put(questionId, answer);
						}


					});

					// Only horizontal gives a row; any other layout value stacks the buttons
					// vertically.
					if (questionAnswer.getLayout() == LayoutType.horizontal) {
						radioGroup.setOrientation(RadioGroup.HORIZONTAL);
					} else {
						radioGroup.setOrientation(RadioGroup.VERTICAL);	
					}

					for (Option option : questionAnswer.getOptions()) {
					RadioButton radioButton= new RadioButton(this);
					radioButton.setText(option.getLabel());
					radioButton.setTag(option.getValue());
					radioButton.setTextColor(0xFF000000);
					radioButton.setLayoutParams(wp);

					radioGroup.addView(radioButton);
					}
					linearLayout.addView(radioGroup);
				}else if (questionAnswer.getType() == AnswerType.text) {
					// The first option's text is shown as the initial content and acts as a
					// placeholder. Text equal to it, ignoring case, is never stored: leaving "Your
					// name" stores nothing, while typing "bob" stores "bob".
					final String placeholderText = questionAnswer.getOptions().get(0).getText();
					final EditText aText= new EditText(this);
					aText.setText(placeholderText);
					aText.setTag(questionAnswer.getId());
					aText.setTextSize(16);
					aText.setGravity(Gravity.LEFT);
					aText.setTextColor(0xFF000000);
					aText.setLayoutParams(fp);
					aText.setPadding(20, 20, 20, 20);

					// Storing on focus loss is what the SUBMIT handler relies on when it clears
					// focus. The keyboard is hidden at the same time.
					aText.setOnFocusChangeListener(new OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {	
								if (!((TextView)v).getText().toString().equalsIgnoreCase(placeholderText)) {
									answerHash.put((String)v.getTag(),((TextView)v).getText().toString());
								}
								InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);	
							}
						}
					});

					aText.setOnEditorActionListener(new OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Next and Done also store the text; returning false lets the editor's
							// default action, such as moving focus, still run.
							if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
								if (!v.getText().toString().equalsIgnoreCase(placeholderText)) {
									answerHash.put((String)v.getTag(),v.getText().toString());
								}
								InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);	
							}
							return false;
						}
					});

					// A tap clears the field only while it still shows the placeholder; any other
					// text is kept.
					aText.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (((TextView)v).getText().toString().equalsIgnoreCase(placeholderText)) {
								((TextView)v).setText("");
							}
						}
					});
					linearLayout.addView(aText);
				}
				else if (questionAnswer.getType() == AnswerType.variable) {
					// The first option's value names a controller variable; its string is shown
					// read-only and recorded at once, so it is saved even if the user touches
					// nothing.
					String varName = questionAnswer.getOptions().get(0).getValue();
					String text = controller.getVariableString(varName);
					TextView answerText= new TextView(this);
					answerText.setText(text);
					answerText.setTextSize(14);
					answerText.setGravity(Gravity.LEFT);
					answerText.setTextColor(0xFF000000);
					answerText.setBackgroundColor(0x00000000);
					answerText.setLayoutParams(fp);
					linearLayout.addView(answerText);

					answerHash.put(questionAnswer.getId(), text);
				}

			}
		}
		// A null or empty list ends the recursion. Subquestions of hidden questions are built as
		// well.
		ArrayList<Question> subquestions = question.getSubQuestions();
		if ((subquestions != null) && (subquestions.size() > 0)) {
			for (Question subQuestion: subquestions) {
				buildQuestion(linearLayout, fp, wp,subQuestion);
			}
		}

	}

	/**
	 * Builds "?id=value&id=value&device=<imei>&uuid=<uuid>", with values URL-encoded as UTF-8 and
	 * keys left as they are. Example: {q1:"a b", q2:"x,y"} gives
	 * "?q1=a+b&q2=x%2Cy&device=...&uuid=...".
	 */
	public void saveSurveyInfo() {
		if (!answerHash.isEmpty()) {
			String answerString = null;
			Iterator<Entry<String, String>> entries = answerHash.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, String> thisEntry = entries.next();
				// The first entry opens the string with "?"; each later entry is joined with "&".
				if (answerString == null) answerString = "?";
				else answerString+="&";
				try {
					answerString+=thisEntry.getKey()+"="+ URLEncoder.encode(thisEntry.getValue(),"UTF8");
				} catch (UnsupportedEncodingException e) {
					Log.e("SURVEY", "Error encoding "+thisEntry.getValue());
				}
			}
			answerString += "&device="+controller.getImei();
			answerString += "&uuid="+controller.getUuid();
			
			// The controller keeps the string under "survey"; the log line reads it back through
			// the controller.
			controller.putVariable("survey", answerString);						
			Log.d("SURVEY","SURVEY answers saved "+controller.getVariableString("survey"));				
			finish();
		}
	}
	
	/**
	 * Opens ChargingActivity and closes this screen; if starting it throws, the error is logged
	 * and the survey stays open.
	 */
	public void loadPowerActivity(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChargingActivity.class);
		try {
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Log.e(TAG, "ContentActivity loadPowerActivity Error "+e.toString());
		}
	}
	
	/**
	 * Registered only for ACTION_POWER_CONNECTED, so the else branch only logs.
	 */
	private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
				loadPowerActivity();
			}else{
				Log.i(TAG, "SurveyActivity onReceive Unexpected Intent "+intent.toString());
			}			

		}
	};
}
