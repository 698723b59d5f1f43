package com.ixdenix.tools.http

import fc.bodyOrThrow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Builds the backend's API: OkHttp with the signed-in user's token on every request, Gson bodies.
 */
object RetrofitClient {
    /** The token the login returned; null while logged out. */
    @Volatile
    var token: String? = null

    /**
     * Every call builds a new OkHttpClient.
     */
    fun <T> create(baseUrl: String, api: Class<T>): T {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // Read once per request, so a token set or cleared after create() applies to later
                // requests. A null token sends no Authorization header, and any other token is
                // sent as it is.
                val t = token
                chain.proceed(if (t == null) request else request.newBuilder().header("Authorization", t).build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(FlowAdapterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(api)
    }

    /** Retrofit has no Flow adapter of its own: a call declared as Flow<T> emits its one body. */
    private object FlowAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null lets Retrofit try its other adapters for non-Flow methods.
            if (getRawType(returnType) != Flow::class.java) return null
            // The T of Flow<T> becomes the body type that Gson parses.
            val bodyType = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<Any, Flow<Any>> {
                override fun responseType(): Type = bodyType
                // Each collection runs a clone, because a Call can execute only once. Collecting
                // again sends the request again. The blocking execute runs on IO, and its errors
                // reach the collector.
                override fun adapt(call: Call<Any>): Flow<Any> =
                    flow { emit(bodyOrThrow(call.clone().execute())) }.flowOn(Dispatchers.IO)
            }
        }
    }
}
