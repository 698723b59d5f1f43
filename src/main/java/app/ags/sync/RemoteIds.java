/*
 * Pairs two long values, fixed at construction and exposed only through read-only getters.
 */
package app.ags.sync;

public final class RemoteIds {
    private long first;
    private long second;

    public RemoteIds(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public final long getFirst() {
        return first;
    }

    public final long getSecond() {
        return second;
    }
}
