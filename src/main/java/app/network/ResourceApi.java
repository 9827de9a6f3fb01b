/*
 * Retrofit interface for resource endpoints. Each method POSTs a caller-built RequestBody to a
 * path relative to the Retrofit base URL and suspends until the response is converted into its
 * DTO. Filters, fonts, sticker brands, stickers, layouts, templates and backgrounds each have a
 * fetch call. Filters, fonts, templates and backgrounds also have a download endpoint, and one
 * further call fetches market tags.
 */
package app.network;

import com.evrovex.puzzle.helper.net.dto.BackgroundDownloadInfoDto;
import com.evrovex.puzzle.helper.net.dto.BackgroundListDto;
import com.evrovex.puzzle.helper.net.dto.FilterInfoDto;
import com.evrovex.puzzle.helper.net.dto.FilterListDto;
import com.evrovex.puzzle.helper.net.dto.FontDownloadInfo;
import com.evrovex.puzzle.helper.net.dto.FontListDto;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;
import com.evrovex.puzzle.helper.net.dto.ResTagListDto;
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;
import com.evrovex.puzzle.helper.net.dto.StickerListDto;
import com.evrovex.puzzle.helper.net.dto.TemplateDataDto;
import com.evrovex.puzzle.helper.net.dto.TemplateListDto;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.POST;

import okhttp3.RequestBody;

public interface ResourceApi {

    /**
     * The Continuation parameter marks a Kotlin suspend function; seen from Java, the Object
     * return is either the result or the coroutine suspension marker.
     */
    @POST("api/res/filter/list")
    Object fetchFilters(@Body RequestBody request, Continuation<? super FilterListDto> continuation);

    @POST("api/res/filter/download")
    Object fetchFilterDownload(@Body RequestBody request, Continuation<? super FilterInfoDto> continuation);

    @POST("api/res/font/my")
    Object fetchMyFonts(@Body RequestBody request, Continuation<? super FontListDto> continuation);

    @POST("api/res/brand/my")
    Object fetchMyBrands(@Body RequestBody request, Continuation<? super StickerBrandListDto> continuation);

    /**
     * Sticker brands and the stickers themselves come from separate calls with their own bodies.
     */
    @POST("api/res/brand/paster-list")
    Object fetchStickers(@Body RequestBody request, Continuation<? super StickerListDto> continuation);

    @POST("api/res/font/download")
    Object fetchFontDownload(@Body RequestBody request, Continuation<? super FontDownloadInfo> continuation);

    @POST("api/res/layout/list")
    Object fetchLayouts(@Body RequestBody request, Continuation<? super LayoutListDto> continuation);

    @POST("api/res/template/my")
    Object fetchMyTemplates(@Body RequestBody request, Continuation<? super TemplateListDto> continuation);

    @POST("api/res/template/download")
    Object fetchTemplateData(@Body RequestBody request, Continuation<? super TemplateDataDto> continuation);

    @POST("api/res/bg/list")
    Object fetchBackgrounds(@Body RequestBody request, Continuation<? super BackgroundListDto> continuation);

    @POST("api/res/bg/download")
    Object fetchBackgroundDownload(@Body RequestBody request, Continuation<? super BackgroundDownloadInfoDto> continuation);

    @POST("api/res/market/tag")
    Object fetchResTags(@Body RequestBody request, Continuation<? super ResTagListDto> continuation);
}
