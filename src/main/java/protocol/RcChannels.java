/*
 * A holder for 17 channel values, channel0 through channel16, filled through one setter per
 * channel. The class has no getters, so nothing in it reads the values back.
 */
package protocol;

/**
 * The RC's channel values from the OSD stream.
 */
public class RcChannels {
    /**
     * Numbering starts at 0, following the setter names, so a source that counts channels from 1
     * has to shift by one.
     */
    private int channel0;
    private int channel1;
    private int channel2;
    private int channel3;
    private int channel4;
    private int channel5;
    private int channel6;
    private int channel7;
    private int channel8;
    private int channel9;
    private int channel10;
    private int channel11;
    private int channel12;
    private int channel13;
    private int channel14;
    private int channel15;
    /**
     * The seventeenth value, kept as a raw int.
     */
    private int channel16;

    /**
     * Each setter stores its argument as it is. None of them clamps or scales, so whatever range
     * the stream uses passes through unchanged.
     */
    public void setChannel0(int channel0) {
        this.channel0 = channel0;
    }

    public void setChannel1(int channel1) {
        this.channel1 = channel1;
    }

    public void setChannel2(int channel2) {
        this.channel2 = channel2;
    }

    public void setChannel3(int channel3) {
        this.channel3 = channel3;
    }

    public void setChannel4(int channel4) {
        this.channel4 = channel4;
    }

    public void setChannel5(int channel5) {
        this.channel5 = channel5;
    }

    public void setChannel6(int channel6) {
        this.channel6 = channel6;
    }

    public void setChannel7(int channel7) {
        this.channel7 = channel7;
    }

    public void setChannel8(int channel8) {
        this.channel8 = channel8;
    }

    public void setChannel9(int channel9) {
        this.channel9 = channel9;
    }

    public void setChannel10(int channel10) {
        this.channel10 = channel10;
    }

    public void setChannel11(int channel11) {
        this.channel11 = channel11;
    }

    public void setChannel12(int channel12) {
        this.channel12 = channel12;
    }

    public void setChannel13(int channel13) {
        this.channel13 = channel13;
    }

    public void setChannel14(int channel14) {
        this.channel14 = channel14;
    }

    public void setChannel15(int channel15) {
        this.channel15 = channel15;
    }

    public void setChannel16(int channel16) {
        this.channel16 = channel16;
    }
}
