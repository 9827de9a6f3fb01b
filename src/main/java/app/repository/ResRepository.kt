/*
 * Fetches resource catalogs (backgrounds, filters, fonts, layouts, sticker brands and stickers,
 * templates) from the resource API and turns one template into widget models backed by local
 * files. Every network call builds its body with ApiRequest.buildJsonBody and throws an Exception
 * carrying busMsg when busCode is not "0". For a template, getTemplateThenDownload loads its data
 * from a per-id cache file or the API, parses the JSON into widgets, then runs downloadRes on each
 * widget. downloadRes replaces remote references with local file paths. Non-text widgets download
 * concurrently, and text widgets download one after another once those finish.
 */
package app.repository

import android.util.Log
import android.util.Size
import app.canvas.BackgroundElement
import app.canvas.ImageElement
import app.canvas.IntSize
import app.canvas.PhotoFrameModel
import app.canvas.StickerModel
import app.canvas.TemplateInfo
import app.canvas.TextModel
import app.helper.ApiRequest
import app.network.fetchBackgroundDownload
import app.network.fetchBackgrounds
import app.network.fetchFilterDownload
import app.network.fetchFilters
import app.network.fetchFontDownload
import app.network.fetchLayouts
import app.network.fetchMyBrands
import app.network.fetchMyFonts
import app.network.fetchMyTemplates
import app.network.fetchResTags
import app.network.fetchStickers
import app.network.fetchTemplateData
import app.helper.GzipCodec
import app.helper.ResourceFileManager
import app.helper.ZipExtractor
import com.google.gson.Gson
import com.evrovex.App
import com.evrovex.puzzle.helper.net.dto.BackgroundDownloadInfoDto
import com.evrovex.puzzle.helper.net.dto.BackgroundListDto
import com.evrovex.puzzle.helper.net.dto.FilterInfoDto
import com.evrovex.puzzle.helper.net.dto.FontDownloadInfo
import com.evrovex.puzzle.helper.net.dto.LayoutListDto
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto
import com.evrovex.puzzle.helper.net.dto.StickerListDto
import com.evrovex.puzzle.helper.net.dto.TemplateDataDto
import com.evrovex.puzzle.helper.net.dto.TemplateListDto
import model.ColorItem
import model.FontSpec
import model.Filter
import model.TagItem
import app.widget.WidgetData
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import network.ApiClient
import org.json.JSONObject
import download.BackgroundDownloader
import download.DownloadState

/**
 * The only state is the lazily created API client, so an instance can be shared and its methods
 * can be called in any order.
 */
class ResRepository() {
    /**
     * Built on the first request and reused by every later call on this instance.
     */
    private val resApi by lazy {
        ApiClient.getResourceApi()
    }

