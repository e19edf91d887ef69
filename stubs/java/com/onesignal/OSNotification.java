// Stand-in for OneSignal's OSNotification (see OneSignal.java): a push as the handlers read it, its
// data fields as payload.data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    public final Payload payload;

    OSNotification(JSONObject data) {
        payload = new Payload(new Data(data));
    }

    public static class Payload {
        public final Data data;

        Payload(Data data) {
            this.data = data;
        }
    }

    public static class Data {
        private final JSONObject fields;

        Data(JSONObject fields) {
            this.fields = fields;
        }

        public JSONObject toJSONObject() {
            return fields;
        }
    }
}
