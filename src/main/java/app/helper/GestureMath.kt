/*
 * Stateless helpers for canvas gestures. They compute scale from a finger's distance to an
 * element's centre, rotation as signed degrees between two finger positions around that centre,
 * and angle snapping. They also fit a ratio into a box, detect taps and change one field of a
 * ScaleGestureDetector through reflection. Callers pass in the reference points and down time they
 * saved when the gesture began.
 */
package app.helper

import android.content.Context
import android.graphics.PointF
import android.util.Size
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * Geometry shared by the canvas elements' gestures.
 */
object GestureMath {
    // Degrees within which a rotation sticks to the nearest multiple of 90 (while dragging) or 45
    // (on release).
    private const val SNAP_90_DEGREES = 3f
    /**
     * The 45-degree step catches angles up to 5 degrees away, a wider window than the 3 degrees
     * used for 90.
     */
    private const val SNAP_45_DEGREES = 5f

    // Pixels a finger may travel and still count as a tap.
    private const val TAP_SLOP = 10f

    /**
     * Distance from the finger to the centre over the reference distance, so a finger on the
     * reference circle gives 1.
     */
    fun scaleFactor(point: PointF, center: PointF, baseDistance: Float): Float {
        // For example, a finger 150 px from the centre with baseDistance 100 gives 1.5. A
        // baseDistance of 0 gives Infinity, or NaN with the finger on the centre, rather than an
        // error.
        return hypot(point.x - center.x, point.y - center.y) / baseDistance
    }

    /**
     * Degrees swept around the centre going from one point to the other, in (-180, 180];
     * clockwise on screen is positive.
     */
    fun angleBetween(center: PointF, from: PointF, to: PointF): Float {
        // atan2 gives each point's direction from the centre. Screen y grows downward, so a larger
        // angle means clockwise.
        val fromDegrees = Math.toDegrees(atan2((from.y - center.y).toDouble(), (from.x - center.x).toDouble()))
        val toDegrees = Math.toDegrees(atan2((to.y - center.y).toDouble(), (to.x - center.x).toDouble()))
        var delta = (toDegrees - fromDegrees).toFloat()
        // The raw difference lies in (-360, 360), and one wrap brings it into (-180, 180]. For
        // example, from 170 to -170 is -340; adding 360 gives 20, a short clockwise turn.
        if (delta > 180f) delta -= 360f
        if (delta <= -180f) delta += 360f
        return delta
    }

    /** An angle close to a multiple of 90 becomes that multiple; any other angle is kept. */
    fun snapTo90(context: Context, angle: Float): Float = snap(angle, 90f, SNAP_90_DEGREES)

    /** An angle close to a multiple of 45 becomes that multiple; any other angle is kept. */
    fun snapTo45(angle: Float): Float = snap(angle, 45f, SNAP_45_DEGREES)

    private fun snap(angle: Float, step: Float, within: Float): Float {
        // With step 90 and within 3, 88 rounds to 90 and is off by 2, so 90 is returned. 85 is off
        // by 5 and stays 85. -91 becomes -90. A NaN angle makes roundToInt throw.
        val nearest = (angle / step).roundToInt() * step
        return if (abs(angle - nearest) <= within) nearest else angle
    }

    /**
     * The largest size of the given width/height ratio that fits into width x height.
     */
    fun fitSize(width: Int, height: Int, ratio: Float): Size {
        // A box wider than the ratio is limited by its height, otherwise by its width. For
        // example, 1000 x 500 at ratio 1.0 gives 500 x 500. 500 x 1000 at ratio 0.5 is not wider,
        // so it keeps 500 x 1000. Results are truncated, not rounded.
        return if (width.toFloat() / height > ratio) {
            Size((height * ratio).toInt(), height)
        } else {
            Size(width, (width / ratio).toInt())
        }
    }

    /**
     * A touch is still a tap while the finger stays within a few pixels of where it went down and
     * the press is shorter than a long press.
     */
    fun isTap(downX: Float, downY: Float, x: Float, y: Float, downTime: Long): Boolean {
        // The clock is System.currentTimeMillis, so downTime must come from that clock too and not
        // from MotionEvent's uptime-based down time.
        return hypot(x - downX, y - downY) < TAP_SLOP &&
                System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()
    }

    /**
     * The detector ignores pinches whose fingers are closer than a minimum span; this sets that
     * span to 0 so small elements can be pinched too.
     */
    fun disableMinSpan(detector: ScaleGestureDetector) {
        try {
            // Looks up the platform class's private field by name. If the field is absent or
            // inaccessible, the exception is logged and the detector keeps its minimum span.
            val field = ScaleGestureDetector::class.java.getDeclaredField("mMinSpan")
            field.isAccessible = true
            // Sets the value on this instance only, so other detectors keep their own span.
            field.setInt(detector, 0)
        } catch (e: Exception) {
            app.util.ErrorLogger.log(e.message ?: "mMinSpan")
        }
    }
}
