/*
 * Parses a stream URL once, in the constructor. It takes the first run of dot-separated numbers,
 * with an optional port, and derives the host, the port and a short file name from it; the getters
 * only return those values. When nothing matches, host and file name stay null and port stays 0.
 */
package app.stream;

import android.text.TextUtils;

import com.selrevio.imagetransmission.log.Logcat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Address {
    private String url;
    private String host;
    private String fileName;
    private int port;

    public Address(String url) {
        Logcat.d("Address", "url: " + url);
        this.url = url;
        Pattern pattern = Pattern.compile("(\\d+\\.)+\\d+(:*\\d+)?");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            String group = matcher.group();
            Logcat.d("Address", "address: " + group);
            if (!TextUtils.isEmpty(group)) {
                String[] split = group.split(":");
                if (split.length > 0) {
                    host = split[0];
                }
                if (split.length > 1) {
                    port = Integer.parseInt(split[1]);
                } else {
                    port = 554;
                }
            }
        } else {
            Logcat.e("Address", "server address not found");
        }
        if (host != null) {
            String[] split = host.split("\\.");
            int length = split.length;
            fileName = split[length - 2] + "." + split[length - 1];
            Logcat.d("Address", "mFileName: " + fileName);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Address{" +
                "mUrl='" + url + '\'' +
                ", mHost='" + host + '\'' +
                ", mPort='" + port + '\'' +
                ", mFileName='" + fileName + '\'' +
                '}';
    }
}
