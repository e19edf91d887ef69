package app.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import app.logging.AppLogger;

/**
 * Background task that tests whether the host of a URL is reachable.
 */
public class FallbackTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = FallbackTask.class.getSimpleName();

    private static int SSL_PORT = 443;

    private Context context;
    private String host;
    private int port = 80;
    private FallbackListener listener;

    /**
     * Constructor
     *
     * @param context The parent context.
     * @param url Url whose host is tested.
     * @param listener Listener to respond to Task events.
     */
    public FallbackTask(Context context, String url, FallbackListener listener) {
        try {
            configure(context, url, listener);
        } catch (URISyntaxException ex) {
            AppLogger.logDebugException(TAG, ex);

            // Any URL that configure rejects is replaced by a fixed http URL, so the test then
            // runs on port 80 against that host.
            try {
                configure(context, "http://www.google.com", listener);
            } catch (URISyntaxException ex2) {
                AppLogger.logException(TAG, ex2);
            }

            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Test whether host socket is available to connect to within a timeout.
     *
     * @param address Address to try.
     * @return True if the connection succeeded.
     */
    private boolean tryConnect(InetAddress address) {
        Socket socket = new Socket();
        InetSocketAddress socketAddress = new InetSocketAddress(address, port);

        try {
            // Gives up after 2000 ms. Any IOException, including the timeout, counts as
            // unreachable.
            socket.connect(socketAddress, 2000);
        } catch (IOException ex) {
            return false;
        } finally {
            try {
                // Close failures are ignored and do not change a successful result.
                if (socket.isConnected()) {
                    socket.close();
                }
            } catch (IOException ex) {
                // Ignore socket close exception
            }
        }

        return true;
    }

    /**
     * Test network connectivity.
     *
     * @param context Context to check.
     * @return True if connection active.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no network at all.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return ((activeNetworkInfo != null) && activeNetworkInfo.isConnected());
    }

    /**
     * Lookup ip from host.
     *
     * @param host String host name to resolve.
     * @return IP address, or null if it cannot be resolved.
     */
    private static InetAddress resolveHost(String host) {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
            return null;
        }
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        // Checks for an active network first so no DNS lookup or socket attempt is made while
        // offline. Every failure path returns FALSE.
        if (isNetworkConnected(context)) {
            InetAddress resolvedAddress = resolveHost(host);

            if ((resolvedAddress != null) && tryConnect(resolvedAddress)) {
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread, so the listener callbacks do too. With no listener, the result
        // is dropped without logging.
        super.onPostExecute(result);

        if (listener != null) {
            if (result) {
                AppLogger.logEvent(TAG, "Reachability test passed for " + host);
                listener.onReachable();
            } else {
                AppLogger.logEvent(TAG, "Reachability test failed for " + host);
                listener.onUnreachable();
            }
        }
    }

    /**
     * Takes host and port from the URL; https or an explicit port 443 selects the SSL port.
     *
     * @throws URISyntaxException if the URL is empty, malformed or has no scheme.
     */
    protected void configure(Context context, String url, FallbackListener listener)
            throws URISyntaxException {

        if ((url != null) && (!url.isEmpty())) {
            URI uri = new URI(url);

            if (uri.getScheme() != null) {
                // Holds the application context so the task does not keep the caller's context,
                // such as an Activity, while it runs.
                this.context = context.getApplicationContext();
                this.host = uri.getHost();

                if ((uri.getScheme().equalsIgnoreCase("https")) || (uri.getPort() == SSL_PORT)) {
                    this.port = SSL_PORT;
                }
                if (uri.getPort() != -1) {
                    this.port = uri.getPort();
                }

                this.listener = listener;
                return;
            }
        }

        // Reached for null, empty and scheme-less URLs as well as malformed ones, so all of them
        // take the constructor's fallback.
        throw new URISyntaxException("", "URL is '" + url + "'");
    }

    /**
     * Provides available and unavailable callbacks for the Fallback Task.
     */
    public interface FallbackListener {

        /**
         * Called when connectivity tests pass.
         */
        void onReachable();

        /**
         * Called when connectivity tests fail.
         */
        void onUnreachable();
    }
}
