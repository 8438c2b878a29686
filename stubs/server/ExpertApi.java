// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

/** The handlers of this area; its developer fills register(). */
final class ExpertApi {
    private ExpertApi() {
    }

    static void register(BackendServer s) {
    }
}
