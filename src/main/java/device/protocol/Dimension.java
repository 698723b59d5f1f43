package device.protocol;

public class Dimension {

    public int progress;
    public int total;

    /**
     * Progress and total are not validated, so zero or negative values are kept.
     */
    public Dimension(int progress, int total) {
        this.progress = progress;
        this.total = total;
    }
}
