// Stand-in for the repackaged OkHttp callback (okhttp3.Callback under an obfuscated name); not the
// vendor's code.
package b.c.a;

import java.io.IOException;

/** Result callback for {@link e#a(f)}. */
public interface f {
    void onFailure(e call, IOException e);

    void onResponse(e call, d0 response) throws IOException;
}
