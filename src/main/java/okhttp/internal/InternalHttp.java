/*
 * Declares abstract operations over okhttp3 response builders, headers, connection pools, TLS
 * connection specs and addresses, reached through one shared static field. Callers go through that
 * field, so a concrete subclass has to be assigned to it before any of these methods are used.
 */
package okhttp.internal;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;

import okhttp3.Connection;
import okhttp3.internal.connection.RealConnectionPool;

public abstract class InternalHttp {

  /**
   * Null until some code assigns an implementation; every call made through it depends on that
   * assignment having happened first.
   */
  public static InternalHttp instance;

  public abstract int code(Response.Builder responseBuilder);

  public abstract void addLenient(Headers.Builder builder, String line);

  public abstract void addLenient(Headers.Builder builder, String name,
                                  String value);

  public abstract void setConnection(Response.Builder responseBuilder, Connection connection);

  public abstract RealConnectionPool getSource(ConnectionPool connectionPool);

  public abstract void applyConnectionSpec(
          ConnectionSpec connectionSpec, SSLSocket sslSocket, boolean isFallback);

  public abstract boolean equalsAddress(Address a, Address b);

  /**
   * Marked nullable, so callers must handle a response that yields no connection.
   */
  public abstract @Nullable Connection getConnection(
          Response response);
}
