/*
 * Declares a single no-argument action that is run through execute.
 */
package remote.protocol;

public interface ProtocolTask {
    void execute();
}
