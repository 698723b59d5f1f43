/*
 * Three coroutine states; COROUTINE_SUSPENDED is what CoroutineIntrinsics' getter returns.
 */
package coroutines;

public enum CoroutineState {
    COROUTINE_SUSPENDED, UNDECIDED, RESUMED;
}
