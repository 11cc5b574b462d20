// Stand-in for the repackaged OkHttp request (okhttp3.Request under an obfuscated name); a thin
// adapter over the real okhttp3 library, not the vendor's code.
package b.c.a;

import okhttp3.Request;

/** HTTP request: wraps an okhttp3.Request. */
public class b0 {
    final Request request;

    b0(Request request) {
        this.request = request;
    }

    /** Request builder: wraps an okhttp3.Request.Builder. */
    public static class b_2 {
        private final Request.Builder builder = new Request.Builder();

        /** Sets the URL (okhttp3 {@code url}). */
        public b_2 v(String url) {
            builder.url(url);
            return this;
        }

        /** Makes this a POST with the given form body (okhttp3 {@code post}). */
        public b_2 q(r body) {
            builder.post(body.body);
            return this;
        }

        /** Builds the request (okhttp3 {@code build}). */
        public b0 g() {
            return new b0(builder.build());
        }
    }
}