    /**
     * For each known widget kind, ResourceFileManager resolves a local file. A null file leaves
     * the widget unchanged. A missing file is downloaded first. An existing file is reused without
     * a network call. Either way, the local path is written back into the widget. A widget type
     * with no branch here passes through untouched.
     */
    private suspend fun downloadRes(widget : WidgetData){
        when(widget){
            is ImageElement ->{
                val localFile = ResourceFileManager.getImageFile(App.companion.app, widget)
                if (localFile != null) {
                    if (!localFile.exists()) {
                        // collect runs the flow to completion. A DownloadState.Error rethrows its
                        // exception, so this widget stops here and its path is never set.
                        BackgroundDownloader.download(widget.url, localFile).collect { if (it is DownloadState.Error) throw it.exception }
                    }
                    // After this, url holds a local path rather than the remote address, so
                    // running the method again on the same widget would hand that path to
                    // getImageFile.
                    widget.url = localFile.path
                }
                // The filter file is keyed by fileName and extension, which parseTemplateJson
                // fills from "filterId" and "filter". The "filter" value is also used as the
                // download source.
                val filterFile = ResourceFileManager.getFilterFile(App.companion.app,widget.fileName,widget.extension)
                if (filterFile != null) {
                    if (!filterFile.exists()) {
                        BackgroundDownloader.download(widget.extension, filterFile).collect { if (it is DownloadState.Error) throw it.exception }
                    }
                    widget.filter = filterFile.path
                }
            }
            is StickerModel ->{
                val localFile = ResourceFileManager.getStickerFile(App.companion.app, widget)
                if (localFile != null) {
                    if (!localFile.exists()) {
                        BackgroundDownloader.download(widget.url, localFile).collect { if (it is DownloadState.Error) throw it.exception }
                    }
                    widget.filePath = localFile.path
                }
            }
            is BackgroundElement ->{
                val bkFile = ResourceFileManager.getBackgroundFile(App.companion.app, widget)
                if (bkFile != null) {
                    if (!bkFile.exists()) {
                        BackgroundDownloader.download(widget.url, bkFile).collect { if (it is DownloadState.Error) throw it.exception }
                    }
                    widget.filePath = bkFile.path
                }
            }
            is PhotoFrameModel ->{
                // Photo frames reuse the filter file lookup, with fullUri and thumbUri as the key.
                // The file is downloaded from thumbUri, and its path goes into tag.
                val filterFile = ResourceFileManager.getFilterFile(
                    App.companion.app,
                    widget.fullUri,
                    widget.thumbUri
                )
                if (filterFile != null) {
                    if (!filterFile.exists()) {
                        BackgroundDownloader.download(widget.thumbUri, filterFile).collect { if (it is DownloadState.Error) throw it.exception }
                    }
                    widget.tag = filterFile.path
                }
            }
            is TextModel ->{
                // A font arrives as a zip downloaded from fontName. Only its first entry is
                // extracted into the ttf file. If either file lookup returns null, fontFilePath is
                // not set.
                val zipFile = ResourceFileManager.getFontZipFile(App.companion.app,widget.fontAlias,widget.fontName)
                if (zipFile != null) {
                    val ttfFile = ResourceFileManager.getFontFile(App.companion.app,widget.fontAlias,widget.fontName)
                    if (ttfFile != null){
                        if (!ttfFile.exists()){
                            // The zip is always fetched again when the ttf is absent, even if a
                            // zip is already on disk.
                            BackgroundDownloader.download(widget.fontName, zipFile).collect { if (it is DownloadState.Error) throw it.exception }
                            ZipExtractor.unzipFirstEntry(zipFile, ttfFile)
                            widget.fontFilePath = ttfFile.path
                            // The zip is removed only after extraction and after the path has been
                            // assigned. The extracted ttf is what later calls check for.
                            zipFile.delete()
                        }else{
                            widget.fontFilePath = ttfFile.path
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects a root object with a "data" array and a "size" object holding integer "width" and
     * "height". JSONObject getters throw JSONException on a missing key or wrong type, so one bad
     * item aborts the whole parse. The "type" string selects the model class. Any value not
     * matched below becomes a StickerModel.
     */
    private fun parseTemplateJson(templateId : String, content: String): TemplateInfo {
        val root = JSONObject(content)
        val dataArray = root.getJSONArray("data")
        val sizeObj = root.getJSONObject("size")
        val width = sizeObj.getInt("width")
        val height = sizeObj.getInt("height")
        val resultList = mutableListOf<WidgetData>()
        for (i in 0 until dataArray.length()) {
            val item = dataArray.getJSONObject(i)
            val type = item.getString("type")
            val data = when (type) {
                "image" -> {
                    ImageElement().apply {
                        this.url = item.getString("image")?:""
                        this.fileName = item.getString("filterId")?:""
                        this.extension = item.getString("filter")?:""
                        this.opacity = item.getDouble("filterIntensity").toFloat()
                    }
                }
                "background" -> {
                    BackgroundElement().apply {
                        // Background JSON keys map onto differently named fields: bgId goes into
                        // cachePath, and the boolean "repeat" goes into visible.
                        this.cachePath = item.getString("bgId")?:""
                        this.color = item.getString("color")?:""
                        this.url = item.getString("image")?:""
                        this.visible = item.getBoolean("repeat")
                    }
                }
                "photoFrame" -> {
                    PhotoFrameModel().apply {
                        this.fullUri = item.getString("filterId")?:""
                        this.thumbUri = item.getString("filter")
                        this.frameScale = item.getDouble("filterIntensity").toFloat()
                        // Pixel size comes from the canvas size times the item's ratios,
                        // truncated. For example, width 1080 with widthRatio 0.5 gives 540, and
                        // height 1920 with heightRatio 0.25 gives 480.
                        size = Size((width * item.getDouble("widthRatio").toFloat()).toInt(),(height * item.getDouble("heightRatio").toFloat()).toInt())
                    }
                }
                "text" -> {
                    TextModel().apply {
                        this.fontAlias = item.getString("fontId")?:""
                        this.fontName = item.getString("font")?:""
                        this.text = item.getString("text")?:""
                        this.textColor = item.getString("color")?:""
                        this.letterSpacing = item.getDouble("letterSpacing").toFloat()
                        this.lineSpacing = item.getDouble("lineSpacingMultiplier").toFloat()
                        this.textSizeRatio = item.getDouble("textSizeRatio").toFloat()
                        this.textAlign = item.getInt("alignment")
                        this.orientation = item.getInt("arrangement")
                    }
                }
                else -> {
                    StickerModel().apply {
                        this.name = item.getString("stickerId")
                        this.url = item.getString("image")
                        this.sourceId = item.getInt("disColor")
                    }
                }
            }
            // Every model receives the same type string and geometry below.
            // getTemplateThenDownload uses type to split text widgets from the rest.
            data.type = type
            data.zIndex = item.getInt("zIndex")
            // Position and size are stored as ratios of the canvas, not pixels. Rotation is read
            // from "degree".
            data.ratioX = item.getDouble("centerXRatio").toFloat()
            data.ratioY = item.getDouble("centerYRatio").toFloat()
            data.widthRatio = item.getDouble("widthRatio").toFloat()
            data.heightRatio = item.getDouble("heightRatio").toFloat()
            data.alpha = item.getDouble("alpha").toFloat()
            data.rotation = item.getDouble("degree").toFloat()
            data.isFlipped = item.getBoolean("isFlipped")
            data.isInteractive = item.getBoolean("isInteractive")
            resultList.add(data)
        }
        // Widgets keep their order in the JSON array. zIndex is stored but not used for sorting
        // here.
        return TemplateInfo(templateId,IntSize(width,height),resultList)
    }

    /**
     * 获取背景下载信息
     */
    suspend fun getBackgroundDownloadInfo(bgId: String) : BackgroundDownloadInfoDto.Info {
        val req = mapOf("bgId" to bgId)
        val response = resApi.fetchBackgroundDownload(ApiRequest.buildJsonBody(req))
        // A non-"0" business code becomes a plain Exception with the server message. This same
        // check is repeated in every network method below.
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        // A success response without data throws NullPointerException here.
        return response.data!!
    }

    /**
     * 获取背景列表
     * [pageSize] : 页大小
     * [page] : 页码
     */
    suspend fun getBackgroundList(page: Int = 1, pageSize: Int = Int.MAX_VALUE) : List<BackgroundListDto.Background> {
        val req = mapOf(
            "page" to page,
            "pageSize" to pageSize
        )
        val response = resApi.fetchBackgrounds(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        return response.list
    }

    /**
     * 获取颜色板
     */
    fun getColorPalette(): List<ColorItem> {
        // Tokens are single-space separated.
        val paletteStr = "#FFFFFF #D5D5DE #B5B5BF #909099 #47474C #000000 #FEFCF5 #FFEC96 #F2D12C #FFB80E #E68E15 #AA6E08 #F7EDEC #F8DBD7 #EEA39D #DD7D75 #E02C20 #B94040 #C6EAEE #97DBE2 #66C3CC #4EA5AD #108A96 #0C6A73 #ECF2D2 #DBE3BC #B6CB61 #A2B750 #8D995C #385924 #D0DDF8 #9AB6F2 #789DEC #316DEE #104BC9 #254A9E #FCD4E7 #EFC4D9 #EB98C0 #F27DB6 #D4498D #8B0E4A #F6D8FF #E7CEEF #E0ADF1 #C780F4 #A058CF #5F1C8B #385924 #D0DDF8 #9AB6F2 #789DEC #316DEE #104BC9 #254A9E #FCD4E7"
        // Every token becomes one ColorItem, in string order, with repeated codes kept as separate
        // items.
        return paletteStr.split(" ").map { ColorItem(it) }
    }

    /**
     * 获取滤镜下载信息
     */
    suspend fun getFilterDownloadInfo(filterId: String) : FilterInfoDto.FilterInfo {
        val req = mapOf("filterId" to filterId)
        val response = resApi.fetchFilterDownload(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        return response.data!!
    }

    /**
     * 获取滤镜列表
     * [tagId] : 标签id
     * [pageSize] : 页大小
     * [page] : 页码
     */
    suspend fun getFilterList(tagId: String, page: Int = 1, pageSize: Int = Int.MAX_VALUE) : List<Filter> {
        val req = mapOf(
            "tagId" to tagId,
            "page" to page,
            "pageSize" to pageSize
        )
        val response = resApi.fetchFilters(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        // Each returned filter is stamped with the tagId that was requested, not one read from the
        // response.
        return response.list.map { item ->
            Filter().apply {
                this.id = item.filterId
                this.name = item.filterName
                this.labelColor = item.labelColor
                this.thumbImg = item.thumbImg
                this.tagId = tagId
            }
        }
    }

    /**
     * 获取滤镜标签
     */
    suspend fun getFilterTagList() : List<TagItem> {
        // The "filter" resource type limits the tag list to filter tags.
        val req = mapOf("resType" to "filter")
        val response = resApi.fetchResTags(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        return response.list.map { item ->
            TagItem().apply {
                this.id = item.tagId
                this.name = item.tagName
            }
        }
    }

    /**
     * 获取字体下载信息
     */
    suspend fun getFontDownloadInfo(fontId: String) : FontDownloadInfo.Info {
        val req = mapOf("fontId" to fontId)
        val response = resApi.fetchFontDownload(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        return response.data!!
    }

    /**
     * 获取字体列表
     */
    suspend fun getFontList(): List<FontSpec> {
        val req = mapOf("uid" to "YOUR_UID")
        val response = resApi.fetchMyFonts(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        // Font DTOs are copied field by field into FontSpec. The md5 is carried along but not
        // checked here.
        return response.list.map { item ->
            FontSpec().apply {
                this.fontId = item.fontId
                this.fontKey = item.fontKey
                this.fontName = item.fontName
                this.thumbImg = item.thumbImg
                this.fontMd5 = item.fontMd5
            }
        }
    }

    /**
     * 获取拼图布局列表
     * [imgNum] : 图片数量
     * [pageSize] : 页大小
     * [page] : 页码
     */
    suspend fun getLayoutTemplateList(imgNum: Int,page: Int = 1, pageSize: Int = Int.MAX_VALUE) : List<LayoutListDto.LayoutInfoDto> {
        val req = mapOf(
            "imgNum" to imgNum,
            "page" to page,
            "pageSize" to pageSize
        )
        val response = resApi.fetchLayouts(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        // convertJsonStr runs on every layout before the list is returned, so callers receive
        // items already processed in place.
        response.list.forEach { it.convertJsonStr() }
        return response.list
    }

    /**
     * 根据品牌id拉取相关贴纸列表
     * [brandId] : 品牌ID
     * [pageSize] : 页大小
     * [page] : 页码
     */
    suspend fun getStickerList(brandId: String, page: Int = 1, pageSize: Int = Int.MAX_VALUE) : List<StickerListDto.Sticker> {
        // Page numbers are sent as strings here, while the other list calls send integers.
        val req = mapOf(
            "brandId" to brandId,
            "page" to page.toString(),
            "pageSize" to pageSize.toString()
        )
        val response = resApi.fetchStickers(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        return response.list
    }

    /**
     * 获取贴纸品牌
     * [params] : 自定义请求参数
     */
    suspend fun getStickerTabList(params: Map<String, Any>? = null): List<StickerBrandListDto.Brand> {
        // A non-null params map replaces the default body entirely rather than being merged into
        // it.
        val req =  params ?: mapOf("uid" to "YOUR_UID")
        val response = resApi.fetchMyBrands(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        return response.list
    }

    /**
     * 获取模板内容
     * [templateId] : 模板id
     */
    private suspend fun getTemplateData(templateId: String) : TemplateDataDto.TemplateData {
        // Template data is cached as a file per template id. On a cache hit, no request is made,
        // and the stored JSON is parsed back with Gson.
        val file = ResourceFileManager.getTemplateFileById(App.companion.app,templateId)
        if (file.exists()){
            val json = file.readText(Charsets.UTF_8)
            // This branch does not look at compressFlag. The stored copy already holds the
            // decompressed content, because the file is written after decompression below.
            return Gson().fromJson(json, TemplateDataDto::class.java).data!!
        }else{
            val req = mapOf("templateId" to templateId)
            val response =  resApi.fetchTemplateData(ApiRequest.buildJsonBody(req))
            if (response.busCode != "0") {
                throw Exception(response.busMsg)
            }
            val content = response.data
            if (content != null){
                if (content.compressFlag == 1){
                    // A null result from decompression becomes an empty string. That blocks the
                    // cache write below and makes parseTemplateJson fail later.
                    content.content = GzipCodec.decompress(content.content) ?: ""
                }
            }
            // The cache is written only after busCode "0" with content, so error and broken
            // responses are never cached.
            if (!content?.content.isNullOrEmpty()) file.writeText(Gson().toJson(response),Charsets.UTF_8)
            // A success response with null data throws NullPointerException here, and nothing is
            // cached.
            return response.data!!
        }
    }

    /**
     * 根据照片数量获取模板列表
     * [pageSize] : 页大小
     * [imgNum] : 照片数量
     * [page] : 页码
     */
    suspend fun getTemplateList(imgNum: Int, page: Int = 1, pageSize: Int = 10) : List<TemplateListDto.Template> {
        val req = mapOf(
            "uid" to "YOUR_UID",
            "imgNum" to imgNum,
            "page" to page,
            "pageSize" to pageSize
        )
        Log.i("wk","photoCount: $imgNum")
        val response = resApi.fetchMyTemplates(ApiRequest.buildJsonBody(req))
        if (response.busCode != "0") {
            throw Exception(response.busMsg)
        }
        return response.list
    }


    /**
     * 根据模板id下载模板资源，并转换成本地资源定位
     * [templateId] : 模板id
     */
    suspend fun getTemplateThenDownload(templateId: String) : TemplateInfo = coroutineScope {
        val templateData = getTemplateData(templateId)
        // Parsing needs content that has already been decompressed, which getTemplateData
        // guarantees for both the cache and network paths.
        val templateInfo = parseTemplateJson(templateId,templateData.content)
        // Each non-text widget gets its own coroutine. joinAll waits for all of them before any
        // font download begins.
        templateInfo.data.filter { it.type != "text" }
            .map {
                launch {
                    downloadRes(it)
                }
            }.joinAll()
        // Text widgets download sequentially. When two widgets share a font, the first downloads
        // and extracts it, and the second finds the ttf already present and only sets its path.
        templateInfo.data.filter { it.type == "text" }
            .forEach { downloadRes(it) }
        // The returned TemplateInfo holds the same widget objects, now pointing at local files
        // wherever a download succeeded.
        return@coroutineScope templateInfo
    }
}
