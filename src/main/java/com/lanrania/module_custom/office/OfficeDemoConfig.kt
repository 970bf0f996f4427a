package com.lanrania.module_custom.office

import com.rz.lib_user.UserInfoManger
import java.net.URLEncoder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OfficeDemoConfig {
    /** Address of the office server; the system property "office.server.url" overrides the default. */
    @Volatile
    var baseUrl: String = System.getProperty("office.server.url") ?: "http://127.0.0.1:8790/"
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
        }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                UserInfoManger.getToken()?.takeIf { it.isNotBlank() }?.let { request.header("token", it) }
                chain.proceed(request.build())
            }
            .build()
    }

    /** The editor page carries the token in its query, since a WebView load cannot add the header. */
    fun editorUrl(fileId: String): String {
        val token = URLEncoder.encode(UserInfoManger.getToken().orEmpty(), "UTF-8")
        return "${baseUrl}office/editor/${URLEncoder.encode(fileId, "UTF-8")}?token=$token"
    }

    private val services = HashMap<Class<*>, Pair<String, Any>>()

    /** The Retrofit client of [type] for the current [baseUrl], rebuilt when the address changes. */
    @Synchronized
    internal fun <T : Any> service(type: Class<T>): T {
        val url = baseUrl
        services[type]?.takeIf { it.first == url }?.let { return type.cast(it.second) }
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(type)
            .also { services[type] = url to it }
    }
}
