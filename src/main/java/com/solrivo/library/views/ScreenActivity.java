/*
 * Shows a tour's points of interest (POIs) as full-screen layouts of hotspot views and runs the
 * actions those hotspots carry. loadPoi posts its work to mHandler, where it tears down the
 * previous POI with cleanUpPoi and builds a FrameLayout with CreateView; CreateView makes one view
 * per hotspot through createHotspot and places each with calcHSPos. The layout then becomes either
 * the content view or the GUI overlay of an AR view. Every action goes through actionProcess: a
 * media step first (audio, video, web, map), and the click step (variables, commands, language,
 * jumps, surveys) only when no media was started. When playback finishes, onCompletion sends
 * control to the on-complete action of the owner hotspot. The methods share CURRENT_POI_VIEW,
 * audioPlayer, videoPlayer, arv, mediaPlayback and schedulerList.
 */
package com.solrivo.library.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import com.metaio.unifeye.UnifeyeDebug;
import com.metaio.unifeye.ndk.IUnifeyeBillboardGroup;
import com.metaio.unifeye.ndk.IUnifeyeMobileCallback;
import com.metaio.unifeye.ndk.IUnifeyeMobileGeometry;
import com.metaio.unifeye.ndk.LLACoordinate;
import com.metaio.unifeye.ndk.PoseVector;
import com.metaio.unifeye.ndk.Vector3d;
import com.solrivo.library.TsensorData;
import com.solrivo.library.command.AudioSyncCommand;
import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.event.event;
import com.solrivo.library.facade.IARAttributes;
import com.solrivo.library.facade.IARLocation;
import com.solrivo.library.facade.IAction;
import com.solrivo.library.facade.ICommand;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.facade.IMedia;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.hotspots.AHotspot;
import com.solrivo.library.hotspots.hsAudioPlayer;
import com.solrivo.library.hotspots.hsGenericView;
import com.solrivo.library.hotspots.hsImageGallery;
import com.solrivo.library.hotspots.hsImageSwitcher;
import com.solrivo.library.hotspots.hsLifeCycle;
import com.solrivo.library.hotspots.hsList;
import com.solrivo.library.hotspots.hsMap;
import com.solrivo.library.models.ARAttributes;
import com.solrivo.library.models.Poi;
import com.solrivo.library.models.geoSpot;
import com.solrivo.library.models.zDebugInfo;
import com.solrivo.library.models.zText;
import com.solrivo.library.weather.weatherCommand;
import com.solrivo.library.zLog;
import com.solrivo.library.zWifiConnector;
import com.solrivo.zloc.dataModel.datum;
import com.solrivo.zloc.tpScanner.TriggerScanner;
import com.solrivo.zloc.tpScanner.gpsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity is the completion listener for both the shared audio player and the video view, so
 * the end of either kind of playback arrives at onCompletion.
 */
