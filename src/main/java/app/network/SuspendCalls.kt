/*
 * Kotlin suspend extensions over the Java service interfaces, one per service method and all of
 * the same shape. suspendCoroutineUninterceptedOrReturn hands the block the caller's continuation.
 * The service method then either returns its result at once, or returns the suspension marker and
 * later resumes that continuation with a value or an exception. Exceptions from the service
 * surface at the call site like any suspend call's, and cancellation depends entirely on the
 * service.
 */
package app.network

import com.evrovex.puzzle.helper.net.dto.BackgroundDownloadInfoDto
import com.evrovex.puzzle.helper.net.dto.BackgroundListDto
import com.evrovex.puzzle.helper.net.dto.FilterInfoDto
import com.evrovex.puzzle.helper.net.dto.FilterListDto
import com.evrovex.puzzle.helper.net.dto.FontDownloadInfo
import com.evrovex.puzzle.helper.net.dto.FontListDto
import com.evrovex.puzzle.helper.net.dto.LayoutListDto
import com.evrovex.puzzle.helper.net.dto.ResTagListDto
import com.evrovex.puzzle.helper.net.dto.SaveWorkResultDto
import com.evrovex.puzzle.helper.net.dto.SignatureDto
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto
import com.evrovex.puzzle.helper.net.dto.StickerListDto
import com.evrovex.puzzle.helper.net.dto.TemplateDataDto
import com.evrovex.puzzle.helper.net.dto.TemplateListDto
import com.evrovex.puzzle.helper.net.dto.WorkUUIDDto
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import okhttp3.RequestBody
import okhttp3.ResponseBody

/*
 * The services are Java interfaces in the compiled suspend form (the continuation last, Object
 * returned), which Kotlin can't call as suspend functions. Each call here hands the caller's own
 * continuation to the service, as a compiled suspend call does.
 */

suspend fun ResourceApi.fetchFilters(request: RequestBody): FilterListDto = suspendCoroutineUninterceptedOrReturn { fetchFilters(request, it) }

/**
 * The Object the service returns is taken as the declared DTO type with no check here, so a
 * mismatch fails where the value is first used.
 */
suspend fun ResourceApi.fetchFilterDownload(request: RequestBody): FilterInfoDto = suspendCoroutineUninterceptedOrReturn { fetchFilterDownload(request, it) }

/**
 * Each of these takes a ready RequestBody, such as one from ApiRequest.buildJsonBody, and passes
 * it on unchanged.
 */
suspend fun ResourceApi.fetchMyFonts(request: RequestBody): FontListDto = suspendCoroutineUninterceptedOrReturn { fetchMyFonts(request, it) }

suspend fun ResourceApi.fetchMyBrands(request: RequestBody): StickerBrandListDto = suspendCoroutineUninterceptedOrReturn { fetchMyBrands(request, it) }

suspend fun ResourceApi.fetchStickers(request: RequestBody): StickerListDto = suspendCoroutineUninterceptedOrReturn { fetchStickers(request, it) }

suspend fun ResourceApi.fetchFontDownload(request: RequestBody): FontDownloadInfo = suspendCoroutineUninterceptedOrReturn { fetchFontDownload(request, it) }

/**
 * No timeout, retry or dispatcher switch is added here; each function makes exactly one service
 * call.
 */
suspend fun ResourceApi.fetchLayouts(request: RequestBody): LayoutListDto = suspendCoroutineUninterceptedOrReturn { fetchLayouts(request, it) }

suspend fun ResourceApi.fetchMyTemplates(request: RequestBody): TemplateListDto = suspendCoroutineUninterceptedOrReturn { fetchMyTemplates(request, it) }

suspend fun ResourceApi.fetchTemplateData(request: RequestBody): TemplateDataDto = suspendCoroutineUninterceptedOrReturn { fetchTemplateData(request, it) }

suspend fun ResourceApi.fetchBackgrounds(request: RequestBody): BackgroundListDto = suspendCoroutineUninterceptedOrReturn { fetchBackgrounds(request, it) }

suspend fun ResourceApi.fetchBackgroundDownload(request: RequestBody): BackgroundDownloadInfoDto = suspendCoroutineUninterceptedOrReturn { fetchBackgroundDownload(request, it) }

suspend fun ResourceApi.fetchResTags(request: RequestBody): ResTagListDto = suspendCoroutineUninterceptedOrReturn { fetchResTags(request, it) }

/**
 * The same bridge over SignatureApi.
 */
suspend fun SignatureApi.fetchSignature(request: RequestBody): SignatureDto = suspendCoroutineUninterceptedOrReturn { fetchSignature(request, it) }

/**
 * The same bridge over WorkApi, for both of its methods.
 */
suspend fun WorkApi.saveWork(request: RequestBody): SaveWorkResultDto = suspendCoroutineUninterceptedOrReturn { saveWork(request, it) }

suspend fun WorkApi.fetchWorkUuid(request: RequestBody): WorkUUIDDto = suspendCoroutineUninterceptedOrReturn { fetchWorkUuid(request, it) }

/**
 * Unlike the others, this one takes the address and headers from the caller and returns the raw
 * ResponseBody unparsed. The caller must close that body, as OkHttp requires.
 */
suspend fun DynamicRequestApi.sendRequest(url: String, headers: Map<String, String>, body: RequestBody): ResponseBody =
    suspendCoroutineUninterceptedOrReturn { sendRequest(url, headers, body, it) }
