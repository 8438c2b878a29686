// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

/**
 * One route of the stand-in. The returned object (JSONObject, JSONArray, String, byte[]) becomes
 * the response body; an exception becomes a 500.
 */
public interface Handler {
    Object handle(Request req) throws Exception;
}
