/*
 * Gives DiffUtil position-based access to two lists, which must stay unchanged while the diff runs
 * because every callback reads them by index.
 */
package filter

import androidx.recyclerview.widget.DiffUtil
import com.evrovex.puzzle.helper.net.dto.TemplateListDto

/**
 * The changes between the template list shown and a new one: the same template has the same id,
 * and is drawn the same while its image, page size and selection are.
 */
class TemplateDiffCallback(
    private val oldList: List<TemplateListDto.Template>,
    private val newList: List<TemplateListDto.Template>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].templateId == newList[newItemPosition].templateId

    /**
     * Runs only for pairs already matched by templateId. Example: the same id with selected going
     * from false to true counts as a change, so only that row is rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // Comparing an object with itself always matches, so the new list needs separate Template
        // objects for a change to selected to show.
        return old.renderImg == new.renderImg && old.pageWidth == new.pageWidth &&
            old.pageHeight == new.pageHeight && old.isSelected == new.isSelected
    }
}
