package payload;

import java.util.HashMap;

/**
 * The backend's JSON answer as a map of its top-level keys; nested objects and arrays are maps
 * and lists, so it converts to a JSONObject and back to JSON as a whole.
 */
public class ApiPayload extends HashMap<String, Object> {
}
