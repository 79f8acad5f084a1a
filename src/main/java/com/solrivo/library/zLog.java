/*
 * Writes time-stamped text lines to a log file on external storage, one file per instance. The
 * constructor opens the stream, write appends one line per call, and close flushes and ends it.
 * Calls made after close, or after a failed open, only print the exception.
 */
package com.solrivo.library;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class zLog {
    public FileOutputStream fos = null;

    /**
     * Opens <external storage>/solrivo/logs/<fname>.log, truncating earlier content. Any failure is
     * only printed and leaves fos null; write and close then catch the resulting exception.
     */
    public zLog(String fname){
        File root = Environment.getExternalStorageDirectory();
        File fo = new File(root, "/solrivo/logs/");
        if (!fo.exists()) {

            fo.mkdirs();
        }
        File fo1 = new File(fo, "/" + fname + ".log");
        try {
            fos = new FileOutputStream(fo1, false);
            // Times run from hours to milliseconds with no date, so the first line reads like
            // 14:03:07.125, LOG FILE OPENED.
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS");
            String st = fmt.format(Calendar.getInstance().getTime()) + ", LOG FILE OPENED\n";
            fos.write(st.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    public void write(String s) {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS");
        // Each call writes one line such as 14:03:07.125: started, straight to the unbuffered
        // stream.
        String st = fmt.format(Calendar.getInstance().getTime()) + ": " + s + "\n";
        try {
            fos.write(st.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any exception here, including one from a null stream, is printed and swallowed.
     */
    public void close() {
        try {
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
