/*
 * Public type with no members; instances hold no state.
 */
package device.protocol;

public class EmptyRecordF {
}
