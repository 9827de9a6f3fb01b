/*
 * Mutable tag record whose itemType is always 1, marking it as a header row.
 */
package model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A filter tag: a tab, and the header (item type 1) before its filters in the filter list.
 */
class TagItem : MultiItemEntity {
    var id: String = ""
    var name: String = ""

    override val itemType: Int
        get() = 1
}
