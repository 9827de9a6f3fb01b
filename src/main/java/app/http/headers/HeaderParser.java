package app.http.headers;

import d9.g_2;
import d9.l_2;

import ja.e_2;

import u9.v_2;

/** Reads a sequence of headers, one header per line. */
public final class HeaderParser {

    public static final Companion Companion = new Companion(null);

    public final e_2 source;
    /**
     * Budget shared by all lines of this parser: 262144 = 256 × 1024, less each line's length.
     */
    public long bytesRemaining = 262144;
    public HeaderParser(e_2 source) {
        l_2.f(source, "source");
        this.source = source;
    }

    public final v_2 readHeaders() {
        v_2.a_2 builder = new v_2.a_2();
        while (true) {
            String line = readLine();
            // An empty line ends the headers and is not added.
            if (line.length() == 0) break;
            builder.c(line);
        }
        return builder.e();
    }

    public final String readLine() {
        String line = this.source.x(this.bytesRemaining);
        this.bytesRemaining -= line.length();
        return line;
    }

    public final static class Companion {
        public Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
