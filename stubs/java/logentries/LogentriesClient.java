// Stand-in for the Logentries Android client (no build of it is served by Maven Central). Only the
// members the app calls. A client needs a token; each line it is given goes to logcat and is appended
// to a local log file in the app's files dir (logentries.log), so a run can read what the app logged.
package logentries;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LogentriesClient {

    private static final String LOG_FILE_NAME = "logentries.log";

    private static final String TAG = "Logentries";

    private final File logFile;

    private LogentriesClient(File logFile) {
        this.logFile = logFile;
    }

    /**
     * Only the token and the context are used here: there is no log service to reach, so the
     * transport settings (HTTP POST, SSL, data hub address and port, host name) have no effect.
     */
    public static LogentriesClient createInstance(Context context, boolean useHttpPost, boolean useSsl,
                                                  boolean useDataHub, String dataHubAddress, int dataHubPort,
                                                  String token, boolean logHostName) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IOException("No Logentries token given");
        }
        return new LogentriesClient(new File(context.getFilesDir(), LOG_FILE_NAME));
    }

    public void log(String message) {
        Log.i(TAG, message);
        synchronized (LogentriesClient.class) {
            try (Writer writer = new FileWriter(logFile, true)) {
                writer.write(message + "\n");
            } catch (IOException ex) {
                Log.e(TAG, "Could not write to " + logFile, ex);
            }
        }
    }
}
