/*
 * Builds the Retrofit service once per provider, on first use. The interceptor reads the token
 * again for every request rather than once at build time, so a login after the service exists
 * still applies to later calls.
 */
package manager

import common.AppConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API service for the base URL of [AppConfig], sending the user's token with each request.
 */
class ApiProvider {
    private val api: ApiService by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = UserManager.getInstance().getToken()
            val request = chain.request().newBuilder()
            // With a null or empty token the request goes out with no token header at all.
            if (!token.isNullOrEmpty()) request.header("token", token)
            chain.proceed(request.build())
        }.build()
        Retrofit.Builder().baseUrl(AppConfig.baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(ApiService::class.java)
    }

    fun getService(): ApiService = api
}
