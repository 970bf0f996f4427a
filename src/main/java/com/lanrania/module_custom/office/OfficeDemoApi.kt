/*
 * Retrofit interface and reply types for the office server, plus a helper that unwraps replies.
 * Every reply is an envelope with code, msg and data. The service is fetched from OfficeDemoConfig
 * on each access, and the list calls return the raw Response so requireData can check both the
 * HTTP status and the envelope code before handing back data.
 */
package com.lanrania.module_custom.office

import com.google.gson.Gson
import java.io.IOException
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** Envelope of every office server reply; code 10000 means success. */
data class OfficeApiResponse<T>(val code: Int = 0, val msg: String? = null, val data: T? = null)

/**
 * One cloud file; modify_time is kept as the server's string, and version starts at 1 when the key
 * is absent.
 */
data class OfficeFileItem(
    val id: String = "",
    val name: String = "",
    val size: Long = 0,
    val version: Int = 1,
    val modify_time: String? = null
)

/** fileType is "w", "s" or "p". */
data class OfficeNewFileRequest(val fileType: String, val fileName: String)

/**
 * Id of a file the server just created, by new-file, upload or template calls.
 */
data class OfficeCreatedFile(val file_id: String = "")

/**
 * downloadUrl is null when the server omits it.
 */
data class OfficeDownloadInfo(val downloadUrl: String? = null)

interface OfficeDemoService {
    /**
     * Only the two list calls return Response, so their callers can pass them to requireData; the
     * others return the envelope alone.
     */
    @GET("office/files/recent")
    suspend fun getRecentFiles(): Response<OfficeApiResponse<List<OfficeFileItem>>>

    @GET("office/files")
    suspend fun getFiles(): Response<OfficeApiResponse<List<OfficeFileItem>>>

    @GET("office/files/{id}")
    suspend fun getFile(@Path("id") id: String): OfficeApiResponse<OfficeFileItem>

    /**
     * version picks which revision of the file to download.
     */
    @GET("office/files/{id}/download")
    suspend fun downloadFile(@Path("id") id: String, @Query("version") version: Int): OfficeApiResponse<OfficeDownloadInfo>

    /**
     * Sent as a form body with a single name field.
     */
    @FormUrlEncoded
    @POST("office/files/{id}/rename")
    suspend fun renameFile(@Path("id") id: String, @Field("name") name: String): OfficeApiResponse<Any>

    @POST("office/files/{id}/delete")
    suspend fun deleteFile(@Path("id") id: String): OfficeApiResponse<Any>

    /**
     * The request is serialized to the JSON body by the Gson converter.
     */
    @POST("office/files")
    suspend fun createFile(@Body request: OfficeNewFileRequest): OfficeApiResponse<OfficeCreatedFile>

    /** The part is named "file" and its filename is the display name. */
    @Multipart
    @POST("office/files/upload")
    suspend fun uploadFile(@Part file: MultipartBody.Part): OfficeApiResponse<OfficeCreatedFile>

    /**
     * Both values travel as query parameters; Retrofit leaves out a null fileName.
     */
    @POST("office/files/from-template")
    suspend fun createFromTemplate(
        @Query("templateId") templateId: String,
        @Query("fileName") fileName: String?
    ): OfficeApiResponse<OfficeCreatedFile>
}

object OfficeDemoApi {
    /** Follows [OfficeDemoConfig.baseUrl]. */
    val service: OfficeDemoService
        get() = OfficeDemoConfig.service(OfficeDemoService::class.java)

    /** Returns data only for an HTTP success whose body has code 10000 and data; otherwise throws with the server's msg. */
    fun <T> requireData(response: Response<OfficeApiResponse<T>>): T {
        if (!response.isSuccessful) {
            // The error body is read as the same envelope; if it is empty, not JSON or has no msg,
            // msg ends up null.
            val msg = runCatching {
                Gson().fromJson(response.errorBody()?.string(), OfficeApiResponse::class.java)?.msg
            }.getOrNull()
            // With no readable msg the message falls back to the status, e.g. HTTP 502 yields a
            // text ending in 502.
            throw IOException(msg ?: "请求失败：HTTP ${response.code()}")
        }
        // HTTP-level failures throw IOException; envelope failures below throw
        // IllegalStateException instead.
        val body = response.body() ?: throw IOException("服务器没有返回内容")
        val data = body.data
        // Code 10000 with null data still throws; any other code throws with msg, or with the code
        // itself when msg is null.
        if (body.code != 10000 || data == null) throw IllegalStateException(body.msg ?: "请求失败：${body.code}")
        return data
    }
}
