/*
 * Forwards the touch start, value changes and touch stop of a seek bar, plus taps on a close
 * button, to a Callback found on the parent fragment or the host activity. The host can also move
 * the bar through setProgress, which multiplies a fraction by 100.
 */
package filter

import android.view.View
import app.base.BaseFragment
import com.kuxin.puzzle.R
import com.warkiz.widget.IndicatorSeekBar
import kotlinx.android.synthetic.main.fragment_transparent.*
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

/**
 * 透明度调整面板
 */
class TransparentFragment : BaseFragment() {

    companion object {
        fun create() = TransparentFragment()
    }

    interface Callback {
        /**
         * 当滑动停止时
         */
        fun onSeekStopped(seekBar: IndicatorSeekBar)

        /**
         * 当滑动开始时
         */
        fun onSeekStarted(seekBar: IndicatorSeekBar)

        /**
         * 关闭触发
         */
        fun onClose()

        /**
         * 当拖动数值发生变化
         */
        fun onSeeking(seekParams: SeekParams)
    }

    /**
     * Looked up once on first use; when neither the parent nor the activity implements Callback,
     * every event is ignored.
     */
    private val callback: Callback? by lazy {
        (parentFragment as? Callback) ?: (activity as? Callback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_transparent

    override fun initData() {
        closeLayout.setOnClickListener(::onCloseClick)
        // The start, change and stop events are forwarded in that order.
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                callback?.onSeekStarted(seekBar)
            }

            override fun onSeeking(seekParams: SeekParams) {
                callback?.onSeeking(seekParams)
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                callback?.onSeekStopped(seekBar)
            }
        })
    }

    override fun initListeners() {
        titleTextView.paint.isFakeBoldText = true
    }

    /**
     * 当关闭按钮被点击
     */
    private fun onCloseClick(view: View) {
        /// 关闭当前透明度调节功能
        callback?.onClose()
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Float) {
        // Takes a fraction and scales it by 100, so 0.35 sets the bar to 35; it reads the view's
        // seekBar, so call it only after the view exists.
        seekBar.setProgress(progress * 100)
    }
}
