/*
 * Final class offering setters for metadata, codewords, compactness and columns; none of them
 * keeps any state.
 */
package pdf417;

public final class Pdf417Settings {
    public void setMetadata(String metadata) {
    }

    public void setCodewords(int[] codewords) {
    }

    public void setCompact(boolean compact) {
    }

    public void setColumns(int segmentIndex) {
    }
}
