package app.coroutine;

import c9.l_2;
import c9.p_2;

import q9.g_2;

import r8.j_2;
import r8.k_2;
import r8.s_2;

import u8.d_2;

public final class CoroutineHelpersKt {
    public static final void resumeWithFailure(d_2 continuation, Throwable exception) {
        resumeWithFailureAndThrow(continuation, exception);
    }

    /**
     * Resumes the continuation with a failure result, then rethrows the same exception unchecked;
     * this method never returns normally.
     */
    public static final void resumeWithFailureAndThrow(d_2<?> continuation, Throwable exception) {
        try {
            j_2.a_2 companion = j_2.f;
            continuation.resumeWith(j_2.a(k_2.a(exception)));
            throw exception;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Resumes the started block once with the unit value; a throwable from starting it is passed
     * to completion as a failure and then rethrown.
     */
    public static final <R, T> void startCancellable(p_2<? super R, ? super d_2<? super T>, ? extends Object> startCancellable, R receiver, d_2<? super T> completion, l_2<? super Throwable, s_2> onCancellation) {
        try {
            g_2.b(v8.b_2.b(v8.b_2.a(startCancellable, receiver, completion)), j_2.a(s_2.a), onCancellation);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    /**
     * Bit 4 of the mask marks onCancellation as omitted, which makes it null.
     */
    public static void startCancellable$default(p_2 startCancellable, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object marker) {
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCancellable(startCancellable, receiver, completion, onCancellation);
    }

    /**
     * A failure here is reported to caller, not to the continuation being resumed.
     */
    public static final void resumeCancellable(d_2<? super s_2> continuation, d_2<?> caller) {
        try {
            d_2 intercepted = v8.b_2.b(continuation);
            j_2.a_2 companion = j_2.f;
            g_2.c(intercepted, j_2.a(s_2.a), null, 2, (Object) null);
        } catch (Throwable th) {
            resumeWithFailure(caller, th);
        }
    }

    // Throws any throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
