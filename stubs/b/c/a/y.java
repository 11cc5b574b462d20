// Stand-in for the repackaged OkHttp client (okhttp3.OkHttpClient under an obfuscated name); a thin
// adapter over the real okhttp3 library, not the vendor's code.
package b.c.a;

import okhttp3.OkHttpClient;

/** HTTP client: wraps one okhttp3.OkHttpClient shared by all instances. */
public class y {
    private static final OkHttpClient SHARED = new OkHttpClient();

    /** Returns a new call for the request (okhttp3 {@code newCall}). */
    public e a(b0 request) {
        return new e(SHARED.newCall(request.request));
    }
}
