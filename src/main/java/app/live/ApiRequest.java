package app.live;

import java.util.LinkedHashMap;

/**
 * The body of a LiveApi call: the request's keys and values, sent as one flat JSON object.
 */
public class ApiRequest extends LinkedHashMap<String, String> {
}
