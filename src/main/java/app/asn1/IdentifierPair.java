package app.asn1;

import ma.a1_2;
import ma.d_2;
import ma.e_2;
import ma.l_2;
import ma.m_2;
import ma.r_2;
import ma.s_2;

/**
 * Sequence with a required first element and an optional second; parsing accepts one or two
 * entries only.
 */
public class IdentifierPair extends l_2 {
    public m_2 firstElement;
    public d_2 secondElement;

    public IdentifierPair(s_2 seq) {
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.firstElement = m_2.r(seq.o(0));
        this.secondElement = seq.size() == 2 ? seq.o(1) : null;
    }

    /**
     * Returns the same instance when already typed, null for null, otherwise parses the object as
     * a sequence.
     */
    public static IdentifierPair getInstance(Object obj) {
        if (obj instanceof IdentifierPair) {
            return (IdentifierPair) obj;
        }
        if (obj != null) {
            return new IdentifierPair(s_2.m(obj));
        }
        return null;
    }

    public IdentifierPair(m_2 firstElement2) {
        this.firstElement = firstElement2;
    }

    public IdentifierPair(m_2 firstElement2, d_2 secondElement2) {
        this.firstElement = firstElement2;
        this.secondElement = secondElement2;
    }

    @Override
    public r_2 b() {
        e_2 v = new e_2();
        v.a(this.firstElement);
        d_2 second = this.secondElement;
        if (second != null) {
            v.a(second);
        }
        return new a1_2(v);
    }

    public m_2 getFirstElement() {
        return this.firstElement;
    }

    public d_2 getSecondElement() {
        return this.secondElement;
    }
}
