/*
 * Paints soft shadows whose gradient runs from startColor through midColor to the transparent
 * endColor, all three derived from one base color. drawEdge fills a rectangle with a vertical
 * linear gradient. drawCorner fills an arc wedge with a radial gradient and scales it into an
 * ellipse to match the shape of the bounds. Both draw under a caller-supplied matrix inside save
 * and restore, and both change the RectF they are given. The static color and stop arrays are
 * shared by all instances and refilled on every draw just before the shader is built, so their
 * contents only describe the most recent call.
 */
package app.widget.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {
    public static final int[] LINEAR_COLORS;
    public static final float[] LINEAR_STOPS;
    public static final int[] RADIAL_COLORS;
    public static final float[] RADIAL_STOPS;
    public final Paint cornerPaint;
    public final Paint cornerShadowPaint;
    public final Path cornerPath = new Path();
    public final Paint edgeShadowPaint;
    public int endColor;
    public int midColor;
    public int startColor;
    public Paint edgePaint = new Paint();

    static {
        int[] radialColors = new int[4];
        radialColors[0] = 0;
        RADIAL_COLORS = radialColors;
        float[] radialStops = new float[4];
        // Stops 1 and 2 are recomputed on every drawCorner call from the shadow radius; only stops
        // 0 and 3 stay fixed.
        radialStops[0] = 0;
        radialStops[1] = 0;
        radialStops[2] = .5f;
        radialStops[3] = 1f;
        RADIAL_STOPS = radialStops;
        int[] linearColors = new int[3];
        LINEAR_COLORS = linearColors;
        float[] linearStops = new float[3];
        linearStops[0] = 0;
        linearStops[1] = .5f;
        linearStops[2] = 1f;
        LINEAR_STOPS = linearStops;
    }
    public ShadowDrawer() {
        // Uses black as the base color.
        this(Color.BLACK);
    }

    public ShadowDrawer(int color) {
        cornerPaint = new Paint();
        setShadowColors(color);
        edgePaint.setColor(Color.TRANSPARENT);
        // Dithering reduces banding in the gradients; edgeShadowPaint copies this flag and the
        // fill style.
        cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
        cornerShadowPaint.setStyle(Paint.Style.FILL);
        edgeShadowPaint = new Paint(cornerShadowPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF bounds, int shadowRadius, float startAngle, float sweepAngle) {
        final Path path = cornerPath;
        final boolean reverse = sweepAngle < 0;
        // With a negative sweep the colors are reversed, from endColor to startColor. The path is
        // not rebuilt, the bounds are not grown and no clipping is done.
        if (reverse) {
            final int[] colors = RADIAL_COLORS;
            colors[0] = 0;
            colors[1] = endColor;
            colors[2] = midColor;
            colors[3] = startColor;
        } else {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();
            // Grows the bounds by shadowRadius on each side; 20 by 20 bounds with a radius of 5
            // become 30 by 30, so cornerRadius is 15.
            bounds.inset(-shadowRadius, -shadowRadius);
            final int[] colors = RADIAL_COLORS;
            colors[0] = 0;
            colors[1] = startColor;
            colors[2] = midColor;
            colors[3] = endColor;
        }
        // For empty or negative width the method returns before touching the shader or canvas; the
        // forward branch has already enlarged the caller's bounds by then.
        if (bounds.width() / 2 <= 0) {
            return;
        }
        final float cornerRadius = bounds.width() / 2;
        // Marks where the shadow ring starts along the radius. With cornerRadius 15 and
        // shadowRadius 5, offset is 1 - 5/15 = 0.667, giving stops 0, 0.667, 0.833 and 1. The
        // inner part stays fully transparent, and the colors fade over the outer third.
        final float offset = 1 - shadowRadius / cornerRadius;
        final float[] stops = RADIAL_STOPS;
        stops[1] = offset;
        stops[2] = offset + (1 - offset) / 2;
        cornerShadowPaint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(), cornerRadius, RADIAL_COLORS, RADIAL_STOPS, Shader.TileMode.CLAMP));

        canvas.save();
        // The caller's matrix is applied first, so the bounds and path are treated as local
        // coordinates.
        canvas.concat(matrix);

        // 按高宽比缩放，使圆形阴影变为椭圆
        canvas.scale(1, bounds.height()/bounds.width());

        // The DIFFERENCE clip removes the original wedge, so the shadow shows only outside the
        // shape.
        if (!reverse) {
            // 排除控件形状范围
            canvas.clipPath(path, Region.Op.DIFFERENCE);

            // 填充控件形状
            canvas.drawPath(path, edgePaint);
        }

        // useCenter true draws a closed wedge from the center rather than a bare arc.
        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerShadowPaint);

        canvas.restore();
    }

    public Paint getCornerPaint() {
        return cornerPaint;
    }

    /**
     * Mutates bounds: top moves up by shadowRadius and bottom stays; top 0, bottom 10, radius 4
     * gives top -4, bottom 10.
     */
    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int shadowRadius) {
        bounds.bottom += shadowRadius;
        bounds.offset(0, -shadowRadius);

        final int[] colors = LINEAR_COLORS;
        colors[0] = endColor;
        colors[1] = midColor;
        colors[2] = startColor;
        // Runs from the transparent endColor at the raised top to startColor at the original
        // bottom, so the shadow is darkest next to the shape's edge.
        edgeShadowPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                colors, LINEAR_STOPS, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, edgeShadowPaint);
        canvas.restore();
    }

    public void setShadowColors(int baseColor) {
        // The alphas are 0x44 (68 of 255) at start, 0x14 (20) in the middle and 0 at the end.
        // cornerPaint takes startColor, so a corner filled with it matches the darkest part of the
        // shadow.
        startColor = ColorUtils.setAlphaComponent(baseColor, 0x44);
        midColor = ColorUtils.setAlphaComponent(baseColor, 0x14);
        endColor = ColorUtils.setAlphaComponent(baseColor, 0x00);
        cornerPaint.setColor(startColor);
    }

}
