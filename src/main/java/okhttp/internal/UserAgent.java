package okhttp.internal;

public final class UserAgent {
  /** Returns the {@code User-Agent} header for this client. */
  public static String userAgent() {
       // The version is fixed in this string and does not follow the library on the classpath.
       return "okhttp/" + "3.14.9";
    }

}