public class ScreenActivity extends TourActivity implements
		MediaPlayer.OnCompletionListener {
	static Logger log = LoggerFactory.getLogger(ScreenActivity.class);

	public ScreenActivity() {
		mediaPlayback = mediaPlaybackNone;
	}

	/**
	 * Static, so the value is shared by every instance. Each AR "pause" command flips it and
	 * passes the new value to the AR view.
	 */
	static boolean ar_paused = false;

	/**
	 * Holds the button TextViews whose shown text differs from their raw text, so runScheduler can
	 * re-render them. loadPoi creates the list before CreateView because createButton adds to it
	 * while building. cleanUpPoi empties it.
	 */
	List<View> schedulerList;
	Handler mHandler;

	/**
	 * A self-renewing loop. Each pass posts a runnable 100 ms ahead on whatever view is current at
	 * that moment, and the runnable refreshes the buttons and schedules the next pass. The chain
	 * stops once CURRENT_POI_VIEW is null when a pass tries to schedule.
	 */
	void updateScheduler() {
		if (CURRENT_POI_VIEW != null) {
			CURRENT_POI_VIEW.postDelayed(new Runnable() {
				@Override
				public void run() {
					runScheduler();
					updateScheduler();
				}
			}, 100);
		}
	}

	/**
	 * Each entry's tag must be its IHotspot for the cast to work. Only button hotspots are
	 * refreshed. Their text is re-expanded, for example "Score: $(score)" with score 5 becomes
	 * "Score: 5", and both newline escapes become real newlines. setText runs only when the result
	 * differs, so unchanged text causes no new layout pass.
	 */
	void runScheduler() {
		for (View v : schedulerList) {
			final IHotspot hs = (IHotspot) v.getTag();
			final TextView tv = (TextView) v;
			tv.post(new Runnable() {
				@Override
				public void run() {
					switch (hs.getType()) {
					case button: {
						String text = controller.expandVariables(hs.getText()).replace("/n", "\n").replace("\\n", "\n");
						if (!tv.getText().toString().equals(text)) {
							tv.setText(text);
						}
					}
						break;
					}
				}
			});
		}
	}

	/**
	 * Shared by audio actions, the audio player hotspot and audioSync. loadAudio or createHotspot
	 * create it on demand. cleanUpPoi releases it unless the variable
	 * poi.audioPlayer.dontstoptherock is "true", and onDestroy always releases it.
	 */
	AudioPlayer audioPlayer = null;
	/**
	 * True only when onPause paused a playing player, so onResume restarts only playback that the
	 * activity itself stopped.
	 */
	private boolean audioPlayerPaused = false;
	/**
	 * The action whose media is playing now. onCompletion reads its owner hotspot, so it must be
	 * set before playback can end.
	 */
	protected IAction playerAction = null;

	/**
	 * Rebuilt by createVideoPlayer for each video hotspot. It stays GONE until a video action
	 * shows it, and actionProcessOnCompletion hides it again.
	 */
	VideoView videoPlayer = null;

	/**
	 * Root layout of the POI on screen, tagged with its IPoi. It is null from the end of
	 * cleanUpPoi until the next CreateView result is stored.
	 */
	ViewGroup CURRENT_POI_VIEW = null;

	/**
	 * A red 30 x 30 square at the bottom left. It is null when the tour has no GPS in its scanner
	 * mask or does not ask for the flag.
	 */
	private ImageView GPSFlag = null;
	/**
	 * Remembers the requested visibility even while no flag exists, so a flag created for a later
	 * POI starts in the right state.
	 */
	private boolean showGPSFlag = true;

	ARViewActivity arv = null;
	IHotspot backButton = null;

	@Override
	public void turnOffGpsFlag() {
		showGPSFlag = false;
		if (GPSFlag != null)
			GPSFlag.setVisibility(View.INVISIBLE);
	}

	@Override
	public void turnOnGpsFlag() {
		showGPSFlag = true;
		if (GPSFlag != null)
			GPSFlag.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the flag only when the scanner mask contains every bit of SENSOR_GPS and the tour
	 * enables the flag. In all other cases the field is null, and turnOnGpsFlag and turnOffGpsFlag
	 * only record the state.
	 */
	private void createGpsFlag(ViewGroup vg) {
		// bit 2 of the scanner mask enables GPS
		if ((controller.getTour().getScannerMask() & TriggerScanner.SENSOR_GPS) != TriggerScanner.SENSOR_GPS)
			GPSFlag = null;
		else {
			if (!controller.getTour().getShowGpsFlag())
				GPSFlag = null;
			else {
				GPSFlag = new ImageView(this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(30,
						30);
				lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
				lp.bottomMargin = 0;
				lp.leftMargin = 0;
				GPSFlag.setBackgroundColor(Color.RED);
				if (showGPSFlag)
					GPSFlag.setVisibility(View.VISIBLE);
				else
					GPSFlag.setVisibility(View.INVISIBLE);

				vg.addView(GPSFlag, lp);
			}
		}
	}

	/**
	 * Resumes the AR view, then restarts audio only if onPause paused it. The isPlaying check
	 * keeps a player that is already running from being started twice.
	 */
	@Override
	public void onResume() {
		log.debug("onResume()");
		super.onResume();
		if (arv != null)
			arv.resumeAR();

		if (audioPlayer != null) {
			if (audioPlayerPaused) {
				if (!audioPlayer.isPlaying()) {
					audioPlayer.start();
					audioPlayerPaused = false;
				}
			}
		}
	}

	@Override
	protected void onStart() {
		log.debug("onStart()");
		super.onStart();
		if (arv != null)
			arv.startAR();
	}

	/**
	 * Pauses audio only when it is playing and records that fact, so onResume does not start audio
	 * that the user had stopped.
	 */
	@Override
	public void onPause() {
		log.debug("onPause()");
		super.onPause();
		if (arv != null)
			arv.pauseAR();

		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();
				audioPlayerPaused = true;
			}
		}
	}

	@Override
	protected void onStop() {
		log.debug("onStop()");
		super.onStop();
		if (arv != null)
			arv.stopAR();
	}

	/**
	 * cleanUpPoi may keep the audio player alive because of its variable, so the player is
	 * released here whatever that variable says.
	 */
	@Override
	public void onDestroy() {
		log.debug("onDestroy()");
		super.onDestroy();
		cleanUpPoi();

		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}

		if (arv != null)
			arv.destroyAR();
	}

	/**
	 * Saves the POI id under "CURRENT_POI" and the controller's variables only while a POI is
	 * shown. With no POI on screen, nothing beyond the base state is stored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log.debug("onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		if (CURRENT_POI_VIEW != null) {
			SAVED_POI = ((IPoi) CURRENT_POI_VIEW.getTag()).getId();
			outState.putString("CURRENT_POI", SAVED_POI);
			controller.saveVariables(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		log.debug("onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);

		// The key must match the one used in onSaveInstanceState. A missing key gives null.
		SAVED_POI = savedInstanceState.getString("CURRENT_POI");
		// Variables are saved together with the POI, so a state saved before any POI showed (as
		// when storage was mounted late) has none to restore.
		if (SAVED_POI != null)
			controller.restoreVariables(savedInstanceState);
	}

	/**
	 * The handler is created before super.onCreate, so it already exists if that setup leads to
	 * loadPoi, which posts to it.
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		log.debug("onCreate()");
		mHandler = new Handler();
		super.onCreate(pSavedInstanceState);
	}

	/**
	 * Works for both audio and video completion. It relies on playerAction having been set by
	 * actionProcessMedia or by the audioSync callback.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		actionProcessOnCompletion(this.playerAction.getOwner());
	}

	/**
	 * An onComplete event runs the whole action, media included. The none event skips the media
	 * step and runs only the click steps. A hotspot without either only ends the playback.
	 */
	public void actionProcessOnCompletion(IHotspot hs) {
		IAction action = hs.getActionOnComplete();
		mediaPlayback = mediaPlaybackNone;
		if (videoPlayer != null)
			videoPlayer.setVisibility(View.GONE);
		if (action != null) switch (action.getEvent()) {
		case onComplete:
			actionProcess(action);
			break;
		case none:
			actionProcessClick(action);
			break;
		}
	}

	/**
	 * The hotspot must have an on-click action, because its event is read without a null check.
	 * The onClick and none events both run the full actionProcess, media step first. Any other
	 * event value does nothing.
	 */
	public void actionProcessOnClick(IHotspot hs) {
		IAction action = hs.getActionOnClick();
		switch (action.getEvent()) {
		case onClick:
			actionProcess(action);
			break;
		case none:
			actionProcess(action);
			break;
		}
	}

	/**
	 * When the current POI has a backButton hotspot, Back runs that hotspot's click action instead
	 * of the default handling. cleanUpPoi clears the field, so each POI starts without one until
	 * createHotspot records it.
	 */
	@Override
	public void onBackPressed() {
		if (backButton == null)
			super.onBackPressed();
		else
			actionProcessOnClick(backButton);
	}

	/**
	 * When the media step starts something (audio, video, web or map), this call skips the click
	 * step. For audio and video, the follow-up comes later from the owner hotspot's on-complete
	 * action.
	 */
	void actionProcess(IAction action) {
		if (action != null) {
			if (!actionProcessMedia(action)) {
				actionProcessClick(action);
			}
		}
	}

	/**
	 * Audio and video use separate bits (1 and 2), which is what lets the cancel handler in
	 * loadPoi test them with a bitwise AND. Only one of the values is held at a time.
	 */
	static final int mediaPlaybackNone = 0;
	static final int mediaPlaybackAudio = 1;
	static final int mediaPlaybackVideo = 2;
	int mediaPlayback = mediaPlaybackNone;

	/**
	 * Every non-null action first runs processStartTour, activateLocationControl and
	 * activateTimerTrigger, even when it has no media. An action that then reaches
	 * actionProcessClick therefore triggers its timer twice. The result is true for the audio,
	 * video, web and map media types and false for any other.
	 */
	private boolean actionProcessMedia(IAction action) {
		boolean handled = false;
		ResourceManager rm = ResourceManager.getRM();
		if (action != null) {
			action.processStartTour();
			action.activateLocationControl();
			action.activateTimerTrigger();
			switch (action.getMediaType()) {
			// The audio file is resolved with getResourceVideo from the id of the owner hotspot's
			// POI, in the same way as for video. loadAudio logs and swallows its own errors before
			// start is called.
			case audio: {
				String media = rm.getResourceVideo(action.getOwner().getOwner()
						.getId(), action.getMedia());
				loadAudio(media, action.getzMedia(), 0);
				audioPlayer.start();
				playerAction = action;
				mediaPlayback = mediaPlaybackAudio;
				handled = true;
			}
				break;
			case video:
				String media = rm.getResourceVideo(action.getOwner().getOwner()
						.getId(), action.getMedia());
				log.trace("ScreenActivity.playVideo: {}", media);
				// A video without a controller clears the player's controller, so one attached for
				// an earlier video does not stay on screen.
				if (action.getzMedia().getHasController()) {
					MediaController mc = new zMediaController(this, action
							.getzMedia().getHasVolume());
					videoPlayer.setMediaController(mc);
				} else {
					videoPlayer.setMediaController(null);
				}
				videoPlayer.setVideoPath(media);
				videoPlayer.setVisibility(View.VISIBLE);
				videoPlayer.start();
				videoPlayer.requestFocus();
				playerAction = action;
				mediaPlayback = mediaPlaybackVideo;
				handled = true;
				break;
			// The media string has its variables expanded and is parsed as a URI, then opened with
			// ACTION_VIEW by whatever activity handles it.
			case web: {
				String s;
				s = controller.expandVariables(action.getMedia());
				Uri uri = Uri.parse(s);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				handled = true;
			}
				break;
			// The intent names an explicit maps activity by class, so only that component receives
			// the expanded URI.
			case map: {
				String s;
				s = controller.expandVariables(action.getMedia());
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(s));
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				startActivity(intent);
				handled = true;
			}
			}

		}
		return handled;
	}

	/**
	 * The steps run in a fixed order. Resetting visited status and swapping the image come first.
	 * Variables are processed before the command and the jump, so a jump id such as "$(next)"
	 * expands with the values this action has just set. The current POI's visited status advances
	 * before the jump, and loadPoi only posts its work, so the POI being left is the one that
	 * advances.
	 */
	private void actionProcessClick(IAction action) {
		if (action != null) {

			if (action.getResetVisited())
				controller.resetVisited();

			// -1 means no image change. Any other value becomes the owner hotspot's image index,
			// and drawBKHS repaints its background right away.
			if (action.getImageIndex() != -1) {
				IHotspot hs = action.getOwner();
				if (hs != null) {
					hs.setImageIndex(action.getImageIndex());
					drawBKHS(hs);
				}
			}
			action.processVariables();
			action.activateTimerTrigger();
			processCommand(action);

			if (action.getLang() != null) {
				controller.setLanguage(action.getLang());
			}

			if (CURRENT_POI_VIEW != null)
				((IPoi) CURRENT_POI_VIEW.getTag()).advanceVisitedStatus();

			// The jump target's id is expanded and looked up. An unknown id is ignored. The POI
			// loads with isTriggered false, so no confirmation dialog appears even while media
			// plays.
			IPoi poi = action.getJumpPoi();
			if (poi != null) {
				IPoi jumpPoi = controller.getPOI(controller.expandVariables(poi
						.getId()));
				if (jumpPoi != null) {
					// A template POI is not shown directly. Poi.create builds a new POI from the
					// looked-up POI and the action's jump POI, and that result is loaded.
					if (jumpPoi.getUseTemplate()) {
						IPoi template_poi = controller
								.getPOI(controller.expandVariables(poi.getId()));
						Poi create_poi = Poi.create(template_poi, poi);
						loadPoi(create_poi, false);
					} else
						loadPoi(jumpPoi, false);
				}
			}
			// -1 means no survey. Any other value is used as the request code for the survey
			// activity.
			if (action.getLoadSurvey() != -1) {
				loadSurveyActivity(action);
			}
		}
	}

	/**
	 * Blocks overlapping audioSync commands. It is set when a sync starts and cleared only inside
	 * the playAudio callback, so a command that arrives meanwhile is ignored.
	 */
	protected boolean syncing = false;
	/**
	 * Created by "weather init". The "prev" and "next" actions call it, so init must run before
	 * them.
	 */
	private weatherCommand wc = null;

	/**
	 * Dispatches on the command name, then on its action. Commands whose names match none of the
	 * branches fall through to the final false.
	 */
	private boolean processCommand(final IAction action) {
		ICommand cmd = action.getCommand();
		if (cmd == null)
			return false;

		String cmd_name = cmd.getName();
		final String cmd_action = cmd.getAction();
		final String cmd_data = cmd.getData();
		final String cmd_extra = cmd.getExtra();

		// With no AR view on this POI, the command is accepted and does nothing.
		if (cmd_name.equals("AR")) {
			if (arv == null)
				return true;
			if (cmd_action.equals("pause")) {
				ar_paused = !ar_paused;
				arv.pause(ar_paused);
			}
			return true;
		}
		// "on" joins the network named by the controller's server SSID and password. "off" drops
		// every network and then turns Wi-Fi off. Other actions continue to the checks that
		// follow.
		if (cmd_name.equals("wifiControl")) {
			if (cmd_action.equals("on")) {
				zWifiConnector._connectToWifi(this,
						controller.getServerWifiSsid(),
						controller.getServerWifiPassword());
				return true;
			} else if (cmd_action.equals("off")) {
				zWifiConnector._disconnectAllWifi(this);
				zWifiConnector._shutdownWifi(this);
				return true;
			}
		}
		if (cmd_name.equals("weather")) {
			if (cmd_action.equals("init")) {
				wc = new weatherCommand(this, action.getOwner().getOwner(),
						cmd_data, cmd_extra);
				return true;
			} else if (cmd_action.equals("prev")) {
				wc.processPrev();
				return true;
			} else if (cmd_action.equals("next")) {
				wc.processNext();
				return true;
			}
			return true;
		}
		if (cmd_name.equals("video")) {
			if (cmd_action.equals("playpause")) {
				if (videoPlayer == null)
					return true;
				if (videoPlayer.isPlaying()) {
					videoPlayer.pause();
				} else {
					videoPlayer.start();
				}
			}
		}
		// cmd_extra picks the flag. When it is null, or "true" in any letter case, the system
		// volume UI is shown. Any other value hides it. cmd_data must be an integer string.
		if (cmd_name.equals("media")) {
			if (cmd_action.equals("volumeUp")) {
				int vol = Integer.parseInt(cmd_data);
				AudioManager audioManager = (AudioManager) this
						.getSystemService(Context.AUDIO_SERVICE);
				int curvol = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int maxvol = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// cmd_data is a percentage of the maximum, rounded down and at least one step. With
				// a maximum of 15 steps, 10 gives 1 step and 50 gives 7.
				int volchange = (maxvol * vol / 100);
				volchange = (volchange <= 0) ? 1 : volchange;
				curvol += volchange;
				curvol = (curvol > maxvol) ? maxvol : curvol;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curvol,
						(cmd_extra != null) ? (cmd_extra
								.equalsIgnoreCase("true") ? AudioManager.FLAG_SHOW_UI : 0) : AudioManager.FLAG_SHOW_UI);
				return true;
			}
			// Same step size as volumeUp, clamped at 0. For example, a maximum of 15, a current
			// level of 2 and cmd_data 20 give a step of 3, so the level becomes 0.
			if (cmd_action.equals("volumeDown")) {
				int vol = Integer.parseInt(cmd_data);
				AudioManager audioManager = (AudioManager) this
						.getSystemService(Context.AUDIO_SERVICE);
				int curvol = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int maxvol = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int volchange = (maxvol * vol / 100);
				volchange = (volchange <= 0) ? 1 : volchange;
				curvol -= volchange;
				curvol = (curvol < 0) ? 0 : curvol;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curvol,
						(cmd_extra != null) ? (cmd_extra
								.equalsIgnoreCase("true") ? AudioManager.FLAG_SHOW_UI : 0) : AudioManager.FLAG_SHOW_UI);
				return true;
			}
			return true;
		}
		// Network name, password, start URL and start delay come from the audioSync.* variables. A
		// missing or unparsable delay counts as 0, and an unparsable cmd_extra gives a tweak
		// offset of 0. The progress dialog stays up until the command calls playAudio.
		if (cmd_name.equals("audioSync")) {
			if (!syncing) {
				syncing = true;
				final ProgressDialog dialog = ProgressDialog.show(this, null,
						null);
				dialog.show();

				String netSsid = TourController.getTourController()
						.getVariableString("audioSync.ssid");
				String netPass = TourController.getTourController()
						.getVariableString("audioSync.password");
				String startUrl = TourController.getTourController()
						.getVariableString("audioSync.startUrl");
				String startDelayString = TourController.getTourController()
						.getVariableString("audioSync.startDelay");
				int startDelay = 0;
				if (startDelayString != null && startDelayString.length() > 0)
					try {
						startDelay = Integer.parseInt(startDelayString);
					} catch (Throwable e) {

					}
				int tweak_offset = 0;
				if (cmd_extra != null && cmd_extra.length() > 0)
					try {
						tweak_offset = Integer.parseInt(cmd_extra);
					} catch (NumberFormatException e) {

					}
				AudioSyncCommand asc = new AudioSyncCommand(this, netSsid,
						netPass, cmd_data, tweak_offset, startUrl, startDelay,
						new AudioSyncCommand.AudioSyncCallback() {
							@Override
							public void playAudio(int offset) {
								String media = ResourceManager.getRM()
										.getResourceVideo(
												action.getOwner().getOwner()
														.getId(),
												cmd_action);
								loadAudio(media, action.getzMedia(), offset);
								audioPlayer.start();

								IHotspot jump = action.getOwner().getOwner()
										.getHotSpot("jump");
								playerAction = jump.getActionOnComplete();
								mediaPlayback = mediaPlaybackAudio;
								dialog.dismiss();
								syncing = false;
							}
						});
			}
		}
		return false;
	}

	/**
	 * Tears down the current POI in a fixed order: audio first, then the tag, the visited status
	 * and each hotspot's onCleanUp, then the AR view or the drawables, and finally the fields.
	 */
	protected void cleanUpPoi() {
		if (CURRENT_POI_VIEW != null) {
			IPoi ip = (IPoi) CURRENT_POI_VIEW.getTag();
			if (audioPlayer != null) {
				// Only the exact string "true" keeps the player, which then plays on into the next
				// POI. Otherwise the completion listener is removed before stopping, so this
				// player cannot run the old action's completion, and the player is reset, released
				// and dropped.
				String s = controller.getVariableString("poi.audioPlayer.dontstoptherock");
				if(s == null || !s.equals("true")){
					audioPlayer.setOnCompletionListener(null);
					if(audioPlayer.isPlaying())
						audioPlayer.stop();
					audioPlayer.reset();
					audioPlayer.release();
					audioPlayer = null;
				}
			}
			// ip holds the POI, so the tag can be cleared before the POI's visited status advances
			// and its hotspots are cleaned up.
			CURRENT_POI_VIEW.setTag(null);
			ip.advanceVisitedStatus();

			int maxhs = ip.getNumHotspots();
			for (int i = 0; i < maxhs; i++) {
				IHotspot hs = ip.getHotSpot(i);
				if (hs != null) {
					hsLifeCycle hlc = hs.getLifeCycle();
					if (hlc != null)
						hlc.onCleanUp();
				}
			}
		}
		backButton = null;
		mediaPlayback = mediaPlaybackNone;

		// The AR view is paused, stopped and destroyed in that order, then dropped. The debug
		// sensor logs that createAR opened are closed under the same debug flags that opened them.
		if (arv != null) {
			arv.pauseAR();
			arv.stopAR();
			arv.destroyAR();
			arv = null;
			if (controller.getDebug() != null && controller.getDebug().ARlogAccelSensor) {
				accelLog.close();
				accelAverageLog.close();
			}
			if (controller.getDebug() != null && controller.getDebug().ARlogOrienSensor) {
				orienLog.close();
			}
		} else {
			// Without AR, the old view's drawables are unbound between two finalization and
			// garbage collection passes.
			System.runFinalization();
			System.gc();
			ARViewActivity.unbindDrawables(CURRENT_POI_VIEW);
			System.runFinalization();
			System.gc();
		}
		if (schedulerList != null)
			schedulerList.clear();
		CURRENT_POI_VIEW = null;
	}

	/**
	 * All work runs in a runnable posted to mHandler, so the POI changes after the current message
	 * has been handled, whichever thread calls this. A hidden POI builds no view: only its action
	 * runs, and the current view stays.
	 */
	@Override
	public void loadPoi(final IPoi poi, final boolean isTriggered) {
		final ScreenActivity activity = this;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!poi.getIsHidden()) {
					if (CURRENT_POI_VIEW != null) {
						// A load that a trigger started while media is playing does not replace
						// the screen. The media pauses and a dialog with the triggerAlert.* texts
						// asks first. Confirm resets mediaPlayback and reloads the POI with
						// isTriggered false, which takes the normal cleanup path. Cancel resumes
						// the player that mediaPlayback names and advances the POI's visited
						// status.
						if (mediaPlayback != mediaPlaybackNone && isTriggered) {
							if (audioPlayer != null && audioPlayer.isPlaying())
								audioPlayer.pause();
							if (videoPlayer != null && videoPlayer.isPlaying()) {
								videoPlayer.pause();
							}
							AlertDialog.Builder alertbox = new AlertDialog.Builder(
									activity);
							String alertTitle = controller
									.expandVariables("$(triggerAlert.title)");
							String alertText = controller
									.expandVariables("$(triggerAlert.text)")
									.replace("\\n", "\n");
							String alertConfirm = controller
									.expandVariables("$(triggerAlert.confirm)");
							String alertCancel = controller
									.expandVariables("$(triggerAlert.cancel)");
							alertbox.setMessage(alertText);
							alertbox.setCancelable(false);
							alertbox.setTitle(alertTitle);
							alertbox.setPositiveButton(alertConfirm,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mediaPlayback = mediaPlaybackNone;
											loadPoi(poi, false);
										}
									});
							alertbox.setNegativeButton(alertCancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if ((mediaPlayback & mediaPlaybackAudio) == mediaPlaybackAudio) {
												audioPlayer.start();
											}
											if ((mediaPlayback & mediaPlaybackVideo) == mediaPlaybackVideo) {
												videoPlayer.start();
											}
											poi.advanceVisitedStatus();
										}

									});
							// If the tone cannot be created, the exception is swallowed and the
							// dialog is still shown.
							try {
								final ToneGenerator toneGen = new ToneGenerator(
										AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
								toneGen.startTone(ToneGenerator.TONE_PROP_BEEP2, 2000);
								// Released once the two-second tone has ended.
								mHandler.postDelayed(new Runnable() {
									public void run() {
										toneGen.release();
									}
								}, 2000);
							} catch (Exception e) {
							}
							alertbox.show();
							return;
						} else {
							cleanUpPoi();
						}
					}

					// The list must exist before CreateView, because createButton adds to it. On
					// IOException the error is only logged.
					if (schedulerList == null)
						schedulerList = new ArrayList<View>();
					try {
						setOrientation(poi);
						poi.runQuery();
						CURRENT_POI_VIEW = CreateView(poi);
					} catch (IOException e) {
						log.error("Error:", e);
					}
					// The POI-enter event is recorded before the view is tagged and shown.
					controller.addEvent(event.createPOIEnter_Event(poi.getId()));
					CURRENT_POI_VIEW.setTag(poi);

					zDebugInfo zdi = controller.getDebug();
					if (zdi != null) {
						if (zdi.showTriggers) {
							_debugCreateTriggerView(CURRENT_POI_VIEW);
						}
					}

					// When CreateView found an AR hotspot, createHotspot has already set arv. The
					// AR view then shows CURRENT_POI_VIEW through getGUILayout, and the POI's own
					// action is not run here. Without AR, the layout becomes the content view and
					// the POI's action runs at once.
					if (arv != null) {
						arv.createAR();
					} else {
						setContentView(CURRENT_POI_VIEW);
						actionProcess(poi.getAction());
					}
					updateScheduler();
				} else {
					actionProcess(poi.getAction());
				}
			}
		});
	}

	/**
	 * A new player gets a controller only when it is created and the media asks for one, while a
	 * reused player is stopped and reset and keeps its earlier setup. offset is in ms and applies
	 * only when more than 5 s remain after it: with a 60000 ms file, 30000 seeks and 57000 plays
	 * from the start. All exceptions are logged and swallowed.
	 */
	void loadAudio(String audioFile, IMedia zmedia, int offset) {
		log.trace("ScreenActivity.loadAudio: {}", audioFile);
		try {
			if (audioPlayer == null) {
				audioPlayer = new AudioPlayer(CURRENT_POI_VIEW);
				if (zmedia != null && zmedia.getHasController())
					audioPlayer.createControllerPlayer(zmedia.getHasVolume());
				audioPlayer.setOnCompletionListener(this);
			} else {
				audioPlayer.stop();
				audioPlayer.reset();
			}
			audioPlayer.setDataSource(audioFile);
			audioPlayer.prepare();
			if (offset > 0) {
				if (audioPlayer != null && (audioPlayer.getDuration() - 5000) > offset) {
					audioPlayer.seekTo(offset);
				}
			}

			// Debug only. The player seeks to limitAudio ms before the end, so a 120000 ms file
			// with a limit of 5000 plays from 115000. A file shorter than the limit seeks to its
			// own end.
			zDebugInfo zdi = controller.getDebug();
			if (zdi != null) {
				if (zdi.limitAudio != -1) {
					int dur = zdi.limitAudio;
					if (audioPlayer.getDuration() < dur)
						dur = 0;
					audioPlayer.seekTo(audioPlayer.getDuration() - dur);
				}
			}
		} catch (Exception e) {
			log.error("ScreenActivity loadAudio Error", e);
		}
	}

	/**
	 * Each call replaces the videoPlayer field. The view starts GONE and keeps the screen on while
	 * it is shown.
	 */
	private View createVideoPlayer(IHotspot hs) throws IOException {
		FrameLayout.LayoutParams lp = calcHSPos(hs);
		videoPlayer = new VideoView(this);
		videoPlayer.setLayoutParams(lp);
		videoPlayer.setOnCompletionListener(this);
		videoPlayer.setKeepScreenOn(true);
		videoPlayer.setVisibility(View.GONE);
		return videoPlayer;
	}

	/**
	 * Works in two passes. The first creates and sets up each enabled hotspot in order;
	 * FrameLayout draws later children above earlier ones, so order sets the stacking. The second
	 * calls setupComplete on every hotspot, so that step can rely on all sibling views existing.
	 * The GPS flag is added last and sits above everything.
	 */
	ViewGroup CreateView(IPoi poi) throws IOException {
		FrameLayout mFL = new FrameLayout(this);
		int maxhs = poi.getNumHotspots();
		for (int i = 0; i < maxhs; i++) {
			IHotspot hs = poi.getHotSpot(i);
			hsLifeCycle hlc = createHotspot(hs);
			if (hlc != null) {
				hlc.onSetup();
				// Scroll images and galleries skip the background image because their image is
				// their content.
				if(hs.getType() != IHotspot._type.scrollImage && hs.getType() != IHotspot._type.imageGallery)
					drawBKHS(hs);
				mFL.addView(hlc.getView());
			}
		}
		for (int i = 0; i < maxhs; i++) {
			IHotspot hs = poi.getHotSpot(i);
			hsLifeCycle hlc = hs.getLifeCycle();
			if (hlc != null)
				hlc.setupComplete();
		}
		createGpsFlag(mFL);
		return mFL;
	}

	/**
	 * Button state 0 uses the normal image, and any other state uses the down image. When the file
	 * cannot be opened, or the hotspot has no lifecycle, the background stays as it was.
	 */
	void drawBKHS(IHotspot hs) {
		BitmapDrawable bd = null;
		if (hs.getButtonState() == 0) {
			bd = loadBitmapD(hs.getOwner(), hs.getImage());
		} else {
			bd = loadBitmapD(hs.getOwner(), hs.getImageDown());
		}
		if (bd != null) {
			hsLifeCycle hlc = hs.getLifeCycle();
			if (hlc != null) {
				hlc.getView().setBackgroundDrawable(bd);
			}
		}
	}

	private hsLifeCycle createHotspot(IHotspot hs) throws IOException {
		AHotspot hotspot = null;
		// Disabled hotspots yield null, and CreateView skips them. A backButton also yields null,
		// but it is recorded so that onBackPressed runs its click action. An AR hotspot yields
		// null too: createAR's result is the arv field.
		if (!hs.getEnabledIf())
			return hotspot;
		switch (hs.getType()) {
		case button:
			hotspot = new hsGenericView(createButton(hs), hs);
			break;
		case timer:
			hotspot = new hsGenericView(createTimer(hs), hs);
			break;
		case videoPlayer:
			hotspot = new hsGenericView(createVideoPlayer(hs), hs);
			break;
		case AR:
			createAR(hs);
			break;
		case imageGallery:
			hotspot = new hsImageGallery(this, hs);
			break;
		case imageSwitcher:
			hotspot = new hsImageSwitcher(this, hs);
			break;
		case geoSpot:
			hotspot = new hsGenericView(createGeoSpot(hs), hs);
			break;
		case scrollImage:
			hotspot = new hsGenericView(createScrollImage(hs), hs);
			break;
		case backButton:
			backButton = hs;
			break;
		case scrollText:
			hotspot = new hsGenericView(createScrollText(hs), hs);
			break;
		case editText:
			hotspot = new hsGenericView(createEditText(hs), hs);
			break;
		case audioPlayer:
			// The shared player is created here only if no earlier audio use made one, so the
			// audio player hotspot and audio actions drive the same instance.
			if (audioPlayer == null)
				audioPlayer = new AudioPlayer(CURRENT_POI_VIEW);
			hotspot = new hsAudioPlayer(this, hs, audioPlayer);
			break;
		case map:
			hotspot = new hsMap(this, hs);
			break;
		case list:
			hotspot = new hsList(this, hs);
			break;
		}
		return hotspot;
	}

	/**
	 * Two-way binding: the variable's value fills the field, and each edit writes the full new
	 * text back. With a null or empty variable name, the field is not bound.
	 */
	private View createEditText(IHotspot hs) throws IOException {
		EditText et = new EditText(this);
		final String var = hs.getVariable();
		if (var != null) {
			if (var.length() > 0) {
				et.setText(controller.getVariableString(var));
				et.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						controller.putVariable(var, s.toString());
					}
				});
			}
		}
		et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				| InputType.TYPE_CLASS_TEXT);
		FrameLayout.LayoutParams lp = calcHSPos(hs);
		et.setLayoutParams(lp);
		return et;
	}

	/**
	 * Decodes the whole bitmap. A height of -1 fits the screen height and scales the width to
	 * match: a 2000 x 1000 image on an 800-pixel-high screen gives a scale of 0.8 and a size of
	 * 1600 x 800. A width of -1 fits the screen width in the same way. Any Throwable, including
	 * running out of memory, is logged and reported as an event, and the result is null.
	 */
	private View createScrollImage(IHotspot hs) {
		ImageMap imageMap = null;
		ResourceManager rm = ResourceManager.getRM();
		try {
			imageMap = new ImageMap(this);
			InputStream is = rm.getResourceStream(hs.getOwner().getId(),
					hs.getImage());
			if (is == null)
				throw new NullPointerException("File " + hs.getImage()
						+ " not found.");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap == null) {
				String err = "File Exists: False";
				if (is != null)
					err = "File Exists: True";
				controller.addEvent(event.createError_Event(
						"createScrollImage: 0", err,
						hs.getImage()));
			}

			float height = hs.getImageScrollerInitialHeight();
			float width = hs.getImageScrollerInitialWidth();
			if (height == -1.0f) {
				float scaleHeight = (float) screenHeight / bitmap.getHeight();
				height = screenHeight;
				width = bitmap.getWidth() * scaleHeight;
			} else if (width == -1.0f) {
				float scaleWidth = (float) screenWidth / bitmap.getWidth();
				width = screenWidth;
				height = bitmap.getHeight() * scaleWidth;
			}
			// A size that came out as zero is passed to the image map as -1.
			if (height == 0.0f)
				height = -1.0f;
			if (width == 0.0f)
				width = -1.0f;

			imageMap.setInitialSize(Math.round(width), Math.round(height));
			if (hs.getImageScrollerMaxZoom() > 1.0f)
				imageMap.setMaxZoom(hs.getImageScrollerMaxZoom());

			// The offsets are negated, so an X offset of "100" gives an initial X of -100. When
			// parsing fails, the rest is skipped: if X fails to parse, Y is never read, and both
			// stay 0.
			int offsetX = 0;
			int offsetY = 0;
			try {
				offsetX -= Integer.parseInt(controller.expandVariables(hs
						.getImageOffsetX()));
				offsetY -= Integer.parseInt(controller.expandVariables(hs
						.getImageOffsetY()));
			} catch (Throwable e) {

			}
			imageMap.setInitialXY(offsetX, offsetY);
			imageMap.setImageBitmap(bitmap);
			// Each geoSpot becomes an overlay bitmap with ids counting up from 10, named by its
			// trigger. A click on an area activates the trigger named after that area.
			if (hs.getGeoSpots() != null) {
				int i = 10;
				for (geoSpot gs : hs.getGeoSpots()) {
					is = rm.getResourceStream(hs.getOwner().getId(), gs.getImage());
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					imageMap.addBmp(i, gs.getTrigger(), (int) gs.getX(),
							(int) gs.getY(), bm);
					i++;
				}
				final ImageMap map = imageMap;
				imageMap.addOnImageMapClickedHandler(new ImageMap.OnImageMapClickedHandler() {

					@Override
					public void onImageMapClicked(int id) {
						ImageMap.Area mapArea = map.mIdToArea.get(id);
						controller.activateTrigger(mapArea._name);
					}

					@Override
					public void onBubbleClicked(int id) {
					}
				});
			}
		} catch (Throwable e1) {
			log.error("Bitmap too big {}", hs.getImage(), e1);
			controller.addEvent(event.createError_Event("LoadImage()",
					"too big man!", "just too damn big!"));
			imageMap = null;
		}
		return imageMap;
	}

	/**
	 * Moves the hotspot's stored x and y to the geoSpot closest to the scanner's last position
	 * before the layout is computed. When no spot is found, the configured position stays.
	 */
	private ImageView createGeoSpot(IHotspot hs) throws IOException {
		ImageView iv = new ImageView(this);
		geoSpot gs = geoSpot.findClosest(hs.getGeoSpots(), controller
				.getTS().getLastPosition());
		if (gs != null) {
			hs.setX((int) gs.getX());
			hs.setY((int) gs.getY());
		}
		FrameLayout.LayoutParams lp = calcHSPos(hs);
		iv.setLayoutParams(lp);
		return iv;
	}

	/**
	 * createAR opens these logs only when the matching debug flags are on, and cleanUpPoi closes
	 * them under the same flags.
	 */
	zLog accelLog = null;
	zLog orienLog = null;
	zLog accelAverageLog = null;

	/**
	 * Always returns null. The AR view it builds is reached through the arv field. Accelerometer
	 * filters exist only when the sample count is above 0, and they are used only by the
	 * non-markerless branch.
	 */
	private View createAR(final IHotspot hs) {
		TsensorData filterX = null, filterY = null, filterZ = null;

		final float highFilter = hs.getARAttributes().getAccelHighFilter();
		if (hs.getARAttributes().getAccelSamples() > 0) {
			filterX = new TsensorData(hs.getARAttributes().getAccelSamples());
			filterY = new TsensorData(hs.getARAttributes().getAccelSamples());
			filterZ = new TsensorData(hs.getARAttributes().getAccelSamples());
		}

		final boolean logAccel;
		if (controller.getDebug() != null && controller.getDebug().ARlogAccelSensor) {
			accelAverageLog = new zLog("accel_average");
			accelLog = new zLog("accel");
			logAccel = true;
		} else {
			logAccel = false;
		}
		final boolean logOrien;
		if (controller.getDebug() != null && controller.getDebug().ARlogOrienSensor) {
			orienLog = new zLog("orien");
			logOrien = true;
		} else {
			logOrien = false;
		}
		if (hs.getARAttributes().getARType() == IARAttributes._arType.markerless) {
			arv = new ARViewActivity(this, hs.getARAttributes()
					.getLicenseCode()) {
				// A quarter turn, π/2 radians, applied to every axis of the movie plane.
				public final static float PI_2 = (float) (Math.PI / 2);
				private MobileSDKCallbackHandler mMobileSDKCallbackHandler;

				@Override
				protected IUnifeyeMobileCallback getMobileSDKCallbackHandler() {
					if (mMobileSDKCallbackHandler == null)
						mMobileSDKCallbackHandler = new MobileSDKCallbackHandler();
					return mMobileSDKCallbackHandler;
				}

				@Override
				public void onAccelerometerSensorChanged(Vector3d values) {
				}

				@Override
				public void onLocationSensorChanged(LLACoordinate coordinate) {
				}

				@Override
				public void onOrientationSensorChanged(Vector3d values) {
				}

				@Override
				protected View getGUILayout() {
					return CURRENT_POI_VIEW;
				}

				// Loads the tracking data, then a movie plane that is scaled, rotated, moved by
				// the configured offsets and given its movie texture. Each scale axis defaults to
				// 100 unless the attribute is positive, and the vector is built as (100, y, x).
				// Any exception is printed to the debug log, and the remaining steps are skipped.
				@Override
				protected void loadUnifeyeContents() {
					try {
						ResourceManager rm = ResourceManager.getRM();
						String s = hs.getARAttributes().getTrackingData();
						boolean success = loadTrackingData(rm.findResource(hs.getOwner().getId(), s).path);
						if (!success)
							UnifeyeDebug
									.log("Loading of the tracking data failed.");

						s = hs.getARAttributes().getMovieGeometry();
						IUnifeyeMobileGeometry mMoviePlane = loadGeometry(rm.findResource(hs.getOwner().getId(), s).path);
						mMoviePlane.setVisible(true);
						mMoviePlane.playMovieTexture();

						IARAttributes ara = hs.getARAttributes();
						float xScale = 100.0f;
						float yScale = 100.0f;
						if (ara.getMovieXScale() > 0) {
							xScale = ara.getMovieXScale();
						}
						if (ara.getMovieYScale() > 0) {
							yScale = ara.getMovieYScale();
						}
						Vector3d movieScale = new Vector3d(100.0f, yScale,
								xScale);

						mMoviePlane.setMoveScale(movieScale);

						mMoviePlane.setMoveRotation(new Vector3d(PI_2, PI_2, PI_2));
						float xTranslate = ara.getMovieXOffset();
						float yTranslate = ara.getMovieYOffset();
						float zTranslate = ara.getMovieZOffset();

						Vector3d movieTranslation = new Vector3d(xTranslate, yTranslate,
								zTranslate);
						mMoviePlane.setMoveTranslation(movieTranslation);

						s = hs.getARAttributes().getMovieTexture();
						mMoviePlane.setMovieTexture(rm.findResource(hs.getOwner().getId(), s).path, true, true);
						mMoviePlane.playMovieTexture();
					} catch (Exception e) {
						UnifeyeDebug.printStackTrace(Log.ERROR, e);
					}
				}

				@Override
				protected void onGeometryTouched(IUnifeyeMobileGeometry geometry) {
				}

				final class MobileSDKCallbackHandler extends IUnifeyeMobileCallback{

					@Override
					public void onTrackingEvent(PoseVector poses) {
					}

					/**
					 * Runs a fixed chain: close_down leads to close_up and then close_idle,
					 * shock_down leads to shock_up and then shock_idle, and every other name leads
					 * to idle.
					 */
					@Override
					public void onAnimationEnd(IUnifeyeMobileGeometry geometry, String animationName)
					{
						UnifeyeDebug.log("MobileSDKCallbackHandler.onAnimationEnd: " + animationName);

						String nextAnimationName = "idle";

						if ("close_down".equals(animationName)) {
							nextAnimationName = "close_up";
						}
						else if ("close_up".equals(animationName)) {
							nextAnimationName = "close_idle";
						}
						else if ("shock_down".equals(animationName)) {
							nextAnimationName = "shock_up";
						}
						else if ("shock_up".equals(animationName)) {
							nextAnimationName = "shock_idle";
						}

						geometry.startAnimation(nextAnimationName, false);
					}

					@Override
					public void onMovieEnd(IUnifeyeMobileGeometry geometry,String movieName)
					{
						UnifeyeDebug.log("MobileSDKCallbackHandler.onMovieEnd: " + movieName);
					}
				}
			};

		} else {
			final TsensorData filterX2 = filterX, filterY2 = filterY, filterZ2 = filterZ;
			arv = new ARViewActivity(this, hs.getARAttributes()
					.getLicenseCode()) {
				// Smoothing factor for the heading. A value of 0 turns the orientation filter off.
				final float ALPHA = hs.getARAttributes().getOrientAlpha();
				// Smoothed x orientation. It is kept across sensor callbacks, so each reading
				// moves it from its last value.
				protected float OX = 0.0f;

				// The device location is resolved on mHandler. "fixed" prefers the datum of the
				// configured GPS trigger and falls back to the last scanned position. "current"
				// tries them the other way round. When neither exists, no location is set.
				@Override
				protected void loadUnifeyeContents() {
					final ResourceManager rm = ResourceManager.getRM();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							IARAttributes ara = hs.getARAttributes();
							if (ara == null) {
								ara = new ARAttributes();
							}
							datum d = null;
							switch (ara.getARType()) {
							case fixed:
								d = controller.getTriggerDatum(ara
										.getGpsLocation());
								if (d == null)
									d = controller.getTS().getLastPosition();
								break;
							case current:
								d = controller.getTS().getLastPosition();
								if (d == null)
									d = controller.getTriggerDatum(ara
											.getGpsLocation());
								break;
							}
							if (d != null)
								arv.setLocation(d.getLat(), d.getLng());

							String path = rm.findResource(hs.getOwner().getId(), hs.getARAttributes().getTrackingData()).path;
							loadTrackingData(path);
						}
					});
					// Each AR location whose trigger resolves to a datum becomes an image
					// billboard at that latitude and longitude. It is scaled when the scale is not
					// 1, lifted along z by a non-zero offset, and named after the trigger, so
					// touching it activates that trigger. Triggers that do not resolve are logged
					// and skipped.
					IUnifeyeBillboardGroup billboardGroup = mMobileSDK
							.createBillboardGroup(10.0f * 58.0f, 10.0f * 80.0f);
					billboardGroup.setBillboardExpandFactors(0.8f, 3, 10);
					billboardGroup.setDistanceWeightFactor(hs
							.getARAttributes().getDistanceWeightFactor());

					for (IARLocation arl : hs.getARLocations()) {
						datum d = controller
								.getTriggerDatum(arl.getTrigger());
						if (d != null) {
							LLACoordinate location = new LLACoordinate(
									d.getLat(), d.getLng(), 0, 0);
							String filepath = rm.findResource(hs.getOwner().getId(), arl.getImage()).path;
							if (filepath != null) {
								IUnifeyeMobileGeometry billboard = mMobileSDK
										.loadImageBillboard(filepath);
								if (billboard != null) {
									billboard.setMoveTranslationLLA(location);
									float scale = arl.getScale();
									if (scale != 1)
										billboard.setMoveScale(new Vector3d(
												scale, scale, scale));
									if (arl.getOffset() != 0.0f)
										billboard.setMoveTranslation(
												new Vector3d(0.0f, 0.0f, arl
														.getOffset()), true);
									billboard.setName(arl.getTrigger());
									billboardGroup.addBillboard(billboard);
								}
							}
							location.delete();
						} else {
							log.warn("Error No Trigger found for: {}",
									arl.getTrigger());
						}
					}
				}

				@Override
				protected View getGUILayout() {
					return CURRENT_POI_VIEW;
				}

				@Override
				protected void onGeometryTouched(IUnifeyeMobileGeometry geometry) {
					String n = geometry.getName();
					controller.activateTrigger(n);
					log.trace("Touched: {}", n);
				}

				// A sample joins the running averages only when every axis lies within highFilter
				// of its current average, and the AR engine then receives the averages instead of
				// the raw values. With highFilter 2 and an x average of 9.8, a reading of 15
				// differs by 5.2, so it is rejected and x stays at the average. When logging is
				// on, the raw line is written first and the filtered line second.
				@Override
				public void onAccelerometerSensorChanged(Vector3d values) {
					double x, y, z;
					x = values.getX();
					y = values.getY();
					z = values.getZ();
					String s;
					if (logAccel) {
						s = String.format("%.06f, %.06f %.06f", x, y, z);
						accelLog.write(s);
					}
					if (filterX2 != null) {
						double dX = Math.abs(x - filterX2.average());
						double dY = Math.abs(y - filterY2.average());
						double dZ = Math.abs(z - filterZ2.average());

						// only samples within the high filter feed the running average
						if (dX < highFilter && dY < highFilter && dZ < highFilter) {
							filterX2.add(x);
							filterY2.add(y);
							filterZ2.add(z);
						}

						x = filterX2.average();
						y = filterY2.average();
						z = filterZ2.average();				
						values.setX((float) x);
						values.setY((float) y);
						values.setZ((float) z);					
						if (logAccel) {
							s = String.format("%.06f, %.06f %.06f", x, y, z);
							accelLog.write(s);
						}
					}
				}

				@Override
				public void onLocationSensorChanged(LLACoordinate coordinate) {
					log.trace("Lat: {} lng: {}", coordinate.getLatitude(),
							coordinate.getLongitude());
				}

				// Moves output towards input by ALPHA times the arc that gpsUtils.getArc returns,
				// then wraps the result into the 0 to 360 range: -10 becomes 350 and 370 becomes
				// 10.
				protected float lowPass(float input, float output) {
					float f = (float) (output + ALPHA * gpsUtils.getArc(
							input, output));
					if (f < 0)
						f = f + 360;
					return (f > 360) ? f - 360 : f;
				}

				@Override
				public void onOrientationSensorChanged(Vector3d values) {
					if (logOrien) {
						String s = String.format("%.06f, %.06f %.06f",
								values.getX(), values.getY(), values.getZ());
						orienLog.write(s);
					}
					if (ALPHA != 0.0) {
						OX = lowPass(values.getX(), OX);
						values.setX(OX);
					}
				}
			};
		}
		return null;
	}

	/**
	 * Reads only the image size into outWidth and outHeight, without decoding any pixels.
	 */
	private BitmapFactory.Options calcBitmapSize(InputStream is)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		return options;
	}

	/**
	 * A width of -2 means the full screen width, left unscaled. -1 means the image's own width, or
	 * 0 if the image cannot be opened. Any other value is used as given. Both of the last two are
	 * then scaled. Height follows the same rules, and the decoded size is reused, so the image is
	 * read at most once.
	 */
	private FrameLayout.LayoutParams calcHSPos(IHotspot hs) throws IOException {
		boolean usewidthScale = true, useheightScale = true;
		ResourceManager rm = ResourceManager.getRM();
		float width = 0.0f, height = 0.0f;
		BitmapFactory.Options options = null;
		switch (hs.getWidth()) {
		case -2:
			width = screenWidth;
			usewidthScale = false;
			break;
		case -1: {
			InputStream is = rm.getResourceStream(hs.getOwner().getId(), hs.getImage());
			if (is != null) {
				options = calcBitmapSize(is);
				is.close();
				if (options != null)
					width = options.outWidth;
			}
		}
			break;
		default:
			width = hs.getWidth();
			break;
		}
		switch (hs.getHeight()) {
		case -2:
			height = screenHeight;
			useheightScale = false;
			break;
		case -1: {
			if (options == null) {
				InputStream is = rm.getResourceStream(hs.getOwner().getId(), hs.getImage());
				if (is != null) {
					options = calcBitmapSize(is);
					is.close();
				}
			}
			if (options != null)
				height = options.outHeight;
		}
			break;
		default:
			height = hs.getHeight();
			break;
		}

		if (usewidthScale)
			width *= getScaleX();
		if (useheightScale)
			height *= getScaleY();

		// x and y give the anchor point. With x 100, width 200 and a scale of 1.5, the anchor is
		// 150 and the width 300: "left" gives a margin of 150, "center" 0 and "right" -150.
		// Vertical alignment works the same way, and the top-left gravity makes the margins count
		// from the top-left corner.
		float x = hs.getX() * getScaleX();
		float y = hs.getY() * getScaleY();

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) width, (int) height);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		switch (hs.getHorizontalAlign()) {
		case left:
			lp.leftMargin = (int) x;
			break;
		case center:
			lp.leftMargin = (int) (x - (width / 2.0));
			break;
		case right:
			lp.leftMargin = (int) (x - width);
			break;
		}
		switch (hs.getVerticalAlign()) {
		case top:
			lp.topMargin = (int) y;
			break;
		case center:
			lp.topMargin = (int) (y - (height / 2.0));
			break;
		case bottom:
			lp.topMargin = (int) (y - height);
			break;
		}
		log.trace("x: {}, y: {}, w: {}, h: {}", lp.leftMargin, lp.topMargin, lp.width, lp.height);
		return lp;
	}

	static final int TIME_DIALOG_ID = 0;
	/**
	 * The timer button that was clicked last. The time dialog and its listener read its hotspot
	 * tag.
	 */
	TextView timerButton;

	/**
	 * Shows the variable's time as HH:mm, or the current time when the variable is unset. Clicking
	 * records this button and opens the shared time dialog.
	 */
	private View createTimer(IHotspot hs) throws IOException {
		Date t = controller.getVariableDate(hs.getVariable());
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
		if (t == null)
			t = Calendar.getInstance().getTime();
		hs.setText(fmt.format(t));
		final TextView tv = (TextView) createButton(hs);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timerButton = tv;
				showDialog(TIME_DIALOG_ID);
			}
		});
		return tv;
	}

	/**
	 * Activity.showDialog calls this only the first time for a given id and reuses the dialog
	 * after that, so the picker's starting time is read once, from whichever timer was clicked
	 * first.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			IHotspot hs = (IHotspot) timerButton.getTag();
			Date t = controller.getVariableDate(hs.getVariable());
			if (t == null)
				t = Calendar.getInstance().getTime();
			TimePickerDialog tpicker = new TimePickerDialog(this,	new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Reads timerButton when the time is set, so the value goes to the button that
					// was clicked last.
					IHotspot hs = (IHotspot) timerButton.getTag();
					Date t = controller.getVariableDate(hs.getVariable());
					if (t == null) {
						t = Calendar.getInstance().getTime();
						controller.putVariable(hs.getVariable(), t);
					}
					// Only the hour and minute change, and seconds are set to 0. addTimer then
					// registers the variable with the controller.
					t.setHours(hourOfDay);
					t.setMinutes(minute);
					t.setSeconds(0);

					SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
					timerButton.setText(fmt.format(t));
					controller.addTimer(hs.getVariable());
				}
			}, t.getHours(), t.getMinutes(), true);
			return tpicker;
		}
		return null;
	}

	/**
	 * Without a WebView, the text sits in a ScrollView and the inner TextView gets no layout
	 * parameters, so its height follows its content. With a WebView, the text is expanded,
	 * newlines become <br />, and it is put into an HTML template that sets alignment, size and
	 * colour.
	 */
	private View createScrollText(IHotspot hs) throws IOException {
		View v = null;
		if (!hs.getUseWebview()) {
			ScrollView sv = new ScrollView(this);
			FrameLayout.LayoutParams lp = calcHSPos(hs);
			sv.setLayoutParams(lp);
			sv.addView(_createButton(hs, false));
			v = sv;
		} else {
			WebView wv = new WebView(this);
			FrameLayout.LayoutParams lp = calcHSPos(hs);
			wv.setLayoutParams(lp);
			String text = hs.getText();
			text = controller.expandVariables(text).replace("/n", "<br />")
					.replace("\n", "<br />");
			String align = "left";
			switch (hs.getTextHorizontalAlignment()) {
			case center:
				align = "center";
				break;
			case right:
				align = "right";
				break;
			case justify:
				align = "justify";
				break;
			}
			// A size of 1000 or more is a point size times 1000, so 12000 becomes 12.0pt. Smaller
			// sizes are used as pixels.
			final float fsize = hs.getTextSize();
			String fontsize = "" + fsize + "px;";
			if (fsize >= 1000) {
				fontsize = "" + (fsize / 1000.0f) + "pt;";
			}
			String htmltemplate = "<body style=\"margin:0;padding:0;"
					+ "font-size:"
					+ fontsize
					+ "text-align:"
					+ align
					+ ";\"><span style=\"display:inline-block;vertical-align:middle\"><font color=\""
					+ hs.getTextColor() + "\">$S</font></span></body>";
			wv.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			String finals = htmltemplate.replace("$S", text);
			wv.loadData(finals, "text/html", "utf-8");
			wv.setBackgroundColor(Color.TRANSPARENT);
			v = wv;
		}
		return v;
	}

	/**
	 * The button is added to schedulerList whenever its raw text differs from the shown text,
	 * which covers any text changed by variable expansion, newline conversion or HTML rendering.
	 */
	private View createButton(IHotspot hs) throws IOException {
		TextView tv = (TextView) _createButton(hs, true);
		if (hs.getText() != null) {
			String s1 = hs.getText();
			String s2 = tv.getText().toString();
			if (!s1.equals(s2))
				schedulerList.add(tv);
		}
		return tv;
	}

	/**
	 * The click listener is attached only when the hotspot's click action is a different object
	 * from the POI's own action. The touch listener exists only when there is a down image: it
	 * sets state 1 while the button is pressed and 0 on release, cancel or outside, repainting
	 * only on a change. It returns false so click handling still runs.
	 */
	private View _createButton(final IHotspot hs, boolean calcSize)
			throws IOException {
		TextView tv = new TextView(this);
		zText zt = hs.getTextObj();
		if (zt != null)
			tv.setPadding(zt.getLeftMargin(), zt.getTopMargin(),
					zt.getRightMargin(), zt.getBottomMargin());
		if (hs.getActionOnClick() != null
				&& hs.getActionOnClick() != hs.getOwner().getAction()) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionProcessOnClick(hs);
				}
			});
		}
		if (hs.getImageDown() != null) {
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						if (hs.getButtonState() != 1) {
							hs.setButtonState(1);
							drawBKHS(hs);
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_UP:
						if (hs.getButtonState() != 0) {
							hs.setButtonState(0);
							drawBKHS(hs);
						}
						break;
					}
					return false;
				}
			});
		}
		FrameLayout.LayoutParams lp = calcHSPos(hs);
		// Layout parameters are applied only when calcSize is true. The scroll-text path passes
		// false so the ScrollView owns the sizing.
		if (calcSize)
			tv.setLayoutParams(lp);
		String text = hs.getText();
		if (text != null && text.length() > 0) {
			text = controller.expandVariables(text).replace("/n", "\n")
					.replace("\\n", "\n").replace("\n", "<br>");
			tv.setText(Html.fromHtml(text));
			Linkify.addLinks(tv, Linkify.ALL);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			// Horizontal gravity defaults to centre, and no vertical gravity is added unless one
			// is set.
			int gv = Gravity.CENTER_HORIZONTAL;
			switch (hs.getTextHorizontalAlignment()) {
			case center:
				gv = Gravity.CENTER_HORIZONTAL;
				break;
			case left:
				gv = Gravity.LEFT;
				break;
			case right:
				gv = Gravity.RIGHT;
				break;
			}
			switch (hs.getTextVerticalAlignment()) {
			case center:
				gv |= Gravity.CENTER_VERTICAL;
				break;
			case bottom:
				gv |= Gravity.BOTTOM;
				break;
			case top:
				gv |= Gravity.TOP;
				break;
			}
			tv.setGravity(gv);
			if (hs.getTextBold()) {
				tv.setTypeface(null, Typeface.BOLD);
			}

			tv.setTextColor((int) hs.getTextColor());
			float textSize = hs.getTextSize();
			// sizes above 1000 are points scaled by 1000
			if (textSize > 0)
				if (!(textSize > 1000.0f)) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleY()
							* textSize);
				} else {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, textSize / 1000.0f);
				}
			else {
				// no fixed size: shrink from the start size until the text fits the bounds
				float initialSize = 201.0f;
				// The search starts at 201, or at |size| + 1 for a negative size: -20 starts at
				// 21. It steps down by 1 until the laid-out height is below the bounds height, and
				// if nothing fits it ends at 0.
				if (textSize < 0)
					initialSize = -1.0f * textSize + 1.0f;

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				TextPaint t = new TextPaint(paint);
				t.setFakeBoldText(hs.getTextBold());

				Rect r = AHotspot.getTextBounds(hs.getTextObj(), lp);
				for (; initialSize > 0.0f; initialSize -= 1.0f) {
					t.setTextSize(getScaleY() * initialSize);
					StaticLayout sl = new StaticLayout(text, t, r.width(),
							Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					int theight = sl.getHeight();
					if (theight < r.height()) {
						break;
					}
				}

				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleY()
						* initialSize);
			}
		}
		zDebugInfo zdi = controller.getDebug();
		if (zdi != null) {
			if (zdi.showButtons) {
				// Debug only. Every button except those with a full-screen width or height gets a
				// cyan background.
				if (hs.getWidth() != -2
						&& hs.getHeight() != -2) {
					tv.setBackgroundColor(Color.CYAN);
				}
			}
		}
		return tv;
	}

	/**
	 * Reads the file from the given POI's resources and returns null when the resource cannot be
	 * opened.
	 */
	BitmapDrawable loadBitmapD(IPoi poi, String sFile) {
		ResourceManager rm = ResourceManager.getRM();
		InputStream is = rm.getResourceStream(poi.getId(), sFile);
		if (is == null)
			return null;
		// The drawable decodes the whole stream at once, so the stream can be closed after.
		BitmapDrawable bd = new BitmapDrawable(getResources(), is);
		IOUtils.closeQuietly(is);
		return bd;
	}

	/**
	 * Debug overlay: a 250 x 480 list at the top right of all known trigger names. Tapping a row
	 * initiates the trigger at that position.
	 */
	void _debugCreateTriggerView(ViewGroup mFL) {
		ListView lv = new ListView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(250, 480);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		ArrayList<String> sl = controller.getTS().getTriggerList();
		String[] stringArray = sl.toArray(new String[sl.size()]);
		ArrayAdapter<String> triggerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				stringArray);
		lv.setAdapter(triggerAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int iPos, long id) {
				controller.getTS().InitiateTrigger(iPos);
			}

		});
		mFL.addView(lv, lp);
	}

	/**
	 * The menu exists only in debug mode. Each item's id is the POI's index in the tour list, and
	 * onOptionsItemSelected reads that index back.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (controller.getDebug() == null)
			return false;
		ArrayList<Poi> sl = controller.getTour().getPOIs();
		for (int i = 0; i < sl.size(); i++) {
			Poi p = sl.get(i);
			menu.add(0, i, 0, p.getId());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (controller.getDebug() == null)
			return false;
		int i = item.getItemId();
		ArrayList<Poi> sl = controller.getTour().getPOIs();
		Poi p = sl.get(i);
		loadPoi(p, false);
		return true;
	}

	private IAction surveyAction = null;

	/**
	 * The action is kept so that onActivityResult can find its owner. The survey number is used as
	 * the request code.
	 */
	public void loadSurveyActivity(IAction action) {
		surveyAction = action;
		Intent intent = new Intent(this, SurveyActivity.class);
		startActivityForResult(intent, action.getLoadSurvey());
	}

	/**
	 * Runs for any request code and result. A non-empty "survey" variable is logged as an event
	 * and saved. Then the on-complete action of the survey action's owner runs, and actionProcess
	 * does nothing if that action is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		IAction action = surveyAction.getOwner().getActionOnComplete();
		String ans = controller.getVariableString("survey");
		if (ans != null && ans.length() > 0) {
			controller.addEvent(event.createSurvey_Event(ans));
			ResourceManager.getRM().saveSurvey(ans);
		}
		actionProcess(action);
	}

	/**
	 * Returns null when the POI has no hotspot with that id. Otherwise the hotspot's lifecycle
	 * must exist, because its view is read directly.
	 */
	@Override
	public View getHotspot(IPoi poi, String id) {
		IHotspot hs = poi.getHotSpot(id);
		return hs == null ? null : hs.getLifeCycle().getView();
	}
}
