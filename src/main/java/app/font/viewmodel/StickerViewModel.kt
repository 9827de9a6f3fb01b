/*
 * State shared by the sticker sheet: the Builder and the brand list. init stores the Builder,
 * which has a private setter and can be set only through init. setPacks refills the brand list in
 * place and sets it on brandsLiveData, so it must run on the main thread. Because a ViewModel
 * outlives the recreation of its owner, the Builder is still there after the sheet is rebuilt.
 */
package app.font.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto
import sticker.StickerSheetFragment

/**
 * The sticker brands of the sticker sheet and the sheet's builder (its callbacks). brands is the
 * one list the tab and page adapters show; brandsLiveData tells of each refill.
 */
class StickerViewModel : ViewModel() {
    /**
     * Null until init runs.
     */
    var builder: StickerSheetFragment.Builder? = null
        private set
    val brands: MutableList<StickerBrandListDto.Brand> = ArrayList()
    val brandsLiveData = MutableLiveData<List<StickerBrandListDto.Brand>>()

    fun init(builder: StickerSheetFragment.Builder) {
        this.builder = builder
    }

    fun setPacks(packs: List<StickerBrandListDto.Brand>) {
        brands.clear()
        brands.addAll(packs)
        brandsLiveData.value = brands
    }
}
