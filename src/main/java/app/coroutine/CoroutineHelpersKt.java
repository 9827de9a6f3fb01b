/*
 * Starts or resumes Kotlin coroutines through the cancellable resume path of the coroutines
 * library. startCancellable and resumeCancellable catch any throwable and hand it to
 * resumeWithFailure. That call resumes a continuation with a failed Result, then throws the same
 * throwable unchecked through rethrow.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineHelpersKt {
    public static final void resumeWithFailure(Continuation continuation, Throwable exception) {
        resumeWithFailureAndThrow(continuation, exception);
    }

    public static final void resumeWithFailureAndThrow(Continuation<?> continuation, Throwable exception) {
        try {
            // The continuation sees the failure first, and the exception still reaches the caller
            // afterwards; if resumeWith itself throws, that throwable propagates instead.
            continuation.resumeWith(ResultKt.createFailure(exception));
            throw exception;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static final <R, T> void startCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            // The block is created without interception, wrapped by the context's interceptor,
            // then resumed with Unit; onCancellation may be null.
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)), Unit.INSTANCE, onCancellation);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static void startCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // When the 4 bit is set in mask, the passed onCancellation is replaced by null.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCancellable(block, receiver, completion, onCancellation);
    }

    public static final void resumeCancellable(Continuation<? super Unit> continuation, Continuation<?> caller) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable th) {
            // Failures go to caller rather than to the continuation that was being resumed.
            resumeWithFailure(caller, th);
        }
    }

    // Throws any throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
