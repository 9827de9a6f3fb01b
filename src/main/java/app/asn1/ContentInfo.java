package app.asn1;

import java.io.IOException;
import java.util.Enumeration;

import ma.a1_2;
import ma.d_2;
import ma.e_2;
import ma.l_2;
import ma.m0_2;
import ma.r_2;
import ma.s_2;

/**
 * Sequence of exactly two entries: the header first, then the content.
 */
public class ContentInfo extends l_2 {
    public m0_2 content;
    public IdentifierPair header;

    public ContentInfo(s_2 seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        // Entries are read in order; the size check above ensures both calls find an element.
        Enumeration e = seq.p();
        this.header = IdentifierPair.getInstance(e.nextElement());
        this.content = m0_2.s(e.nextElement());
    }

    public static ContentInfo getInstance(Object obj) {
        if (obj instanceof ContentInfo) {
            return (ContentInfo) obj;
        }
        if (obj != null) {
            return new ContentInfo(s_2.m(obj));
        }
        return null;
    }

    public ContentInfo(IdentifierPair header2, d_2 content2) throws IOException {
        this.content = new m0_2(content2);
        this.header = header2;
    }

    public ContentInfo(IdentifierPair header2, byte[] content2) {
        this.content = new m0_2(content2);
        this.header = header2;
    }

    @Override
    public r_2 b() {
        e_2 v = new e_2();
        v.a(this.header);
        v.a(this.content);
        return new a1_2(v);
    }

    public IdentifierPair getHeader() {
        return this.header;
    }

    public m0_2 getContent() {
        return this.content;
    }

    /**
     * Decodes the stored content bytes into a new object on every call.
     */
    public r_2 parseContent() throws IOException {
        return r_2.i(this.content.p());
    }
}
