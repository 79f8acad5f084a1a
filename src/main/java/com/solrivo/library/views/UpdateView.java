/*
 * Runs a start-up update check and file download before handing control to the main screen.
 * onCreate reads two stored preferences; when updates are on, checkForUpdate fetches the remote
 * file list into a shared Updater, and its onPostExecute compares the remote version with the
 * stored one. A newer version starts a chain in which downloadFile launches one downloadFiles task
 * per list position, and each task's onPostExecute calls downloadFile with the next position. The
 * final step moves the temp folder into the live path, moves the database file and stores the new
 * version, and every outcome ends in LoadMainActivity.
 */
package com.solrivo.library.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.solrivo.library.R;
import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.updater.FileList;
import com.solrivo.library.updater.Updater;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateView extends Activity {
	static Logger log = LoggerFactory.getLogger(UpdateView.class);

	
	
	
	/**
	 * One progress dialog is reused by every phase; showMessage creates it on first use, so later
	 * calls only change its text.
	 */
	protected ProgressDialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_view);
		
		
		//get the local version
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    // Stored as a string, so only the exact text "true" turns the check on; a missing key
	    // defaults to it.
	    String doUpdate = settings.getString("solrivo.DoUpdate", "true");
		// Version of the last completed install, or 0 when none is stored, so any positive remote
		// version counts as newer.
		int version = settings.getInt("solrivo.update.version", 0);
	    
	    // The same Updater is handed to both tasks, carrying the parsed list and the running byte
	    // count from one task to the next.
	    Updater u = new Updater(this);
	    
		//Check for updates
	    if(doUpdate.equals("true")){
		    String server = ResourceManager.getRM().getLiveUpdateServer();	    
		    
			new checkForUpdate(u,version,server).execute();
	    }
	    else{
	    	LoadMainActivity();
	    }

	}
	

    @Override
    protected void onResume() {
        super.onResume();

    }
    protected void LoadMainActivity(){
    	
    	// setPackage limits this implicit intent to activities in this app's own package.
    	Intent intent = new Intent("com.solrivo.TOUR.MAIN");        	
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.setPackage(getApplicationContext().getPackageName());
    	try{
    		startActivity(intent);
    		// Finishing removes the update screen from the back stack, so Back does not return to
    		// it.
    		finish();
    	}
    	catch(Exception e){
    		log.error("ChargingActivity exitBatteryConsole Error ",e);
    	}

    }
    
	/**
	 * A null title or message keeps the dialog's current text, so progress callbacks can change
	 * just the message.
	 */
	protected void showMessage(String title,String message){
	    if(loadingDialog == null){
	    	loadingDialog = new ProgressDialog(this);
	    }
	    if(title != null){
	    	loadingDialog.setTitle(title);
	    }
	    if(message != null){
	    	loadingDialog.setMessage(message);
	    }
	    loadingDialog.show();
	    
	}

	protected void hideMessage(){
	    if(loadingDialog != null){
	    	loadingDialog.dismiss();
	    }
	}
	

    /**
     * Depth first: children are deleted before their folder, because File.delete does not remove a
     * non-empty directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    

    
    /**
     * Result of one download step, giving whether it succeeded and which list position it handled,
     * so onPostExecute knows the next index.
     */
    private class bresult{
    	public bresult(boolean s,int r){
    		success = s;
    		position = r;
    	}
    	public boolean success;
    	public int position;
    }
    private class checkForUpdate extends AsyncTask <Void,String,Integer>{
    	Updater u;
    	int version;
    	String server;
    	public checkForUpdate(Updater u,int version, String server){
    		this.u = u;
    		this.version = version;
    		this.server = server;
    	}
		@Override
		protected void onPreExecute() {
			showMessage("Checking for updates", "");
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// -100 stands for a failure with no HTTP status, such as a thrown exception, and
			// appears in the error dialog's title.
			int errorCode = -100;
			//get and parse file
			try{
				HttpClient hc = new DefaultHttpClient();
				HttpGet get = new HttpGet(server);
				HttpResponse rp = hc.execute(get);
				// Any status other than 200 is returned as is and ends in the failure dialog.
				errorCode = rp.getStatusLine().getStatusCode();
				if (errorCode == HttpStatus.SC_OK){
					publishProgress("Parsing Received File List");
					
					String responseXml = EntityUtils.toString(rp.getEntity());
					// Parsing runs on the worker thread; an exception here turns the result into
					// -100 even after a 200 status.
					u.processRemoteFileList(responseXml);
					
				}
			}
			catch(Exception e){
				errorCode = -100;
			}
			return errorCode;
		}
		
		@Override
		protected void onProgressUpdate(String... values){
			showMessage(null, values[0]);
		}

		@Override
		protected void onPostExecute(Integer errorCode) {
			// The remote version is read only after a 200 status, because otherwise the list was
			// never parsed.
			if(errorCode != HttpStatus.SC_OK){
				//display error message
				loadingDialog.dismiss();
		    	AlertDialog.Builder alertbox = new AlertDialog.Builder(UpdateView.this);
		    	alertbox.setMessage("Please try again later.");
		    	alertbox.setCancelable(true);
		    	alertbox.setTitle("Update Failed: " + errorCode);
		    	alertbox.setNegativeButton("OK",
		    			new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			// OK continues to the main screen with no update applied.
		    			LoadMainActivity();
		    		}
		    	});
		    	alertbox.show();			
			}
			else if( u.getRemoteVersion() > version){
				//do Newer Version
				int count = u.getRemoteCount();
				showMessage(null, "Files Available To Download: " + count);
				// Starts the chain at index 0; the dialog stays open until downloadFile reaches
				// the end of the list.
				downloadFile(u,0);
			}
			else{
				//No Update Required
				loadingDialog.dismiss();
				// Reached when the remote version is equal to or lower than the stored one.
				LoadMainActivity();
			}
		}
    }
    /**
     * One step of the download chain: with 3 files, tasks run for positions 0, 1 and 2, then
     * downloadFile(u, 3) takes the install branch.
     */
    protected void downloadFile(Updater u,int pos){
		if(pos< u.getRemoteCount()){
			new downloadFiles(u,getUpdatesTempPath()).execute(pos);
		}
		else{
			//download complete here
			File tempDir = new File(getUpdatesTempPath());
			File liveDir = new File(getUpdatesLivePath());
			
			// mkdirs makes sure the parent folders exist; deleteRecursive then removes the live
			// folder itself with its old content, leaving that path free for the temp folder to be
			// renamed into.
			liveDir.mkdirs();
			deleteRecursive(liveDir);
			boolean installed = tempDir.renameTo(liveDir);
			//Move the downloaded DB file to the base path
			File dbFile = new File(liveDir + "/" + ResourceManager.getRM().getDBName());
			if(dbFile.exists()){
				installed &= dbFile.renameTo(new File(ResourceManager.getRM().getBasePath() + "/" +ResourceManager.getRM().getDBName()));
			}
			//Remember the version only once installed, so a failed install is tried again
			if(installed){
				SharedPreferences settings = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit(); 
				editor.putInt("solrivo.update.version", u.getRemoteVersion()); 
				editor.commit();
			}
			
			// The dialog is dismissed whether or not the install succeeded.
			hideMessage();
			LoadMainActivity();
		}
    }
    
    private class downloadFiles extends AsyncTask <Integer,String,bresult>{
    	Updater u;
    	String tempPath;
    	public downloadFiles(Updater u,String tempPath){
    		this.u=u;
    		this.tempPath = tempPath;
    	}
    	
	    /**
	     * exp is the largest power of 1024 not above bytes, and its letter comes from "KMGTPE";
	     * for example 1536 gives exp 1, 'K' and "1.5 KB".
	     */
	    public String humanReadableByteCount(long bytes) {
	        int unit = 1024;
	        if (bytes < unit) return bytes + " B";
	        int exp = (int) (Math.log(bytes) / Math.log(unit));
	        char pre = ("KMGTPE").charAt(exp-1);
	        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }    	
    	
		@Override
		protected bresult doInBackground(Integer... arg0) {
			
			//get server
			String serverroot = u.getRemoteFileServer();
			//check directories temp load
			File tempDir = new File(tempPath);
			boolean success = true;
			if(!tempDir.exists()){
				// The temp folder is only created fresh when missing, so files written by earlier
				// positions in this run are kept.
				createUpdateDirs();
			}
			FileList fl = u.getRemoteFile(arg0[0]);
			String currentFile = fl.getPath(); 
			
			// tempPath already ends with a slash, so the list path is appended directly, while the
			// server root needs one added.
			String source = serverroot+"/" + currentFile;
			String tempDest = tempPath + currentFile;

			
			try{
				//Keep the file's folders, inside the temp folder
				File dest = new File(tempDest);
				// A path rejected by isWithinFolder is never written; the IOException marks this
				// step as failed.
				if(!ChargingActivity.isWithinFolder(new File(tempPath), dest)){
					throw new IOException("File outside the update folder: " + currentFile);
				}
				// Creates the subfolders named in the list path inside the temp folder.
				dest.getParentFile().mkdirs();
				// A random query value makes each request URL distinct, so caches along the way do
				// not return an older copy.
				URL url = new URL(source + "?r=" + Math.random());
				
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();
	
				File file = new File(tempDest);
				//Stream the file to cache
		        OutputStream fileOut = new FileOutputStream(file);
		        BufferedInputStream fileIn = new BufferedInputStream(urlConnection.getInputStream());
		        
		        byte[] buffer = new byte[64000];
		        int bufferLength = 0;
		        
		        while ( (bufferLength = fileIn.read(buffer)) > 0 ) {
		            fileOut.write(buffer, 0, bufferLength);
		            // downloadedSize lives on the shared Updater, so the shown progress counts
		            // bytes across all files, not just this one.
		            u.downloadedSize += bufferLength;
		            
		            String s = humanReadableByteCount(u.downloadedSize) + "/" + humanReadableByteCount(u.getRemoteTotalSize()); 
					publishProgress(s);
		        }
		        fileOut.close();
		        fileIn.close();
		        urlConnection.disconnect();

		        //verify the CRC32 checksum of the downloaded file
		        FileInputStream fis = new FileInputStream(file);
		        CheckedInputStream cis = new CheckedInputStream(fis,new CRC32());
		        byte[] buf = new byte[4096];
		        
		        // The file is read to the end only to feed the CRC32; the bytes themselves are
		        // thrown away.
		        while(cis.read(buf) >= 0) {
		        }
		        long crc = cis.getChecksum().getValue();
		        cis.close();
		        // A mismatch fails this step, which stops the chain before the install and leaves
		        // the stored version unchanged.
		        if(crc != fl.getChecksum()){
		        	success = false;
		        	log.error("Incorrect checksum for file {}.", file.getAbsolutePath());
		        }
		        
		        
			}
			catch(MalformedURLException e){
				e.printStackTrace();
				success = false;
			}
			catch(IOException e){
				e.printStackTrace();
				success = false;
			}
			// The position is echoed back so onPostExecute can continue at the next index.
			return new bresult(success,arg0[0]);
		}

		@Override
		protected void onProgressUpdate(String... values){
			showMessage(null, values[0]);
		}

		@Override
		protected void onPostExecute(bresult result) {
			if(result.success){
				downloadFile(u,result.position + 1);
				
			}
			else{
				showMessage("Update Error","Please try again later.");
				// The Handler is created on the UI thread here, so after 3000 ms the Timer's own
				// thread posts the final steps back to the UI thread.
				final Handler handler = new Handler();
			      Timer timer = new Timer();
			      TimerTask doAsynchronousTask = new TimerTask() {

			          @Override
			          public void run() {
			              handler.post(new Runnable() {
			                  @Override
			                  public void run() {
									hideMessage();
									LoadMainActivity();
			                  }
			              });
			          }
			      };
			      timer.schedule(doAsynchronousTask, 3000);
				
			}
		
		}    	
    }
	//Update Files 
	protected String getUpdatesTempPath(){
		// The temp folder sits in the app's external files directory and ends with a slash that
		// doInBackground relies on.
		return getExternalFilesDir(null) + "/tempDir/";
		
	}
	
	protected String getUpdatesLivePath(){
		return ResourceManager.getRM().getBasePath() + ResourceManager.getRM().getLiveUpdatePath();
	}
	
	protected void createUpdateDirs(){
		File updatesTempDir = new File(getUpdatesTempPath());
		
		if(updatesTempDir.exists()){
			deleteRecursive(updatesTempDir);
		}
		updatesTempDir.mkdirs();
		
	}
}
