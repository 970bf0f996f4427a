/*
 * Declares the Retrofit calls for template config, paged search and category lists, each answering
 * with an OfficeTemplateResponse envelope. requireTemplateData turns that envelope into its
 * payload or an exception, so a caller wrapping both in runCatching handles success and every
 * failure in one place.
 */
package com.lanrania.module_custom.ui.template

import com.lanrania.module_custom.office.OfficeDemoConfig
import retrofit2.http.GET
import retrofit2.http.Query

interface OfficeTemplateService {
    @GET("template/config")
    suspend fun getTemplateConfig(): OfficeTemplateResponse<OfficeTemplateConfig>

    /** Pages of 10; a null keyword or categoryId is left out of the query. */
    @GET("template/page")
    suspend fun getTemplates(
        @Query("pageIndex") pageIndex: Int,
        @Query("keyword") keyword: String?,
        @Query("docType") docType: Int,
        @Query("categoryId") categoryId: Int?
    ): OfficeTemplateResponse<OfficeTemplatePage>

    /** sortField 0 keeps the server order, 1 sorts by title. */
    @GET("template/list")
    suspend fun getTemplateList(
        @Query("current") current: Int,
        @Query("size") size: Int,
        @Query("category") category: Int?,
        @Query("docType") docType: Int,
        @Query("sortField") sortField: Int
    ): OfficeTemplateResponse<List<OfficeTemplateItem>>
}

/** Same server and token as OfficeDemoApi. */
object OfficeTemplateApi {
    /**
     * A getter, not a stored value: OfficeDemoConfig.service is called on each access.
     */
    val service: OfficeTemplateService
        get() = OfficeDemoConfig.service(OfficeTemplateService::class.java)
}

fun <T> requireTemplateData(response: OfficeTemplateResponse<T>, label: String): T {
    val data = response.data
    // A success code with null data also fails. For example, code 500 with no msg and label 模板搜索
    // gives "模板搜索失败：500".
    if (response.code != 10000 || data == null) {
        throw IllegalStateException("${label}失败：${response.msg ?: response.code}")
    }
    return data
}
