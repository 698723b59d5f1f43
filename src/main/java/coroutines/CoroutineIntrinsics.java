/*
 * Exposes the suspended marker constant of CoroutineState through a static getter.
 */
package coroutines;

class CoroutineIntrinsics {

    public static Object getCOROUTINE_SUSPENDED() {
        return CoroutineState.COROUTINE_SUSPENDED;
    }

}
