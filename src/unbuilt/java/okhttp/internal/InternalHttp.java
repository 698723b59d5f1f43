package okhttp.internal;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import http.Address;
import http.ConnectionPool;
import http.ConnectionSpec;
import http.Headers;
import http.Response;

import httpconnection.Connection;
import httpconnection.RealConnectionPool;

public abstract class InternalHttp {

  /**
   * Null until something assigns it, so it must be set before any of these methods are called
   * through it.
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

  public abstract @Nullable Connection getConnection(
          Response response);
}
