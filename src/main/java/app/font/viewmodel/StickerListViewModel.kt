/*
 * Holds one page's brand id and its stickers. setStickers refills the single list in place and
 * sets it on stickersData. Because that uses LiveData.setValue, setStickers must run on the main
 * thread.
 */
package app.font.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import model.StickerItem

/**
 * The stickers of one brand (categoryId) on a page of the sticker sheet.
 */
class StickerListViewModel : ViewModel() {
    /**
     * Stays empty until the page assigns its brand.
     */
    var categoryId: String = ""
    val stickers: MutableList<StickerItem> = ArrayList()
    val stickersData = MutableLiveData<List<StickerItem>>()

    fun setStickers(list: List<StickerItem>) {
        stickers.clear()
        stickers.addAll(list)
        stickersData.value = stickers
    }
}
