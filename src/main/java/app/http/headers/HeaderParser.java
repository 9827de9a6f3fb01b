/*
 * Reads header lines from a buffered source into OkHttp Headers, stopping at the first empty line.
 * All lines read through one parser share a budget of 262144 characters: readLine passes the
 * remaining budget as the line limit and then subtracts the line's length, so a long header leaves
 * less room for the lines that follow.
 */
package app.http.headers;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;
import okio.BufferedSource;

/** Reads a sequence of headers, one header per line. */
public final class HeaderParser {

    public static final Companion Companion = new Companion(null);

    public final BufferedSource source;
    public long bytesRemaining = 262144;
    public HeaderParser(BufferedSource source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
    }

    public final Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            if (line.length() == 0) break;
            builder.addLenient$okhttp(line);
        }
        return builder.build();
    }

    public final String readLine() throws IOException {
        // Okio throws EOFException when no newline appears within the limit or the source ends
        // first; the newline itself is not subtracted from the budget.
        String line = this.source.readUtf8LineStrict(this.bytesRemaining);
        this.bytesRemaining -= line.length();
        return line;
    }

    public final static class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
