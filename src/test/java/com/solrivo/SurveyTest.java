/*
 * Robolectric tests that drive a survey from start to finish. openSurvey writes a tour, a trigger
 * file and the survey XML through Device, boots, and opens the tour. It then taps the hotspot
 * whose onClick sets the seat variable and loads survey 1. It returns the tour activity and the
 * activity that tap started. find walks the view tree to reach options, fields and the SUBMIT
 * button by their exact text. The first test checks what a submitted form leaves behind: the
 * answer string in the surveys file, a Survey event, and the onComplete jump. The second checks
 * validation and how answers are encoded.
 */
package com.solrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.views.SurveyActivity;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
	/** A tour whose first POI has a hotspot loading the survey, and whose onComplete jumps to "thanks". */
	static final String TOUR = "<tour version=\"1\"><firstPOI>ask</firstPOI><locationSettings><useGps>true</useGps></locationSettings>%s"
			+ "<poi id=\"ask\"><hotspot id=\"go\" x=\"20\" y=\"20\" width=\"300\" height=\"60\"><text useWebview=\"false\">Take the survey</text>"
			+ "<action event=\"onClick\"><variable name=\"seat\" value=\"12 B\" /><loadSurvey>1</loadSurvey></action>"
			+ "<action event=\"onComplete\"><jumpTo id=\"thanks\" /></action></hotspot></poi>"
			+ "<poi id=\"thanks\"><hotspot id=\"t\" x=\"20\" y=\"20\" width=\"300\" height=\"60\"><text useWebview=\"false\">Thank you</text></hotspot></poi></tour>";
	/**
	 * No POI in TOUR names trigger x, so this single GPS point gives the tour a trigger file
	 * without any POI to open.
	 */
	static final String TRIGGERS = "<triggerData version=\"1\"><triggerpoint id=\"x\"><trigger type=\"GPS\"><datum id=\"g\"><lat>0</lat><lng>0</lng><rng>1</rng></datum></trigger></triggerpoint></triggerData>";

	/** Opens the tour with the given survey and taps the hotspot that loads it. */
	static Activity[] openSurvey(String survey, String serverSettings) {
		// The serverSettings text is substituted into the tour before it is written; the survey
		// goes under content/common/en as survey.xml.
		Device.content("tour.xml", String.format(TOUR, serverSettings));
		Device.content("triggers.xml", TRIGGERS);
		Device.content("content/common/en/survey.xml", survey);
		Device.boot();
		Activity tour = Device.openTour();
		// find returns null when no TextView carries that exact text, so a missing hotspot fails
		// here with a NullPointerException rather than an assertion.
		find(tour.getWindow().getDecorView(), "Take the survey").performClick();
		// Index 0 is the tour screen and index 1 is what Device.next returns for the activity the
		// tap started; both tests rely on that order.
		return new Activity[] { tour, Device.next(tour) };
	}

	/**
	 * Depth-first, children in index order, so the first match in that order wins. The whole text
	 * must be equal after toString. Button, CheckBox and EditText extend TextView, so the same
	 * search finds them; for an EditText it compares the current contents.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Tap the hotspot, answer, submit: the answers are saved, logged as an event, and onComplete jumps. */
	@Test
	public void surveyAnsweredSavedLoggedAndOnCompleteRuns() throws Exception {
		// The hidden answer's value is seat, and the expected result carries seat=12+B, the
		// variable set by the hotspot. The note question is nested inside q1 as its sub question.
		Activity[] a = openSurvey("<survey name=\"trip\">"
				+ "<question type=\"main\" id=\"q1\"><text>How was the trip?</text>"
				+ "<answer id=\"rating\" type=\"choice\" layout=\"horizontal\"><option><value>good</value><label>Good</label></option>"
				+ "<option><value>bad</value><label>Bad</label></option></answer>"
				+ "<question type=\"sub\" id=\"q1a\"><text>Anything else?</text><answer id=\"note\" type=\"text\"><option><text>Type here</text></option></answer></question></question>"
				+ "<question type=\"hidden\" id=\"h\"><answer id=\"seat\" type=\"hidden\"><option><value>seat</value></option></answer></question>"
				+ "</survey>", "");
		Activity tour = a[0], survey = a[1];
		View form = survey.getWindow().getDecorView();
		// The form's own buttons appear with the uppercase labels SUBMIT and CANCEL next to the
		// survey's texts.
		assertTrue(Device.texts(form).containsAll(List.of("How was the trip?", "Anything else?", "Good", "Bad", "SUBMIT", "CANCEL")));
		find(form, "Good").performClick();
		EditText note = (EditText) find(form, "Type here");
		note.setText("Nice view");
		// Here the note is committed with the DONE editor action; the second test relies instead
		// on the field having focus when SUBMIT is pressed.
		note.onEditorAction(EditorInfo.IME_ACTION_DONE);
		find(form, "SUBMIT").performClick();
		// A form with answers finishes the survey activity on SUBMIT.
		assertTrue(survey.isFinishing());

		// The survey was started for a result, and the test hands that result back to the tour
		// itself. It passes RESULT_CANCELED with no data, and the assertions below still expect
		// the saved file, the event and the jump.
		Intent asked = shadowOf(tour).getNextStartedActivityForResult().intent;
		shadowOf(tour).receiveResult(asked, Activity.RESULT_CANCELED, null);
		Device.idle();

		// Order: seat first, even though its hidden question is last in the survey, then rating
		// and note in document order, then device and the controller's uuid. Spaces become plus
		// signs, as in 12+B and Nice+view.
		String expected = "?seat=12+B&rating=good&note=Nice+view&device=000000&uuid=" + TourController.getTourController().getUuid();
		// The whole surveys file is compared with one answer string, so exactly this one
		// submission is expected in it.
		assertEquals(expected, FileUtils.readFileToString(new File(ResourceManager.getRM().getSurveysPath()), "UTF-8"));
		String events = TourController.getTourController().getEvents().getAsString();
		// The events XML escapes each & of the answer string as &amp;, so the expected string is
		// compared in that form.
		assertTrue(events.contains("<type>Survey</type>") && events.contains(expected.replace("&", "&amp;")));
		// "Thank you" on the tour screen shows that the hotspot's onComplete jumpTo ran once the
		// survey had closed.
		assertTrue(Device.texts(tour.getWindow().getDecorView()).contains("Thank you"));
	}

	/**
	 * With nothing answered SUBMIT keeps the form open; values are URL-encoded, a group keeps every
	 * ticked box, and text typed just before SUBMIT counts.
	 */
	@Test
	public void emptyFormStaysOpenAndAnswerRules() {
		// The CheckBox answer's first value reads a&b=c once the XML entity is decoded. The second
		// question has no text of its own, only a text field.
		Activity[] a = openSurvey("<survey name=\"trip\"><question type=\"main\" id=\"q\"><text>Which?</text>"
				+ "<answer id=\"pick\" type=\"CheckBox\"><option><value>a&amp;b=c</value><label>A</label></option>"
				+ "<option><value>d</value><label>D</label></option></answer></question>"
				+ "<question type=\"main\" id=\"n\"><answer id=\"why\" type=\"text\"><option><text>Type here</text></option></answer></question></survey>", "");
		SurveyActivity survey = (SurveyActivity) a[1];
		View form = survey.getWindow().getDecorView();
		// With nothing ticked and nothing typed, SUBMIT must neither finish the activity nor store
		// a survey variable.
		find(form, "SUBMIT").performClick();
		assertFalse(survey.isFinishing());
		assertNull(TourController.getTourController().getVariableString("survey"));

		((CheckBox) find(form, "D")).setChecked(true);
		((CheckBox) find(form, "A")).setChecked(true);
		// The field is found by the prefilled text it shows, "Type here".
		EditText why = (EditText) find(form, "Type here");
		// No editor action follows, so this checks that text typed in the focused field counts
		// without one.
		why.requestFocus();
		why.setText("Views");
		find(form, "SUBMIT").performClick();
		// Worked example: a&b=c encodes to a%26b%3Dc, and the comma that joins the ticked values
		// encodes to %2C, giving pick=a%26b%3Dc%2Cd. The values follow option order, A then D,
		// although D was ticked first.
		assertTrue(TourController.getTourController().getVariableString("survey").startsWith("?pick=a%26b%3Dc%2Cd&why=Views&device=000000&uuid="));
		((CheckBox) find(form, "A")).setChecked(false);
		// Pressing SUBMIT again on the same form replaces the survey variable, now with only d
		// ticked.
		find(form, "SUBMIT").performClick();
		assertTrue(TourController.getTourController().getVariableString("survey").startsWith("?pick=d&why=Views&device="));
	}
}
