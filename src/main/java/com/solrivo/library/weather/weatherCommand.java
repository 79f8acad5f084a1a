/*
 * Fetches a multi-day forecast as XML on a background thread and parses it into a static
 * WeatherList that all instances share. It shows one day at a time in views that the tour activity
 * supplies as named hotspots. The constructor finds those views, builds the request URL and starts
 * loadForecast. That task shows a progress dialog, then downloads, unless the last download was
 * less than 15 minutes ago, and calls setupScreen. setupScreen fills the views, starts loadIcon
 * and dismisses the dialog, and processPrev and processNext page through the days.
 */
package com.solrivo.library.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivo.library.R;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITourActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class weatherCommand {

	static Logger log = LoggerFactory.getLogger(weatherCommand.class);
	/**
	 * Index of the day on screen, starting at the first day, and the value that processPrev and
	 * processNext move.
	 */
	protected int indexInt = 0;
	protected View prevBtn = null;
	protected View nextBtn = null;
	protected TextView date = null;
	protected TextView desc = null;
	protected TextView temp = null;
	protected TextView wind = null;
	protected View weatherIcon = null;
	/**
	 * Created in onPreExecute, and setupScreen and onPostExecute both dismiss it, so it must exist
	 * before either runs.
	 */
	protected ProgressDialog loadingDialog;
	protected ITourActivity sa;
	protected IPoi poi;
	protected String weatherUrl;
	/**
	 * This list is static, so a new instance can redraw the data another instance fetched.
	 */
	protected static WeatherList weatherList;
	/**
	 * Holds milliseconds since the epoch, and starting at 0 makes the first request always
	 * download.
	 */
	static long lastUpdateTime = 0;
	/**
	 * The days and location values are substituted as raw text without URL encoding.
	 */
	private static final String WORLDWIDE_WEATHER_URL = "http://api.worldweatheronline.com/free/v1/weather.ashx?key="
			+ "YOUR_API_KEY"
			+ "&num_of_days=#NUMDAYS&cc=no&q=#GPSLOCATION";

	public weatherCommand(ITourActivity screenActivity, IPoi poi, String location, String days) {
		this.sa = screenActivity;
		this.poi = poi;
		setupControls();
		// Set up URL and Constants
		String apiKey = TourController.getTourController().getVariableString("command.weather.apikey");
		// When the tour variable is absent, the key token stays in the URL unreplaced.
		if (apiKey == null)
			weatherUrl = WORLDWIDE_WEATHER_URL.replace("#NUMDAYS", days).replace("#GPSLOCATION", location);
		else
			weatherUrl = WORLDWIDE_WEATHER_URL.replace("#NUMDAYS", days).replace("#GPSLOCATION", location).replace("YOUR_API_KEY", apiKey);

		// Download weather details from WorldWeatherOnline then update screen
		new loadForecast().execute();
	}

	protected class loadForecast extends AsyncTask<Void, Void, Boolean> {

		/*
		 * Download XML data from worldweatheronline.com but minimise background activity requests 15 minute interval between background calls - this is implemented
		 * as a static counter so is shared between all instances of this class
		 */
		protected Boolean doInBackground(Void... arg0) {
			boolean isConnected = false;

			// 900000 ms is 15 minutes, and the cache check ignores the URL. For example, an
			// instance made 5 minutes after another returns true without a request and shows the
			// earlier location's data.
			if ((System.currentTimeMillis() - lastUpdateTime) < 900000) {
				isConnected = true;
			}
			else {
				try {
					// Check if network is available
					ConnectivityManager cm = (ConnectivityManager) ((Activity) sa).getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					if (netInfo != null && netInfo.isConnectedOrConnecting()) {
						// Because this is set before the download, a failed download or parse
						// still returns true, and setupScreen then shows whatever the list already
						// holds.
						isConnected = true;

						URL url = new URL(weatherUrl);
						InputStream is = url.openStream();
						Serializer xmlSerializer = new Persister();
						try {
							// A failed read throws before the timestamp update below, so the next
							// call retries the download.
							weatherList = xmlSerializer.read(WeatherList.class, is);
						} finally {
							is.close();
						}
						lastUpdateTime = System.currentTimeMillis();
					}
					else isConnected = false;
				}
				catch (Exception e) {
					log.error("WeatherActivity loadForecast Exeception", e);
				}
			}

			return Boolean.valueOf(isConnected);
		}

		protected void onPostExecute(Boolean result) {
			// This runs on the UI thread, and a false result only dismisses the dialog without any
			// message.
			if (result) setupScreen(indexInt);
			else loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// An indeterminate dialog with an empty title, whose message comes from the string
			// resources.
			loadingDialog = ProgressDialog.show(((Activity) sa), "", ((Activity) sa).getString(R.string.weather_dialog_loading), true);
			loadingDialog.show();
		}
	}

	protected class loadIcon extends AsyncTask<String, Void, Boolean> {

		URL iconUrl;
		InputStream is;
		boolean hasIcon = false;
		Drawable iconDrawable = null;

		protected Boolean doInBackground(String... urls) {
			try {
				// Only the first URL passed to execute is used.
				iconUrl = new URL(urls[0]);
				is = iconUrl.openStream();
				iconDrawable = Drawable.createFromStream(is, "src");
				hasIcon = true;
				is.close();
			}
			catch (MalformedURLException e) {
				log.error("WeatherActivity loadIcon MalformedURLExeception : ", e);
			}
			catch (IOException e) {
				log.error("WeatherActivity loadIcon IOExeception : ", e);
			}

			return hasIcon;
		}

		protected void onPostExecute(Boolean result) {
			// The icon view may be missing from the layout, so it is checked before its background
			// is set.
			if ((result) && (weatherIcon != null)) weatherIcon.setBackgroundDrawable(iconDrawable);
		}
	}

	private void setupControls() {
		// Each lookup runs only while its field is still null, and hotspots the layout lacks stay
		// null and are skipped in setupScreen. The paging buttons start hidden until data is
		// shown.
		if (prevBtn == null) {
			prevBtn = (View) sa.getHotspot(poi, "weather.prev");
			if (prevBtn != null) prevBtn.setVisibility(View.INVISIBLE);
		}

		if (nextBtn == null) {
			nextBtn = (View) sa.getHotspot(poi, "weather.next");
			if (nextBtn != null) nextBtn.setVisibility(View.INVISIBLE);
		}

		if (date == null) {
			date = (TextView) sa.getHotspot(poi, "weather.date");
		}

		if (desc == null) {
			desc = (TextView) sa.getHotspot(poi, "weather.description");
		}

		if (temp == null) {
			temp = (TextView) sa.getHotspot(poi, "weather.temp");
		}

		if (wind == null) {
			wind = (TextView) sa.getHotspot(poi, "weather.wind");
		}

		if (weatherIcon == null) {
			weatherIcon = (View) sa.getHotspot(poi, "weather.icon");
		}
	}

	protected void setupScreen(int pIndex) {

		// A null response, a null list and an empty list all end by dismissing the dialog and
		// showing the same toast.
		if (weatherList != null && weatherList.getWeatherList() != null) {
			if (weatherList.getWeatherList().size() != 0) {
				// pIndex must be from 0 to size - 1, and every caller passes indexInt.
				WeatherItem weatherItem = weatherList.getWeatherList().get(pIndex);
				if (weatherItem != null) {

					String dateString = weatherItem.getDate();
					try {
						SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
						// The doubled quote gives a literal apostrophe before the two-digit year.
						// If parsing fails, the raw date string is shown instead.
						SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM ''yy");
						Date dateDate = dateParser.parse(weatherItem.getDate());
						dateString = dateFormatter.format(dateDate);
					}
					catch (ParseException e) {
						log.error("WeatherActivity setupScreen ParseExeception : ", e);
					}

					// Load the icon anyway - will be blank if not loaded
					new loadIcon().execute(weatherItem.getWeatherIconUrl());

					// Logic to control navigation buttons
					if (prevBtn != null) {
						// With three days, index 0 hides the previous button, index 1 shows both
						// buttons and index 2 hides the next button.
						if (indexInt == 0) prevBtn.setVisibility(View.INVISIBLE);
						else prevBtn.setVisibility(View.VISIBLE);
					}
					if (nextBtn != null) {
						if (indexInt == weatherList.getWeatherList().size() - 1) nextBtn.setVisibility(View.INVISIBLE);
						else nextBtn.setVisibility(View.VISIBLE);
					}

					if (date != null) date.setText(dateString);
					if (desc != null) desc.setText(weatherItem.getWeatherDesc());

					if (temp != null) {
						// The escaped backslash prints as one backslash, so a minimum of 5 and a
						// maximum of 12 in each scale give "5 - 12 C \ 41 - 54 F".
						String str = weatherItem.getTempMinC() + " - " + weatherItem.getTempMaxC() + " C \\ ";
						str += weatherItem.getTempMinF() + " - " + weatherItem.getTempMaxF() + " F";
						temp.setText(str);
					}

					if (wind != null) {
						String str = weatherItem.getWindspeedKmph() + " km/h \\ " + weatherItem.getWindspeedMiles() + " mph " + weatherItem.getWinddirection();
						wind.setText(str);
					}
				}
				// This dismisses the dialog even when the selected item is null.
				loadingDialog.dismiss();
			}
			else {
				loadingDialog.dismiss();
				showToast("Weather unavailable at present!", Toast.LENGTH_LONG);
			}
		}
		else {
			loadingDialog.dismiss();
			showToast("Weather unavailable at present!", Toast.LENGTH_LONG);
		}
	}

	public void showToast(String pMsg, int pDur) {
		// Uses the application context, so the toast does not depend on the activity's window.
		Context context = ((Activity) sa).getApplicationContext();
		Toast toast = Toast.makeText(context, pMsg, pDur);
		toast.show();
	}

	public void processPrev() {
		// Does nothing on the first day, so the index never goes below 0.
		if (indexInt > 0) {
			indexInt--;
			setupScreen(indexInt);
		}
	}

	public void processNext() {
		// Reads the shared list directly and does nothing on the last day.
		if (indexInt < weatherList.getWeatherList().size() - 1) {
			indexInt++;
			setupScreen(indexInt);
		}
	}
}
