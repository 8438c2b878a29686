// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.util.HashMap;
import java.util.Map;

/** A servlet-like session, named by the JSESSIONID cookie. */
public final class Session {
    public final String id;
    /** The logged-in user's id; 0 when nobody (or a tourist) is logged in. */
    public volatile long userId;
    /** Anything an area wants to keep per session. */
    public final Map<String, Object> attrs = new HashMap<>();

    Session(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Session[" + id + ", user " + userId + "]";
    }
}
