/*
 * setFonts refills the one list in place and sets that same list on fontsData. An adapter built on
 * fonts therefore sees the new items. setFonts must run on the main thread, since
 * LiveData.setValue requires it.
 */
package app.font.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import model.FontSpec

/**
 * The fonts of the text sheet. fonts is the one list the adapter shows; fontsData tells of each
 * refill.
 */
class FontListViewModel : ViewModel() {
    val fonts: MutableList<FontSpec> = ArrayList()
    val fontsData = MutableLiveData<List<FontSpec>>()

    fun setFonts(list: List<FontSpec>) {
        fonts.clear()
        fonts.addAll(list)
        fontsData.value = fonts
    }
}
