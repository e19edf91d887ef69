/*
 * Builds Parse objects tagged with the device identity, device type and conference key, then
 * stores them in the local datastore before queuing the server upload.
 */
package app.logging;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.velrovia.apps.android.conference.lib.MyApp;

public class ParseRecords {

    /**
     * className becomes the Parse class name, so each distinct className is stored in its own class.
     */
    public static ParseObject createDeviceRecord(String className) {
        ParseObject deviceRecord = new ParseObject(className);
        deviceRecord.put("uniqueDeviceIdentifier",MyApp.getInstance().getUniqueId());
        deviceRecord.put("deviceData",MyApp.getDeviceName());
        deviceRecord.put("deviceType","Android");
        deviceRecord.put("conferenceKey", Analytics.getConferenceKey(MyApp.getInstance().getResources()));
        return deviceRecord;
    }

    public static void saveDeviceRecord(final String logTag,final ParseObject record) {
        try {
            // pin() stores the record locally and throws synchronously on failure; in that case
            // saveEventually is never reached and the error is logged as severe.
            record.pin();
            // saveEventually queues the upload; a later failure arrives in done() and is sent as
            // an error line naming the Parse class.
            record.saveEventually(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        String desc = "For class " + record.getClassName() + ": " + e.getMessage();
                        AppLogger.sendErrorLog(logTag,desc);
                    }
                }
            });
        } catch (ParseException e) {
            AppLogger.logException(logTag,e);
        }
    }
}
