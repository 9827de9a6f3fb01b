package app.network

import com.evrovex.puzzle.helper.net.dto.BackgroundDownloadInfoDto
import com.evrovex.puzzle.helper.net.dto.BackgroundListDto
import com.evrovex.puzzle.helper.net.dto.FilterInfoDto
import com.evrovex.puzzle.helper.net.dto.FilterListDto
import com.evrovex.puzzle.helper.net.dto.FontDownloadInfo
import com.evrovex.puzzle.helper.net.dto.FontListDto
import com.evrovex.puzzle.helper.net.dto.LayoutListDto
import com.evrovex.puzzle.helper.net.dto.ResTagListDto
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto
import com.evrovex.puzzle.helper.net.dto.StickerListDto
import com.evrovex.puzzle.helper.net.dto.TemplateDataDto
import com.evrovex.puzzle.helper.net.dto.TemplateListDto

import retrofit2.http.Body
import retrofit2.http.POST

import okhttp3.RequestBody

/**
 * Every resource endpoint is a POST that takes a request body the caller has already built. Each
 * endpoint returns its typed reply. When a path changes, keep its DTO type in
 * step, since the converter decodes the reply by that type.
 */
interface ResourceApi {

    /**
     * Filters, fonts and backgrounds each have a list endpoint paired with a download endpoint.
     * Each endpoint of a pair is typed with its own DTO.
     */
    @POST("api/res/filter/list")
    suspend fun fetchFilters(@Body request: RequestBody): FilterListDto

    @POST("api/res/filter/download")
    suspend fun fetchFilterDownload(@Body request: RequestBody): FilterInfoDto

    @POST("api/res/font/my")
    suspend fun fetchMyFonts(@Body request: RequestBody): FontListDto

    @POST("api/res/brand/my")
    suspend fun fetchMyBrands(@Body request: RequestBody): StickerBrandListDto

    /**
     * Stickers are listed through the brand path and typed as StickerListDto, not a brand list.
     */
    @POST("api/res/brand/paster-list")
    suspend fun fetchStickers(@Body request: RequestBody): StickerListDto

    @POST("api/res/font/download")
    suspend fun fetchFontDownload(@Body request: RequestBody): FontDownloadInfo

    @POST("api/res/layout/list")
    suspend fun fetchLayouts(@Body request: RequestBody): LayoutListDto

    @POST("api/res/template/my")
    suspend fun fetchMyTemplates(@Body request: RequestBody): TemplateListDto

    @POST("api/res/template/download")
    suspend fun fetchTemplateData(@Body request: RequestBody): TemplateDataDto

    @POST("api/res/bg/list")
    suspend fun fetchBackgrounds(@Body request: RequestBody): BackgroundListDto

    @POST("api/res/bg/download")
    suspend fun fetchBackgroundDownload(@Body request: RequestBody): BackgroundDownloadInfoDto

    /**
     * Market tags use the same body and reply shape as the other endpoints.
     */
    @POST("api/res/market/tag")
    suspend fun fetchResTags(@Body request: RequestBody): ResTagListDto
}
