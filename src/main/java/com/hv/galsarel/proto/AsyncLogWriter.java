/*
 * Implements the console library's b handler by appending entries to galsarel.log on external
 * storage. Each saveHandler call adds the exception's stack trace to the message when there is
 * one, maps the numeric type to a five-character label, and queues the write as an AsyncTask on a
 * single-thread executor. The writer therefore writes its entries one at a time, in the order they
 * were submitted. The file is opened in append mode and closed again for every entry.
 */
package com.hv.galsarel.proto;

import android.os.AsyncTask;
import android.os.Environment;

import com.belritra.console.b;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLogWriter implements b {
    /**
     * The single worker thread keeps this writer's entries from interleaving, and it is the only
     * thread that touches the lazily created file field.
     */
    private ExecutorService exec = Executors.newSingleThreadExecutor();
    private File file = null;

    @Override
    public void saveHandler(final String data, final int type, final Exception e) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (file == null) {
                    file = new File(Environment.getExternalStorageDirectory(), "galsarel.log");
                }

                String logSaveTxt = data;
                if (e != null) {
                    StringWriter stackTrace = new StringWriter();
                    PrintWriter pw = new PrintWriter(stackTrace);
                    e.printStackTrace(pw);
                    // The run of spaces here, together with the indent that saveLog adds, pushes
                    // stack trace lines to the right of the entry's prefix.
                    logSaveTxt = data + "                                   \n--- STACK TRACE ---\n" + stackTrace.toString();
                }

                String typeStr;
                // Types 1 to 4 map to ERROR, DEBUG, WARN and INFO, and any other value, such as 0
                // or 5, is logged as VERB. The shorter labels are padded to five characters so the
                // columns line up.
                switch (type) {
                    case 1:
                        typeStr = "ERROR";
                        break;
                    case 2:
                        typeStr = "DEBUG";
                        break;
                    case 3:
                        typeStr = "WARN ";
                        break;
                    case 4:
                        typeStr = "INFO ";
                        break;
                    default:
                        typeStr = "VERB ";
                }

                saveLog(logSaveTxt, typeStr);
                return null;
            }
        }.executeOnExecutor(exec);
    }

    /**
     * Writes one entry in the form "[time][TYPE] : text" plus a line break, indenting every
     * embedded newline. I/O errors are swallowed, so a failed write loses only that entry.
     */
    private void saveLog(String text, String typeStr) {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file, true));
            out.write("[" + now() + "]" + (typeStr != null ? "[" + typeStr + "]" : "") + " : ");
            out.write(text.replace("\n", "\n                                   "));
            out.newLine();
            out.flush();
        } catch (IOException e) {
            // write errors are ignored
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // close errors are ignored
                }
            }
        }
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared. The time
     * uses the default zone and locale, with milliseconds.
     */
    private String now() {
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return datetimeFormat.format(System.currentTimeMillis());
    }
}
