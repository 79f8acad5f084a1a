/*
 * Handles uncaught exceptions by turning the crash into a fatal-error event, writing the collected
 * events to an error log under the resource manager's log path, and showing a toast. The work runs
 * on a fresh thread that prepares its own Looper. The tour controller fetched at construction,
 * when present, supplies the events gathered so far, so the log holds the whole history rather
 * than only the crash.
 */
package com.solrivo.library;

import android.os.Looper;
import android.widget.Toast;

import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.controllers.solrivoApp;
import com.solrivo.library.event.event;
import com.solrivo.library.event.visit;
import com.solrivo.library.facade.ITourController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class zExceptionHandler implements Thread.UncaughtExceptionHandler {
    final solrivoApp ctx;
    String appName;
    static Logger log = LoggerFactory.getLogger(zExceptionHandler.class);
    ITourController controller;

    public zExceptionHandler(solrivoApp ctx, String appName) {
        this.ctx = ctx;
        this.appName = appName;
        // Fetched only once, at construction; if it is null, the handler later records the fatal
        // event in a fresh visit on its own.
        this.controller = TourController.getTourController();
    }

    /**
     * Prints the throwable's full trace, causes included, into an in-memory writer and returns the
     * text.
     */
    public static String getStackTrace(final Throwable throwable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Runs on a new thread with its own Looper so the toast has a message queue;
     * Looper.loop then blocks that thread while its looper runs.
     */
    public void uncaughtException(Thread t, final Throwable ex) {
        new Thread() {
            public void run() {
                Looper.prepare();
                String err_message = ex.getMessage();
                // "(NA)" fills in so the fatal event and toast never carry an empty message.
                if (err_message == null || err_message.length() == 0) err_message = "(NA)";
                String err_detail = zExceptionHandler.getStackTrace(ex);
                if (err_detail == null || err_detail.length() == 0) err_detail = "(NA)";

                log.error("received: ", ex);
                event evt = event.createFatalError_Event(err_message, err_detail);
                visit v_err;
                // With a controller, the fatal event is added to the events already collected and
                // the whole set is written; without one, the log holds just this event.
                if (controller != null) {
                    controller.addEvent(evt);
                    v_err = controller.getEvents();
                } else {
                    v_err = new visit();
                    v_err.addEvent(evt);
                }

                String s_err = v_err.getAsString();
                //save the error file
                File fo = new File(ResourceManager.getLogPath());
                if (!fo.exists()) {
                    fo.mkdirs();
                }
                // The file name comes from appName; for example, an appName of tour gives
                // tour-error.log inside the log folder.
                File fo1 = new File(fo, "/" + appName + "-error.log");
                try {
                    // Any earlier error log is handed to _backupFile before FileWriter, opened
                    // without append, overwrites it.
                    ResourceManager._backupFile(fo1.getAbsolutePath());
                    BufferedWriter bW = new BufferedWriter(new FileWriter(fo1));
                    try {
                        bW.write(s_err);
                        bW.flush();
                    } finally {
                        bW.close();
                    }

                } catch (IOException e) {
                    log.error("file write error: ", e);
                    // A failed save shows this extra toast in addition to the usual one below, so
                    // the user sees two messages.
                    Toast.makeText(ctx.getApplicationContext(), "FATAL ERROR ENCOUNTERED: PLEASE RETURN TO THE SERVICE DESK FOR A REPLACEMENT DEVICE!\nERROR IN ERROR HANDLER, ERROR SAVING ERROR LOG\n" + err_message, Toast.LENGTH_LONG).show();
                }

                // An application context has no window for a dialog, so the message is a toast; a
                // failure to show it is only logged.
                try {
                    Toast.makeText(ctx.getApplicationContext(), "FATAL ERROR ENCOUNTERED: PLEASE RETURN TO THE SERVICE DESK FOR A REPLACEMENT DEVICE!\n" + err_message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    log.error("error showing message", e);
                }
                // Without this loop, the toasts queued on this thread's looper would never be
                // processed.
                Looper.loop();
            }
        }.start();
    }
}
