package device.protocol;

public class Dimension {

    public int width;
    public int height;

    /**
     * Width and height are not validated, so zero or negative values are kept.
     */
    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
