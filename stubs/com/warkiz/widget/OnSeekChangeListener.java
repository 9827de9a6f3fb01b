// Stand-in for IndicatorSeekBar's com.warkiz.widget.OnSeekChangeListener (not served by a registry).
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** The progress changed, by a drag or by setProgress. */
    void onSeeking(SeekParams seekParams);

    /** A drag started. */
    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /** A drag ended. */
    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
