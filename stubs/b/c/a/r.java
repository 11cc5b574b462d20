// Stand-in for the repackaged OkHttp form body (okhttp3.FormBody under an obfuscated name); a thin
// adapter over the real okhttp3 library, not the vendor's code.
package b.c.a;

import okhttp3.FormBody;

/** URL-encoded form body: wraps an okhttp3.FormBody. */
public class r {
    final FormBody body;

    r(FormBody body) {
        this.body = body;
    }

    /** Form body builder: wraps an okhttp3.FormBody.Builder. */
    public static class b_2 {
        private final FormBody.Builder builder = new FormBody.Builder();

        /** Adds a name/value pair (okhttp3 {@code add}). */
        public b_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** Builds the body (okhttp3 {@code build}). */
        public r c() {
            return new r(builder.build());
        }
    }
}
