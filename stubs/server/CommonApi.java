// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

/** Calls shared by several screens: the version check. */
final class CommonApi {
    private CommonApi() {
    }

    static void register(BackendServer s) {
        // CheckVersionTask (SplashActivity, SetStateActivity) posts adr ("ANDR") and adrVersion
        // (the installed versionName). The callers read only code: "0" shows the update dialog,
        // anything else goes on. The context is an object, never the string "0" (which BaseHttpTask
        // would read as a failure).
        s.handle("versionsAction/findVersion", req -> {
            String newest = req.store.newestVersion();
            String given = req.param("adrVersion", "");
            boolean older = !given.isEmpty() && compareVersions(given, newest) < 0;
            return Json.reply(older ? "0" : "1", Json.obj(
                    "adr", req.param("adr", ""),
                    "adrVersion", given,
                    "newestVersion", newest,
                    "needUpdate", older));
        });
    }

    /** Compares dotted version numbers ("1.10" > "1.9", "1.0" == "1"); non-digits end a segment. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? leadingNumber(x[i]) : 0;
            long q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && i < 18 && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Long.parseLong(s.substring(0, i));
    }
}
