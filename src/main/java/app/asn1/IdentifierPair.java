/*
 * Holds an object identifier, optionally followed by one more ASN.1 element of any type, encoded
 * as a sequence of one or two items. Parsing and encoding agree on the optional part: a missing
 * second element is stored as null and left out when writing. So a one-item sequence reads back
 * and writes out as one item.
 */
package app.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class IdentifierPair extends ASN1Object {
    public ASN1ObjectIdentifier firstElement;
    public ASN1Encodable secondElement;

    public IdentifierPair(ASN1Sequence seq) {
        // Only sizes 1 and 2 pass; an empty sequence, or one of three or more items, throws
        // IllegalArgumentException.
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.firstElement = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        // A second item is kept as the parsed object, whatever its type.
        this.secondElement = seq.size() == 2 ? seq.getObjectAt(1) : null;
    }

    public static IdentifierPair getInstance(Object obj) {
        if (obj instanceof IdentifierPair) {
            return (IdentifierPair) obj;
        }
        if (obj != null) {
            return new IdentifierPair(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public IdentifierPair(ASN1ObjectIdentifier firstElement) {
        this.firstElement = firstElement;
    }

    public IdentifierPair(ASN1ObjectIdentifier firstElement, ASN1Encodable secondElement) {
        this.firstElement = firstElement;
        this.secondElement = secondElement;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.firstElement);
        ASN1Encodable second = this.secondElement;
        // An ASN.1 NULL object is still written here; only a Java null drops the element.
        if (second != null) {
            v.add(second);
        }
        return new DERSequence(v);
    }

    public ASN1ObjectIdentifier getFirstElement() {
        return this.firstElement;
    }

    public ASN1Encodable getSecondElement() {
        return this.secondElement;
    }
}
