package coroutines;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

public final class IntrinsicsKt extends CoroutineIntrinsics {
    public static Object getCOROUTINE_SUSPENDED() {
        return CoroutineIntrinsics.getCOROUTINE_SUSPENDED();
    }

    /**
     * Delegates to kotlin's createCoroutineUnintercepted. The result is not passed through
     * intercepted() here, so call that separately when it is needed.
     */
    public static <R, T> Continuation<Unit> createCoroutine(
            Function2<? super R, ? super Continuation<? super T>, ? extends Object> functionFunction,
            R receiverVal,
            Continuation<? super T> completionContinuation) {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(functionFunction,receiverVal,completionContinuation);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
    }
}
