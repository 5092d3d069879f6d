/*
 * Supplies an ApiService whose base URL follows the stored host and port. It caches the last built
 * service and reuses it until those settings change.
 */
package com.example.irealitka.data.remote

import com.example.irealitka.preferences.UserPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class DynamicApiService(private val userPreferences: UserPreferences) {
    private var currentApi: ApiService? = null
    private var currentBaseUrl: String? = null

    suspend fun getService(): ApiService {
        val settings = userPreferences.mysqlSettings.first()
        val baseUrl = "http://${settings.host}:${settings.port}/"

        // Rebuild the client only when the configured server changed.
        if (currentApi == null || currentBaseUrl != baseUrl) {
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }

            val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()

            currentApi = retrofit.create(ApiService::class.java)
            currentBaseUrl = baseUrl
        }
        // Safe to assert non-null because the branch above sets currentApi whenever it was null.
        return currentApi!!
    }
}
