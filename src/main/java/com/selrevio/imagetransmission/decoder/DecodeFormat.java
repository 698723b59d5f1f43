/*
 * Describes one decodable format by a name and an integer media-type code, alongside width and
 * height fields. Only the name and code have setters, so width and height keep their initial value
 * of 0.
 */
package com.selrevio.imagetransmission.decoder;

/**
 * Description: 解码格式
 */
public class DecodeFormat {

    private String name; // 解码的名称
    private int mediaMime; // 编码格式
    private int width; // 分辨率宽
    private int height; // 分辨率高

    public void setMediaMime(int mediaMime) {
        this.mediaMime = mediaMime;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Concatenates name, media code, width and height for log output.
        return "DecodeFormat{" +
                "mName='" + name + "'" +
                "mMediaMime='" + mediaMime + '\'' +
                ", mWidth=" + width +
                ", mHeight=" + height +
                '}';
    }
}
