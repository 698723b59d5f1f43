/*
 * Carries no fields; RecordParser adds one instance per complete record it scans.
 */
package device.protocol;

public class Codeword {
}
