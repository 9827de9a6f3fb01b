/*
 * Wraps a two-element DER sequence: an IdentifierPair header, then a bit string that carries the
 * content. It is parsed from a sequence through getInstance, or built from a header plus raw bytes
 * or an ASN.1 object. toASN1Primitive writes both fields back in that order, and parseContent
 * turns the bit string's bytes back into an ASN.1 object.
 */
package app.asn1;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

public class ContentInfo extends ASN1Object {
    public DERBitString content;
    public IdentifierPair header;

    public ContentInfo(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        // Elements are read by position, so the first must convert to an IdentifierPair and the
        // second to a bit string, or the getInstance calls throw.
        Enumeration e = seq.getObjects();
        this.header = IdentifierPair.getInstance(e.nextElement());
        this.content = DERBitString.convert(ASN1BitString.getInstance(e.nextElement()));
    }

    /**
     * The same instance comes back unchanged, null gives null, and anything else must convert to a
     * sequence of exactly two elements.
     */
    public static ContentInfo getInstance(Object obj) {
        if (obj instanceof ContentInfo) {
            return (ContentInfo) obj;
        }
        if (obj != null) {
            return new ContentInfo(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public ContentInfo(IdentifierPair header, ASN1Encodable content) throws IOException {
        // The object is DER-encoded into the bit string's bytes, which is why this constructor can
        // throw IOException; parseContent reverses this.
        this.content = new DERBitString(content);
        this.header = header;
    }

    public ContentInfo(IdentifierPair header, byte[] content) {
        this.content = new DERBitString(content);
        this.header = header;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.header);
        v.add(this.content);
        return new DERSequence(v);
    }

    public IdentifierPair getHeader() {
        return this.header;
    }

    public DERBitString getContent() {
        return this.content;
    }

    public ASN1Primitive parseContent() throws IOException {
        return ASN1Primitive.fromByteArray(this.content.getOctets());
    }
}
