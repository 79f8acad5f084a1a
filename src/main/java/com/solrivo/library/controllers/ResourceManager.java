/*
 * Locates and opens tour content by trying a fixed order of places: the current-language POI
 * folder, the default-language POI folder, the current-language common folder and the
 * default-language common folder, first on external storage under the tour base path, then in the
 * APK assets, and for videos in res/raw. One lazily created instance holds the storage root, tour
 * name and language that every path builder reads, so setTourPath and setLanguage must run before
 * lookups that depend on them. It also writes, rotates, reloads and deletes per-tour event and
 * survey files in a shared log folder, and copies a bundled SQLite database out of the assets.
 */
package com.solrivo.library.controllers;

import android.content.res.AssetManager;
import android.os.Environment;

import com.solrivo.library.event.visit;
import com.solrivo.library.models.zLangList;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager {
	private static Logger log = LoggerFactory.getLogger(ResourceManager.class);

	public static final String CHILDREN = "ct";
	/**
	 * Static so that the static getLogPath can read it; the constructor and setStoragePath both
	 * overwrite it. Paths are built by plain concatenation, so the value must end with a
	 * separator.
	 */
	private static String STORAGE_PATH = "";
	private static final String DEFAULT_EVENTS_NAME = "events.xml";
	private static final String DEFAULT_SURVEY_FILE = "survey.xml";
	private static final String DEFAULT_LANG = "en";
	private static final String DEFAULT_TRIGGERS_FILE = "triggers.xml";
	private static final String DEFAULT_TOUR_FILE = "tour.xml";

	/**
	 * Each folder constant ends with "/" because pieces are joined without separators; disk
	 * lookups prefix them with getBasePath(), while asset and raw lookups use them as given.
	 */
	private static final String DEFAULT_COMMON_PATH = "content/common/"; // relative
	private static final String DEFAULT_POIS_PATH = "content/pois/";
	/**
	 * Root folder under the storage path; both the tour base path and the shared log path start
	 * with it.
	 */
	private static final String DEFAULT_TOUR_PATH = "solrivo/";
	private static final String DEFAULT_LOG_PATH = "logs/";

	// Languages
	public static final String ENGLISH = "en";
	public static final String GERMAN = "de";
	public static final String IRISH = "ie";
	public static final String SPANISH = "es";
	public static final String FRENCH = "fr";

	private String liveUpdateServer;
	private String liveUpdatePath;
	/**
	 * Empty until setTourPath runs, in which case the events file is named "-events.xml" and the
	 * database ".sqlite".
	 */
	private String TOUR_NAME = "";
	/**
	 * Until setTourPath runs, the base path is the storage root plus "solrivo/".
	 */
	private String TOUR_PATH = DEFAULT_TOUR_PATH;
	/**
	 * Read by every current-language lookup; setLanguage changes it and reloads the language
	 * table.
	 */
	private String language = DEFAULT_LANG;
	private AssetManager _amgr = null;
	private static ResourceManager _rm = null;

	/**
	 * Assigning the static STORAGE_PATH here also changes what getLogPath returns.
	 */
	private ResourceManager(String sp) {
		_amgr = solrivoApp.getSolrivoApp().getAssets();
		STORAGE_PATH = sp;
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; the storage root is the
	 * external storage directory with a trailing "/".
	 */
	public static synchronized ResourceManager getRM() {
		if (_rm == null) {
			_rm = new ResourceManager(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/");
		}
		return _rm;
	}

	// Live Update functions
	public void setLiveUpdateServer(String server) {
		liveUpdateServer = server;
	}

	public String getLiveUpdateServer() {
		return liveUpdateServer;
	}

	public void setStoragePath(String loc) {
		STORAGE_PATH = loc;
	}

	public void setLiveUpdatePath(String loc) {
		liveUpdatePath = loc;
	}

	public String getLiveUpdatePath() {
		return liveUpdatePath;
	}

	enum _resourceLocation {
		ALL, DISK, ASSETS, RAW
	};

	/**
	 * Treats s first as a file-system path, then as an asset path, and returns null when neither
	 * opens. The caller must close the stream.
	 */
	public InputStream getStreamFromPath(String s) {
		InputStream is = null;
		_resource rsc = new _resource();
		rsc.path = s;
		try {
			rsc.location = _resourceLocation.DISK;
			is = getFileStream(rsc);
			if (is == null) {
				rsc.location = _resourceLocation.ASSETS;
				is = getAssetStream(rsc);
			}
		} catch (Throwable t) {
			log.warn("Unable to open InputStream for {}", s);
			is = null;
		}
		return is;

	}

	/**
	 * Finds the folder holding "000.jpg" (or, failing that, "000.png") through findResource, then
	 * lists its images from disk or, if that yields nothing, probes numbered asset files.
	 */
	public ArrayList<String> loadImages(String Id, String Path) {
		final ArrayList<String> ret = new ArrayList<String>();
		_resource rsc = findResource(Id, Path + File.separator + "000.jpg");
		String wpath = "";

		if (rsc == null)
			rsc = findResource(Id, Path + File.separator + "000.png");

		if (rsc != null) {
			// Strips the seven-character file name so the folder path keeps its trailing
			// separator, e.g. ".../pois/en/12/gallery/000.jpg" becomes ".../pois/en/12/gallery/".
			if (rsc.path.length() > 7) // length of "000.jpg"
				wpath = rsc.path.substring(0, rsc.path.length() - 7);
		}

		File f = new File(wpath);
		if (f.isDirectory()) {
			// The filter gathers matches into ret as a side effect and returns false, so the array
			// from list() is empty and is ignored; ret follows directory listing order.
			f.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith(".png") || filename.endsWith(".jpg")) {
						ret.add(dir.getAbsolutePath() + "/" + filename);
					}
					return false;
				}
			}); // end list
		}// end if
			// otherwise probe numbered asset files, up to a thousand
		if (ret.isEmpty() && rsc != null) {
			// Pads to three digits, so 7 becomes "007".
			DecimalFormat df = new DecimalFormat("000");
			// Probing checks assets only, so wpath is treated as an asset-relative folder.
			rsc.location = _resourceLocation.ASSETS;
			// Stops at the first number with neither a .jpg nor a .png, so names must run
			// contiguously from 000; with 000.jpg, 001.png and 003.jpg only two entries are
			// returned.
			for (int i = 0; i < 1000; ++i) {
				rsc.path = wpath + df.format(i) + ".jpg";

				if (ResourceFileExists(rsc)) {
					ret.add(rsc.path);
				} else {
					rsc.path = wpath + df.format(i) + ".png";
					if (ResourceFileExists(rsc)) {
						ret.add(rsc.path);

					} else {
						break;
					}
				}
			}
		} // end if empty
		return ret;
	}

	/**
	 * A leading "*" marks a literal path used without lookup; otherwise findResource is tried,
	 * then res/raw through getRawVideo, which may return null.
	 */
	public String getResourceVideo(String Id, String Res) {
		String s;
		if (Res.startsWith("*"))
			s = Res.substring(1);
		else {
			_resource rsc = findResource(Id, Res);
			if (rsc == null) {
				s = getRawVideo(Id, Res);
			} else
				s = rsc.path;
		}
		return s;

	}

	/**
	 * Attempt to find the Resource
	 * 
	 * @param Id
	 *            The Id of the poi
	 * @param Res
	 * @return null if not found or a Resource path
	 */
	public _resource findResource(String Id, String Res) {
		_resource _r = new _resource();
		// Res passes through TourController.expandVariables before any prefix or bracket handling.
		String r = TourController.getTourController().expandVariables(Res);
		// Location stays null for a "*" path; getResourceStream then opens it as an asset.
		if (r != null && r.startsWith("*"))
			_r.path = r.substring(1);
		else {
			// "[id]name" overrides the caller's Id, so "[7]intro.mp3" searches POI 7 for
			// "intro.mp3"; without brackets the given Id is used.
			String[] str = splitResource(r);
			if (str == null) {
				str = new String[] { Id, r };
			}
			// Eight candidates, first existing wins. With base "/sdcard/solrivo/t1/", language
			// "de", id "7" and name "a.png": "/sdcard/solrivo/t1/content/pois/de/7/a.png", then
			// ".../content/pois/en/7/a.png", ".../content/common/de/a.png",
			// ".../content/common/en/a.png", then the same four relative paths in the assets.
			_r.location = _resourceLocation.DISK;
			// try disk with the current language
			_r.path = getCurrentIdPath(str[0], _resourceLocation.DISK)
					+ str[1];
			if (!ResourceFileExists(_r)) {
				// try default language on disk
				_r.path = getLangIdPath(str[0], DEFAULT_LANG, _resourceLocation.DISK)
						+ str[1];
				if (!ResourceFileExists(_r)) {
					_r.path = getCommonPath(_resourceLocation.DISK)
							+ str[1];
					if (!ResourceFileExists(_r)) {
						_r.path = getLangCommonPath(DEFAULT_LANG, _resourceLocation.DISK)
								+ str[1];
						if (!ResourceFileExists(_r)) {
							// try assets
							_r.location = _resourceLocation.ASSETS;
							_r.path = getCurrentIdPath(str[0], _resourceLocation.ASSETS)
									+ str[1];
							if (!ResourceFileExists(_r)) {
								_r.path = getLangIdPath(str[0], DEFAULT_LANG,
										_resourceLocation.ASSETS)
										+ str[1];
								if (!ResourceFileExists(_r)) {
									_r.path = getCommonPath(
											_resourceLocation.ASSETS)
											+ str[1];
									if (!ResourceFileExists(_r)) {
										_r.path = getLangCommonPath(DEFAULT_LANG,_resourceLocation.ASSETS) + str[1];
										if (!ResourceFileExists(_r)) {
											// Null tells callers that none of the eight places
											// holds the file.
											_r = null;
										}
									} // end try with common path
								} // end try with default language
							} // end try with assets
						} // end try with default language
					} // end try with common path using disk
				} // end try with default language & disk
			} // end try with disk
		} // end if not global

		return _r;
	}

	/**
	 * Resource names in res/raw cannot hold slashes or dots, so each candidate is flattened and
	 * lowercased: "content/pois/en/7/Intro.mp4" becomes "content_pois_en_7_intro_mp4". Only the
	 * four language and common candidates are tried; null means none matched.
	 */
	private String getRawVideo(String Id, String Res) {
		String s = null;
		int i_res;
		String r = TourController.getTourController().expandVariables(Res);
		String[] str = splitResource(r);
		if (str == null)
			str = new String[] { Id, r };
		String ret = getCurrentIdPath(str[0], _resourceLocation.RAW) + str[1];
		// convert the path name to one compatible with res/raw
		ret = ret.replace('/', '_').toLowerCase().replace(".", "_");

		i_res = ResourceRawExists(ret);
		if (i_res != 0) // id is contents of R in application
			s = "android.resource://" + solrivoApp.getSolrivoApp().getPackageName() + "/raw/"
					+ ret;
		else {
			// Try with Default language and ID File
			ret = getLangIdPath(str[0], DEFAULT_LANG, _resourceLocation.RAW)
					+ str[1];
			ret = ret.replace('/', '_').toLowerCase().replace(".", "_");
			i_res = ResourceRawExists(ret);
			if (i_res != 0)
				s = "android.resource://" + solrivoApp.getSolrivoApp().getPackageName()
						+ "/raw/" + ret;
			else {
				// Try in Common Folder with this language
				ret = getCommonPath(_resourceLocation.RAW) + str[1];
				ret = ret.replace('/', '_').toLowerCase().replace(".", "_");
				i_res = ResourceRawExists(ret);
				if (i_res != 0)
					s = "android.resource://"
							+ solrivoApp.getSolrivoApp().getPackageName() + "/raw/" + ret;

				else {// Try in Common Folder with default language
					ret = getLangCommonPath(DEFAULT_LANG, _resourceLocation.RAW)
							+ str[1];
					ret = ret.replace('/', '_').toLowerCase().replace(".", "_");
					i_res = ResourceRawExists(ret);
					if (i_res != 0)
						s = "android.resource://"
								+ solrivoApp.getSolrivoApp().getPackageName() + "/raw/"
								+ ret;

				}
			}
		}
		return s;
	}

	private int ResourceRawExists(String sRes) {
		return solrivoApp.getSolrivoApp().getResources()
				.getIdentifier(sRes, "raw", solrivoApp.getSolrivoApp().getPackageName());
	}

	/**
	 * Opens whatever findResource located, choosing file or asset access by location; returns null
	 * when nothing is found or opening fails. The caller must close the stream.
	 */
	public InputStream getResourceStream(String Id, String Res) {
		InputStream stream = null;
		_resource rsc = findResource(Id, Res);
		if (rsc != null) {
			if (rsc.location != null) {
				switch (rsc.location) {
				case DISK:
					stream = getFileStream(rsc);
					break;
				case ASSETS:
					stream = getAssetStream(rsc);
					break;
				default:
					break;
				}
			} else
				stream = getAssetStream(rsc);
		}
		return stream;
	}

	private InputStream getAssetStream(_resource rsc) {
		InputStream stream = null;
		try {
			// Locale.US keeps the lowercasing independent of the device locale.
			stream = _amgr.open(rsc.path.toLowerCase(Locale.US));
		} catch (Throwable t) {
			log.debug("Error open Asset Stream {}", rsc.path, t);
			stream = null;
		}
		return stream;
	}

	/**
	 * Any exception, including a missing file, yields null instead of propagating.
	 */
	private InputStream getFileStream(_resource rsc) {
		InputStream fstream = null;
		try {
			fstream = new BufferedInputStream(FileUtils.openInputStream(new File(
					rsc.path)));
		} catch (Exception e) {
			log.debug("Error Opening input stream: {}", rsc.path);
			fstream = null;
		}
		return fstream;
	}

	/**
	 * Disk entries use File.exists; assets are checked by opening and immediately closing them.
	 * Locations other than DISK and ASSETS report true.
	 */
	private boolean ResourceFileExists(_resource res) {
		boolean retval = true;

		switch (res.location) {
		case DISK:
			File f = new File(res.path);
			retval = f.exists();
			break;
		case ASSETS:
			if (_amgr != null) {
				try {
					_amgr.open(res.path.toLowerCase().replace("/",
							File.separator)).close();
				} catch (Throwable e) {
					retval = false;
				}
			}
			break;
		default:
			break;
		}
		return retval;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * The field is set before loading so the lookup searches the new language's folders.
	 */
	public void setLanguage(String pLanguageCode) {
		language = pLanguageCode;
		loadLanguage(pLanguageCode);
	}

	/**
	 * E.g. "/sdcard/" + "solrivo/t1/" gives "/sdcard/solrivo/t1/".
	 */
	public String getBasePath() {
		return STORAGE_PATH + TOUR_PATH;
	}

	/**
	 * Built from DEFAULT_TOUR_PATH, so all tours share one log folder and files are told apart by
	 * the TOUR_NAME prefix. With storage path "/sdcard/" and tour "t1" the events file is
	 * "/sdcard/solrivo/logs/t1-events.xml".
	 */
	public static String getLogPath() {
		return STORAGE_PATH + DEFAULT_TOUR_PATH + DEFAULT_LOG_PATH;
	}

	public String getEventsPath() {
		return getLogPath() + TOUR_NAME + "-" + DEFAULT_EVENTS_NAME;
	}

	public String getSurveysPath() {
		return getLogPath() + TOUR_NAME + "-" + DEFAULT_SURVEY_FILE;
	}

	/**
	 * Prefers tour.xml in the tour base folder, else a top-level "tour.xml" asset rather than one
	 * in a POI or common folder.
	 */
	public InputStream getTourFile() {
		InputStream is;
		_resource rsc = new _resource();
		rsc.location = _resourceLocation.DISK;
		rsc.path = getBasePath() + DEFAULT_TOUR_FILE;
		is = getFileStream(rsc);
		if (is == null) {
			rsc.location = _resourceLocation.ASSETS;
			rsc.path = DEFAULT_TOUR_FILE;
			is = getAssetStream(rsc);
		}
		return is;
	}

	public InputStream getTriggerFile() {
		InputStream is;
		_resource rsc = new _resource();
		rsc.location = _resourceLocation.DISK;
		rsc.path = getBasePath() + DEFAULT_TRIGGERS_FILE;
		is = getFileStream(rsc);
		if (is == null) {
			rsc.location = _resourceLocation.ASSETS;
			rsc.path = DEFAULT_TRIGGERS_FILE;
			is = getAssetStream(rsc);
		}
		return is;
	}

	/**
	 * Unlike the tour and trigger files, this uses the full eight-step search, with an empty POI
	 * id.
	 */
	public InputStream getSurveyFile() {
		return getResourceStream("", DEFAULT_SURVEY_FILE);
	}

	public void setTourPath(String sTour) {
		TOUR_NAME = sTour;
		// The base path becomes STORAGE_PATH + "solrivo/" + sTour + "/", and the events, survey and
		// database file names take sTour as their prefix.
		TOUR_PATH = DEFAULT_TOUR_PATH + TOUR_NAME + "/";
	}

	private String getCurrentIdPath(String Id, _resourceLocation Location) {
		return getLangIdPath(Id, language, Location);
	}

	private String getLangIdPath(String Id, String lng, _resourceLocation Location) {
		return getIdPath(lng, Id, Location);
	}

	/**
	 * Produces "content/pois/<lang>/<id>/"; only DISK gets the base path prefix, so assets and raw
	 * share the relative form.
	 */
	private String getIdPath(String lang, String id, _resourceLocation Location) {
		String pth = DEFAULT_POIS_PATH + lang + "/" + id + "/";
		if (Location == _resourceLocation.DISK)
			pth = getBasePath() + pth;
		return pth;
	}

	private String getCommonPath(_resourceLocation Location) {
		return getLangCommonPath(language, Location);
	}

	private String getLangCommonPath(String lang, _resourceLocation Location) {
		String pth = DEFAULT_COMMON_PATH + lang + "/";
		if (Location == _resourceLocation.DISK)
			pth = getBasePath() + pth;
		return pth;
	}

	/**
	 * Non-static inner class, so each instance belongs to a manager; a null location marks a
	 * literal "*" path.
	 */
	public class _resource {
		public _resourceLocation location;
		public String path;
	}

	/**
	 * Returns null when there is no "[" or no "]" after it; text before "[" is dropped, so
	 * "x[7]a.png" gives {"7", "a.png"}.
	 */
	private String[] splitResource(String Res) {
		String[] ss = null;
		if (Res != null) {
			int start, end;
			start = Res.indexOf("[");
			if (start != -1) {
				start++;
				end = Res.indexOf("]", start);
				if (end != -1) {
					ss = new String[2];
					ss[0] = Res.substring(start, end);
					ss[1] = Res.substring(end + 1);
				}
			}
		}
		return ss;
	}

	public void createLogsDir() {// checks and creates the logs directory
		try {
			// forceMkdir creates missing parent folders and does nothing if the folder already
			// exists.
			FileUtils.forceMkdir(new File(getLogPath()));
		} catch (IOException e) {
			log.error("Error making directoruy: {}", getLogPath(), e);
		}
	}

	/**
	 * Renames the file to the first unused numeric suffix: with "t1-events.xml.0" and ".1" present
	 * it moves to ".2". The class lock serialises backups, including the one-second pause after
	 * the move. A missing file is left alone.
	 */
	public static synchronized void _backupFile(String fname) {
		final File f = new File(fname);
		int i = 0;
		File fo = new File(fname);
		if (fo.exists()) {
			do {
				fo = new File(fname + "." + i);
				i++;
			} while (fo.exists());
			try {
				FileUtils.moveFile(f, fo);
				Thread.sleep(1000);
			} catch (Exception e) {
				log.error("backup file error: {}", fname, e);
			}
		}
	}

	public void backupSurveys() {
		_backupFile(getSurveysPath());
	}

	public void backupEvents() {
		_backupFile(getEventsPath());
	}

	/**
	 * Serialises into memory first, so the file is written only after serialisation succeeds;
	 * failures are logged and rethrown.
	 */
	public void saveEvents(visit events) throws Exception {
		Serializer s = new Persister();
		ByteArrayOutputStream sos = new ByteArrayOutputStream();
		try {
			s.write(events, sos);
			File f = new File(getEventsPath());

			FileUtils.writeByteArrayToFile(f, sos.toByteArray());
		} catch (Throwable t) {
			log.error("error occurred writeing events", t);
			throw t;
		}
	}

	/**
	 * Overwrites the current survey file; on failure any partly written file is removed.
	 */
	public void saveSurvey(String answers) {
		File fo = new File(getSurveysPath());
		try {
			FileUtils.writeStringToFile(fo, answers);
		} catch (Exception e) {
			if (fo.exists())
				fo.delete();
			log.error("Error saving file {}: {}", getSurveysPath(), answers, e);
		}
	}

	/**
	 * Reads backup number i made by backupSurveys; null when it is absent or unreadable.
	 */
	public String loadSurvey(int i) {
		String retval = null;
		File fi = new File(getSurveysPath() + "." + Integer.toString(i));
		if (!fi.exists()) {
			retval = null;
		} else {
			try {
				retval = FileUtils.readFileToString(fi);
			} catch (Exception e) {
				log.error("error loading survey: {}", fi.getAbsolutePath(), e);
			}
		}
		return retval;
	}

	/**
	 * No exception escapes: a missing file is logged at info level, other failures as errors.
	 */
	private synchronized void _deleteFile(String sFile) {
		try {
			if (sFile == null)
				throw new NullPointerException("sFile == null");
			FileUtils.forceDelete(new File(sFile));
		} catch (FileNotFoundException e) {
			log.info("File not Found: {}", sFile, e);
		} catch (IOException e) {
			log.error("Error when deleting file: {}", sFile, e);
		} catch (NullPointerException e) {
			log.error("Null pointer Exception: sFile=null", e);
		}
	}

	public void deleteSurveyFile(int i) {
		_deleteFile(getSurveysPath() + "." + Integer.toString(i));
	}

	public void deleteCurrentEventsFile() {
		_deleteFile(getEventsPath());
	}

	/**
	 * Reads backup number i made by backupEvents; null when it is absent or fails to parse.
	 */
	public visit loadEvents(int i) {
		visit v = null;
		File f = new File(getEventsPath() + "." + Integer.toString(i));
		if (!f.exists())
			v = null;
		else {
			Serializer s = new Persister();
			try {
				v = s.read(visit.class, f);
			} catch (Exception e) {
				log.error("Error loading survey: {}", f.getAbsolutePath(), e);
				v = null;
			}
		}
		return v;
	}

	public void deleteEventsFile(int i) {
		_deleteFile(getEventsPath() + "." + Integer.toString(i));
	}

	private boolean _fileExists(String sFile) {
		File f = new File(sFile);
		return f.exists();
	}

	/**
	 * Only suffixes 0 to 99 are checked, returning at the first one found, so backups numbered 100
	 * or more are not seen. SurveyFilesExist does the same for survey backups.
	 */
	public boolean EventsFilesExist() {
		for (int i = 0; i < 100; ++i) {
			if (_fileExists(getEventsPath() + "." + Integer.toString(i)))
				return true;
		}
		return false;
	}

	public boolean SurveyFilesExist() {
		for (int i = 0; i < 100; ++i) {
			if (_fileExists(getSurveysPath() + "." + Integer.toString(i)))
				return true;
		}
		return false;
	}

	/**
	 * Copies the log named "<app name>-<version>.log" from the app's private files folder into the
	 * shared log folder.
	 */
	public static void backupLogs() {
		File f1 = new File(solrivoApp.getSolrivoApp().getFilesDir()
				.getAbsolutePath()
				+ "/"
				+ solrivoApp.getAppName()
				+ "-"
				+ solrivoApp.getAppVersion() + ".log");
		File f2 = new File(getLogPath() + "/" + solrivoApp.getAppName() + "-"
				+ solrivoApp.getAppVersion() + ".log");
		try {
			FileUtils.copyFile(f1, f2);
		}

		catch (Exception e) {
			log.error("Error making backup log from {} to {}",
					f1.getAbsolutePath(), f2.getAbsolutePath(), e);
		}
	}

	/**
	 * Null until a language file parses, and then getLangValue returns null for every key.
	 */
	private zLangList langList = null;

	private void loadLanguage(String langCode) {

		// Searched with the usual eight-step order, so a common-folder copy such as
		// "content/common/de/de.xml" can be found; "en.xml" is the fallback.
		InputStream langfile = getResourceStream(null, langCode + ".xml");
		if (langfile == null)
			langfile = getResourceStream(null, DEFAULT_LANG + ".xml");
		if (langfile != null) {
			Serializer s = new Persister();
			try {
				langList = s.read(zLangList.class, langfile);
			} catch (Exception e) {
				// On a parse failure the previously loaded table stays in place.
				log.info("No Language file loaded {}", e);
			}
			IOUtils.closeQuietly(langfile);

		}
	}

	public String getLangValue(String variable) {
		return langList == null ? null : langList.find(variable);
	}

	/**
	 * Prefers "<tour>.sqlite" in the tour base folder; otherwise returns the path in the app's
	 * files folder whether or not that file exists.
	 */
	public String getDBFile() {
		String ret = getBasePath() + getDBName();
		if (!_fileExists(ret))
			ret = solrivoApp.getSolrivoApp().getFilesDir().getAbsolutePath() + "/" + getDBName();

		return ret;
	}

	public String getDBName() {
		return TOUR_NAME + ".sqlite";
	}

	/**
	 * Copies asset db_name into the app's files folder under the same name, overwriting any
	 * earlier copy, in 10000-byte chunks; both streams are closed in the finally block even when
	 * the copy fails.
	 */
	public void extractDataBase(String db_name) {

		_resource rsc = new _resource();
		rsc.path = db_name;
		rsc.location = _resourceLocation.ASSETS;

		InputStream dbInput = getAssetStream(rsc);

		if (dbInput != null) {
			String outFileName = solrivoApp.getSolrivoApp().getFilesDir()
					.getAbsolutePath() + "/" + db_name;
			OutputStream dbOutput = null;
			try {
				dbOutput = new FileOutputStream(outFileName);
				// transfer bytes from the inputfile to the outputfile

				byte[] buffer = new byte[10000];
				int length;
				while ((length = dbInput.read(buffer)) > 0) {
					dbOutput.write(buffer, 0, length);
				}
				dbOutput.flush();

			} catch (Throwable t) {
				log.error("writng db file: {}", outFileName, t);
			} finally {
				// Close and clear the streams
				IOUtils.closeQuietly(dbOutput);
				IOUtils.closeQuietly(dbInput);
			}
		}

	}
}
