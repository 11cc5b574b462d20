// Stand-in for the repackaged OkHttp response (okhttp3.Response under an obfuscated name); a thin
// adapter over the real okhttp3 library, not the vendor's code.
package b.c.a;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** HTTP response: wraps an okhttp3.Response. */
public class d0 {
    private final Response response;

    d0(Response response) {
        this.response = response;
    }

    /** True for a 2xx status (okhttp3 {@code isSuccessful}). */
    public boolean H() {
        return response.isSuccessful();
    }

    /** The response body (okhttp3 {@code body}); read it with {@code string()} or {@code bytes()}. */
    public ResponseBody w() {
        return response.body();
    }
}
