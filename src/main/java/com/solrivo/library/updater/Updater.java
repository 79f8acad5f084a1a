/*
 * Drives content updates by comparing two contentFiles listings: a local one loaded from
 * localFiles.xml under the tour base path, and a remote one parsed from a string. Callers load the
 * local data and parse the remote list, then walk the remote entries by index. As they go, they
 * record or remove local entries, and finally they save or serialize the local listing.
 * runDownloadedFiles hands each remote APK that lies inside the base path to the system package
 * installer.
 */
package com.solrivo.library.updater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrivo.library.controllers.TourController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which executes remote updating capabilities of the app
 *
 */

public class Updater
{
    private static Logger log = LoggerFactory.getLogger(Updater.class);

    private Context appContext;

    /**
     * Both listings start empty, so the getters work before anything is loaded; later loads
     * replace these objects.
     */
    private contentFiles local;
    private contentFiles remote;

    public int downloadedSize = 0;

    public Updater(Context applicationContext) {
        appContext = applicationContext;

        local = new contentFiles();
        remote = new contentFiles();
    }

    /**
     * loadLocalData()
     *
     * loads the local listing of installed files
     * and its version number so we know what to compare
     * with remote listing
     *
     * @param imei              unique ID of device
     */
    public void loadLocalData(String imei)
    {
        Serializer s = new Persister();
        String filepath = "";
        try {
            // load the localFiles.xml file from the base path
            filepath = TourController.getTourController().getBasePath() + "localFiles.xml";
            log.info ("TourController.loadPOIs FILE FOR TOUR IS {}", filepath);
            File f = new File(filepath);
            // Replaces the whole local listing. Any failure, including a missing file, falls
            // through to the empty listing below.
            local = s.read(contentFiles.class, f);
        } catch (Exception e) {
            // start with an empty listing since maybe none existed
            local = new contentFiles();
            log.error("Error loading local file: {}", filepath, e);
        }
        // This runs after the try, so imei is stamped whether the listing was loaded or recreated.
        local.setImei(imei);


    }

    public void updateAPK(String apk) {
        File apkfile = new File(apk);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a non-Activity context needs a new task, so the installer can
        // open from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        appContext.startActivity(intent);
    }

    public void processRemoteFileList(String result) throws Exception {
        Serializer s = new Persister();
        // Throws on malformed XML before the assignment, which leaves the previous remote listing
        // in place.
        remote = s.read(contentFiles.class, result);
    }

    public int getRemoteVersion() {
        return remote.getVersion();
    }

    public long getRemoteTotalSize() {
        return remote.getTotalSize();
    }


    public int getRemoteCount() {
        return remote.countFiles();
    }

    public String getRemoteFileServer() {
        return remote.getRoot();
    }

    public FileList getRemoteFile(int i) {
        return remote.get(i);
    }

    public void addLocalFile(FileList file) { local.addFile(file); }

    public boolean saveLocal(String fname) {
        Serializer s = new Persister();
        File f = new File(fname);
        try {
            s.write(local, f);
        } catch (Exception e) {
            log.error("error writing to file: {}", fname, e);
            return false;
        }

        return true;
    }

    public String getLocalAsString() {
        Serializer s = new Persister();
        ByteArrayOutputStream sos = new ByteArrayOutputStream();
        try {
            s.write(local, sos);
            return sos.toString();
        } catch (Exception e) {
            log.error("error saving to string", e);
        }

        // Null signals that serialization failed; the error is only logged.
        return null;
    }

    public String getLocalRoot() {
        return local.getRoot();
    }

    public void runDownloadedFiles(String basePath) {

        for (FileList f : remote.getAPKs()) {
            // Only APK entries not marked delete are installed, with one installer launch per
            // entry, in listing order.
            if (f.getAction() != FileList._action.delete) {
                if (!isInsideBase(basePath, f.getPath())) {
                    log.error("file path outside of base path: {}", f.getPath());
                    continue;
                }
                updateAPK (basePath + f.getPath());
            }
        }
    }

    private static boolean isInsideBase(String basePath, String relPath) {
        if (relPath == null)
            return false;
        try {
            // Canonical paths resolve "..": base /data/tour with relPath ../x.apk gives
            // /data/x.apk, which fails the prefix test.
            String base = new File(basePath).getAbsoluteFile().getCanonicalPath();
            String target = new File(basePath + relPath).getAbsoluteFile().getCanonicalPath();
            // The trailing separator stops a sibling such as /data/tour2/a.apk from passing as
            // inside /data/tour. The base itself also fails, because it lacks the separator.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    public void deleteLocalFile(FileList fl) {
        local.deleteFile (fl);
    }


}
