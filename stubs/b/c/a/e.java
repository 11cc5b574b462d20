// Stand-in for the repackaged OkHttp call (okhttp3.Call under an obfuscated name); a thin adapter
// over the real okhttp3 library, not the vendor's code.
package b.c.a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** A prepared HTTP call: wraps an okhttp3.Call. */
public class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** Runs the call asynchronously and reports to the callback (okhttp3 {@code enqueue}). */
    public void a(final f callback) {
        final e self = this;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException ex) {
                callback.onFailure(self, ex);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.onResponse(self, new d0(response));
            }
        });
    }

    /** Runs the call on the current thread. */
    public d0 execute() throws IOException {
        return new d0(call.execute());
    }
}
