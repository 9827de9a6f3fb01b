/*
 * A horizontal bar of icon-and-label buttons that floats over an editing page. Assigning itemList
 * or calling setItems rebuilds one vertical child per item, and a click hands that item to
 * onItemClickListener. attachTo adds the bar to the edit panel's parent and, after a post, showAt
 * centres it over the target, places it above or below, and fades it in over 200 ms; fadeOut fades
 * it back out. updateItem relies on the child order matching itemList. The companion object builds
 * the preset item lists.
 */
package app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.helper.GradientUtils
import app.util.ColorUtil
import app.util.DensityUtil
import com.kuxin.puzzle.R
import animation.AnimatorChain

/**
 * The parent is treated as a FrameLayout: attachTo adds the panel with FrameLayout.LayoutParams,
 * and showAt casts to that type.
 */
class FloatingActionPanel(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    // 功能枚举
    enum class ActionType(val code: Int) {
        /**
         * These codes are what ActionItem.action carries, and updateItem matches items by these
         * ints rather than by the enum.
         */
        ACTION_MOVE_TOP(1),
        ACTION_MOVE_UP(2),
        ACTION_MOVE_DOWN(3),
        ACTION_MOVE_BOTTOM(4),
        ACTION_COPY(5),
        ACTION_REPLACE(6),
        ACTION_ROTATION(7),
        ACTION_FLIP(8),
        ACTION_FILTER(9),
        ACTION_LOCK_OR_UNLOCK(10);
    }

    // 功能项数据类
    data class ActionItem(
        val icon: Int,
        val title: String,
        val action: Int
    ) {
        override fun toString(): String = "Item(icon=$icon, title=$title, action=$action)"
    }

    // 功能项点击监听
    var onItemClickListener: ((ActionItem) -> Unit)? = null

    var itemList: List<ActionItem>? = null
        set(value) {
            // Assigning a new list builds its buttons; setItems assigns the list it builds.
            if (field === value) return
            // The field is stored before setItems runs, so when setItems assigns the same list
            // back, the identity check returns at once and the recursion stops. Assigning null
            // clears the field but leaves the existing buttons in place.
            field = value
            value?.let { setItems(it) }
        }

    init {
        orientation = HORIZONTAL
    }

    /**
     * Rebuilds all children from items in order, so child i is the button for items[i]; updateItem
     * depends on this. An empty list leaves only the padded, empty bar.
     */
    fun setItems(items: List<ActionItem>) {
        this.itemList = items
        removeAllViews() // 清空原有子视图
        // The bar has 16dp side padding and 7dp top and bottom padding, applied again on each
        // rebuild.
        setPadding(DensityUtil.dp(16), DensityUtil.dp(7), DensityUtil.dp(16), DensityUtil.dp(7))
        // Each item becomes a vertical container with the icon at child 0 and the label at child
        // 1. The last item gets no right gap, so three items get gaps of 10dp, 10dp and 0.
        items.forEachIndexed { index, item ->
            // 如果不是最后一项，则设置右边距
            val rightMargin = if (index != items.size - 1) DensityUtil.dp(10) else 0
            // 创建单个功能项容器
            val itemView = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL

                // 添加图标
                val icon = ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setImageResource(item.icon)
                }
                // The icon must be added before the label so that updateItem finds it at index 0.
                addView(icon, LayoutParams(DensityUtil.dp(18), DensityUtil.dp(18)))

                // The whole container is the click target, not only the icon.
                setOnClickListener {
                    handleItemClick(item, it)
                }

                // 添加文字
                val textView = TextView(context).apply {
                    text = item.title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                    setTextColor(Color.WHITE)
                }
                addView(textView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, 0, DensityUtil.dp(1), 0)
                })

                // Each item gets 6dp side padding on top of the 10dp gap between items.
                setPadding(DensityUtil.dp(6), DensityUtil.dp(0), DensityUtil.dp(6), DensityUtil.dp(0))
            }

            addView(itemView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, rightMargin, 0)
            })
        }
        // The children were replaced; if this changes the bar's size, onSizeChanged rebuilds the
        // rounded background.
        requestLayout()
    }

    fun fadeOut() {
        // An invisible bar is left alone. Otherwise alpha goes from 1 to 0 over 200 ms, and
        // hideInstantly is handed to onStop to set INVISIBLE.
        if (visibility == INVISIBLE) return
        AnimatorChain.animate(this)
            .onStop(this::hideInstantly)
            .alpha(1.0f, 0.0f)
            .setDuration(200)
            .start()
    }

    private fun hideInstantly() {
        this.visibility = INVISIBLE
    }

    private fun showInstantly() {
        this.visibility = VISIBLE
    }

    /**
     * 处理功能项点击事件
     */
    private fun handleItemClick(item: ActionItem, view: View) {
        onItemClickListener?.invoke(item)
    }

    /**
     * The start point is the edit panel's position plus the target's offset, with negative offsets
     * clamped to 0. For example, an edit panel at (0, 200) and a target at (-30, 50) give a start
     * of (0, 250). editPanelView must have a ViewGroup parent or the cast throws.
     */
    fun attachTo(targetView: View, editPanelView: View) {
        (editPanelView.parent as ViewGroup).let { parent ->
            val startX = editPanelView.x + if (targetView.x < 0) 0f else targetView.x
            val startY = editPanelView.y + if (targetView.y < 0) 0f else targetView.y
            val height = targetView.height
            // This check stops repeated attachTo calls from adding the panel to the parent twice.
            if (parent.indexOfChild(this) == -1) {
                parent.addView(this, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ))
            }

            // The post defers showAt so it reads the panel's width and height later, rather than
            // the size a newly added, unmeasured view reports now.
            post {
                showAt(parent, startX, targetView, this, startY, height)
            }
        }

    }

    /**
     * Finds the first item with this action and rewrites its button's icon and label in place.
     * itemList itself is unchanged, so a later rebuild brings back the old values. If nothing
     * matches or itemList is null, nothing happens.
     */
    fun updateItem(action: Int, iconRes: Int, title: String) {
        itemList?.find { it.action == action }?.let { item ->
            val index = itemList!!.indexOf(item)

            // 获取对应的容器
            val container = getChildAt(index) as ViewGroup

            // 获取图片并设置新图标
            val iconView = container.getChildAt(0) as ImageView
            iconView.setImageResource(iconRes)
            (container.getChildAt(1) as TextView).text = title
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The radius depends on h, so the background is rebuilt on every size change to keep the
        // ends fully round; a 40 px tall bar gets a 20 px radius.
        super.onSizeChanged(w, h, oldw, oldh)
        // 圆角半径为高度的一半
        background = GradientUtils.createRoundedDrawable(
            ColorUtil.getColor(context, R.color.floatingActionBarBg),
            h / 2.0f
        )
    }

    /**
     * Centres the panel horizontally on the target, kept inside the container, and places it above
     * the target when there is room, otherwise below.
     */
    private fun showAt(
        containerView: ViewGroup,
        startX: Float,
        targetView: View,
        panel: FloatingActionPanel,
        startY: Float,
        height: Int
    ) {
        val pageWidth = containerView.width.toFloat()
        val pageHeight = containerView.height.toFloat()

        // 中间
        val x = startX + targetView.width / 2f
        val margin = DensityUtil.dp(10).toFloat()

        // If the right edge would overflow, the panel is shifted left by the overflow, which ends
        // at pageWidth - panel.width. For example, with pageWidth 1080, panel 400 and x 1000: 1000
        // - 200 - 120 = 680, so the right edge sits at 1080. Left overflow pins the panel to 0.
        val newPositionX =
            if (x + panel.width / 2f > pageWidth) {
                x - panel.width / 2f - (x + panel.width / 2f - pageWidth)
            } else if (x - panel.width / 2f < 0) {
                0f
            } else {
                x - panel.width / 2f
            }

        // If the panel fits neither below nor above, it overlaps the target at startY + margin.
        // Otherwise it goes above when there is room. For example, startY 300, panel 100 and
        // margin 30 give 300 - 130 = 170 > 0, so the top is at 170; with no room above, it goes
        // below at the target's bottom plus margin.
        val newPositionY =
            if ((startY + height + panel.height + margin > pageHeight) && (startY - panel.height - margin < 0)) {
                startY + margin
            } else {
                if (startY - panel.height - margin > 0) {
                    startY - panel.height - margin
                } else {
                    startY + targetView.height + margin
                }
            }

        // This cast needs the FrameLayout.LayoutParams set by attachTo. Assigning the params back
        // makes the new margins take effect.
        val params = panel.layoutParams as FrameLayout.LayoutParams
        params.marginStart = newPositionX.toInt()
        params.topMargin = newPositionY.toInt()
        panel.layoutParams = params

        // Fades from 0 to 1 over 200 ms, and showInstantly is handed to onStart to set VISIBLE.
        AnimatorChain.animate(panel)
            .onStart(this::showInstantly)
            .alpha(0f, 1f)
            .setDuration(200)
            .start()
    }

    // 各种编辑工具栏的创建方法
    companion object ActionItemFactory {

        /**
         * 创建移动操作列表
         */
        fun createMoveActions(context: Context): List<ActionItem> {
            // Five items in this fixed order: top, up, down, bottom, copy.
            return mutableListOf(
                ActionItem(R.drawable.ic_move_top, context.getString(R.string.move_top), ActionType.ACTION_MOVE_TOP.code),
                ActionItem(R.drawable.ic_move_up, context.getString(R.string.move_up), ActionType.ACTION_MOVE_UP.code),
                ActionItem(R.drawable.ic_move_down, context.getString(R.string.move_down), ActionType.ACTION_MOVE_DOWN.code),
                ActionItem(R.drawable.ic_move_bottom, context.getString(R.string.move_bottom), ActionType.ACTION_MOVE_BOTTOM.code),
                ActionItem(R.drawable.ic_copy_floating_action, context.getString(R.string.text_copy), ActionType.ACTION_COPY.code)
            )
        }

        /**
         * 创建照片编辑操作列表
         */
        fun createPhotoActions(context: Context, disablePhotoFilter: Boolean): List<ActionItem> {
            val actions = mutableListOf(
                ActionItem(R.drawable.ic_floating_replace, context.getString(R.string.replace), ActionType.ACTION_REPLACE.code),
                ActionItem(R.drawable.ic_floating_rotation, context.getString(R.string.rotation), ActionType.ACTION_ROTATION.code),
                ActionItem(R.drawable.ic_floating_flip, context.getString(R.string.flip), ActionType.ACTION_FLIP.code)
            )
            // When enabled, filter is inserted at index 0, giving the order filter, replace,
            // rotation, flip.
            if (!disablePhotoFilter) {
                actions.add(0, ActionItem(R.drawable.ic_filter_light, context.getString(R.string.photo_filter), ActionType.ACTION_FILTER.code))
            }
            return actions
        }

        /**
         * 创建编辑操作列表
         */
        fun createEditActions(context: Context, disablePhotoFilter: Boolean): List<ActionItem> {
            val actions = mutableListOf(
                ActionItem(R.drawable.ic_floating_replace, context.getString(R.string.replace), ActionType.ACTION_REPLACE.code),
                ActionItem(R.drawable.ic_floating_rotation, context.getString(R.string.rotation), ActionType.ACTION_ROTATION.code),
                ActionItem(R.drawable.ic_floating_flip, context.getString(R.string.flip), ActionType.ACTION_FLIP.code)
            )
            // Builds the same items in the same order as createPhotoActions for the same flag.
            if (!disablePhotoFilter) {
                actions.add(0, ActionItem(R.drawable.ic_filter_light, context.getString(R.string.photo_filter), ActionType.ACTION_FILTER.code))
            }
            return actions
        }
    }
}
