/*
 * Represents one widget of an adjustable layout drawn on a Canvas: its edges in container pixels,
 * its photo content with filter state and bitmaps, and links to neighbouring widgets on each side.
 * updateBounds places the edges from stored ratios, and getBounds pulls them inward for drawing.
 * The nudge methods move a shared edge by shifting the matching edge of every linked widget, and
 * refuse when the widgets on the shrinking side are already at or below a minimum size.
 * drawHandles draws a bar on each linked side and records both its drawn rect and a wider hit
 * rect. hitTest reads those rects, so it only finds handles after a draw while selected.
 */
package app.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util.DensityUtil;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class Widget {

    /**
     * Edge coordinates in container pixels. They stay at -1 until updateBounds sets them or a
     * nudge through a neighbour's links moves them.
     */
    public float left = -1;
    public float top = -1;
    public float right = -1;
    public float bottom = -1;

    /**
     * drawOutline and drawHandles draw nothing while this is false.
     */
    public boolean selected;

    /**
     * Both default to 0, in which case getBounds returns the raw edges unchanged.
     */
    public float handleOffset;
    public float handleSize;

    /**
     * Fractions of the container size, read only by updateBounds. Setting them leaves the edges
     * where they are until updateBounds runs.
     */
    public float ratioX;
    public float ratioY;
    public float widthRatio;
    public float heightRatio;
    /**
     * The filter fields and photoPath describe the content and move with it in swapWith.
     */
    public float filterIntensity = 1;
    public String photoPath = "";
    public String filterId = "";

    /**
     * A null links object marks a side with no neighbours. On that side getBounds insets by
     * handleOffset, drawHandles draws no handle, and the nudge method moves nothing.
     */
    public WidgetLinks leftLinks;
    public WidgetLinks topLinks;
    public WidgetLinks rightLinks;
    public WidgetLinks bottomLinks;

    /**
     * Drawn handle rectangles, reused and overwritten by each drawHandles call while selected.
     */
    public RectF leftRect = new RectF();
    public RectF topRect = new RectF();
    public RectF rightRect = new RectF();
    public RectF bottomRect = new RectF();

    /**
     * Handle touch areas read by hitTest. They start empty, and an empty RectF contains no point,
     * so hitTest returns NONE until handles have been drawn.
     */
    public RectF leftHitRect = new RectF();
    public RectF topHitRect = new RectF();
    public RectF rightHitRect = new RectF();
    public RectF bottomHitRect = new RectF();

    /**
     * The three bitmaps are only stored and returned here, and swapWith exchanges them as a set.
     */
    public Bitmap bitmap;
    public Bitmap filterBitmap;

    public Bitmap filteredBitmap;

    public final void setRatioX(float value) {
        this.ratioX = value;
    }

    public final void setRatioY(float value) {
        this.ratioY = value;
    }

    public final void setWidthRatio(float value) {
        this.widthRatio = value;
    }

    public final void setHeightRatio(float value) {
        this.heightRatio = value;
    }

    public final float getHandleOffset() {
        return this.handleOffset;
    }

    public final void setHandleOffset(float value) {
        this.handleOffset = value;
    }

    public final float getHandleSize() {
        return this.handleSize;
    }

    public final void setHandleSize(float value) {
        this.handleSize = value;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final String getPhotoPath() {
        return this.photoPath;
    }

    public final void setPhotoPath(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.photoPath = value;
    }

    public final String getFilterId() {
        return this.filterId;
    }

    public final void setFilterId(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.filterId = value;
    }

    public final float getFilterIntensity() {
        return this.filterIntensity;
    }

    public final void setFilterIntensity(float value) {
        this.filterIntensity = value;
    }

    public final void setSelected(boolean value) {
        this.selected = value;
    }

    public final void setLeftLinks(WidgetLinks widgetLinks) {
        this.leftLinks = widgetLinks;
    }

    public final void setTopLinks(WidgetLinks widgetLinks) {
        this.topLinks = widgetLinks;
    }

    public final void setRightLinks(WidgetLinks widgetLinks) {
        this.rightLinks = widgetLinks;
    }

    public final void setBottomLinks(WidgetLinks widgetLinks) {
        this.bottomLinks = widgetLinks;
    }

    public final void setFilteredBitmap(Bitmap bitmap) {
        this.filteredBitmap = bitmap;
    }

    /**
     * ratioX and ratioY give the top-left corner as a fraction of the container. widthRatio and
     * heightRatio give width and height as fractions. Example: container 1000x800, ratioX 0.1,
     * widthRatio 0.5, ratioY 0.25, heightRatio 0.5 gives left 100, right 600, top 200, bottom 600.
     */
    public final void updateBounds(int containerWidth, int containerHeight) {
        // There is no clamping: ratios below 0, or a position plus size past 1, place edges
        // outside the container.
        float width = containerWidth;
        this.left = width * this.ratioX;
        float height = containerHeight;
        this.top = height * this.ratioY;
        this.right = this.left + (width * this.widthRatio);
        this.bottom = this.top + (height * this.heightRatio);
    }

    /**
     * Only content is exchanged: photoPath, filterId, filterIntensity and the three bitmaps. Edges,
     * links, selection and handle settings stay with each widget, so the layout is unchanged.
     */
    public final void swapWith(Widget another) {
        // Passing this widget itself leaves every field unchanged.
        Intrinsics.checkNotNullParameter(another, "another");
        String photoPath = this.photoPath;
        this.photoPath = another.photoPath;
        another.photoPath = photoPath;
        String filterId = this.filterId;
        this.filterId = another.filterId;
        another.filterId = filterId;
        float filterIntensity = this.filterIntensity;
        this.filterIntensity = another.filterIntensity;
        another.filterIntensity = filterIntensity;
        Bitmap bitmap = this.bitmap;
        this.bitmap = another.bitmap;
        another.bitmap = bitmap;
        Bitmap filterBitmap = this.filterBitmap;
        this.filterBitmap = another.filterBitmap;
        another.filterBitmap = filterBitmap;
        Bitmap filteredBitmap = this.filteredBitmap;
        this.filteredBitmap = another.filteredBitmap;
        another.filteredBitmap = filteredBitmap;
    }

    // Moves the shared bottom edge unless a linked widget would shrink to minSize or below.
    public final void nudgeBottom(int delta, int minSize) {
        // For delta < 0 the line moves up, so the widgets above it, held in first, shrink, and the
        // smallest of their getHeight values must exceed minSize. If that list is non-null but
        // empty, this throws NoSuchElementException. With no links the minimum stays 0, so any
        // minSize of 0 or more returns early.
        if (delta < 0) {
            float minHeight = 0.0f;
            if (this.bottomLinks != null && this.bottomLinks.getFirst() != null) {
                Iterator<Widget> iterator = this.bottomLinks.getFirst().iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                minHeight = iterator.next().getHeight();
                while (iterator.hasNext()) {
                    minHeight = Math.min(minHeight, iterator.next().getHeight());
                }
            }
            // The check does not subtract delta. Example: linked heights 120 and 90 with minSize
            // 100 give 90, and the nudge is refused; heights 150 and 120 pass, and the full delta
            // is applied.
            if (minHeight <= minSize) {
                return;
            }
        }
        // For delta > 0 the widgets below the line, held in second, shrink instead. A zero delta
        // skips both checks, and the loops below add nothing.
        if (delta > 0) {
            float minHeight = 0.0f;
            if (this.bottomLinks != null && this.bottomLinks.getSecond() != null) {
                Iterator<Widget> iterator = this.bottomLinks.getSecond().iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                minHeight = iterator.next().getHeight();
                while (iterator.hasNext()) {
                    minHeight = Math.min(minHeight, iterator.next().getHeight());
                }
            }
            if (minHeight <= minSize) {
                return;
            }
        }
        // Only edge fields change: first widgets move their bottom and second widgets their top,
        // both by the same delta. The ratios are left as they are, and updateBounds recomputes
        // edges from them.
        if (this.bottomLinks != null && this.bottomLinks.getFirst() != null) {
            for (Widget widget : this.bottomLinks.getFirst()) {
                widget.bottom += delta;
            }
        }
        if (this.bottomLinks != null && this.bottomLinks.getSecond() != null) {
            for (Widget widget : this.bottomLinks.getSecond()) {
                widget.top += delta;
            }
        }
    }

    // Moves the shared left edge unless a linked widget would shrink to minSize or below.
    public final void nudgeLeft(int delta, int minSize) {
        // Mirrors nudgeBottom on the horizontal axis, with the same empty-list exception and early
        // return. leftLinks.first are the widgets right of the line, whose left edge moves; second
        // are those left of it, whose right edge moves. Moving left (delta < 0) shrinks second,
        // and moving right shrinks first.
        if (delta < 0) {
            float minWidth = 0.0f;
            if (this.leftLinks != null && this.leftLinks.getSecond() != null) {
                Iterator<Widget> iterator = this.leftLinks.getSecond().iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                minWidth = iterator.next().getWidth();
                while (iterator.hasNext()) {
                    minWidth = Math.min(minWidth, iterator.next().getWidth());
                }
            }
            if (minWidth <= minSize) {
                return;
            }
        }
        if (delta > 0) {
            float minWidth = 0.0f;
            if (this.leftLinks != null && this.leftLinks.getFirst() != null) {
                Iterator<Widget> iterator = this.leftLinks.getFirst().iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                minWidth = iterator.next().getWidth();
                while (iterator.hasNext()) {
                    minWidth = Math.min(minWidth, iterator.next().getWidth());
                }
            }
            if (minWidth <= minSize) {
                return;
            }
        }
        if (this.leftLinks != null && this.leftLinks.getFirst() != null) {
            for (Widget widget : this.leftLinks.getFirst()) {
                widget.left += delta;
            }
        }
        if (this.leftLinks != null && this.leftLinks.getSecond() != null) {
            for (Widget widget : this.leftLinks.getSecond()) {
                widget.right += delta;
            }
        }
    }

    // Moves the shared right edge unless a linked widget would shrink to minSize or below.
    public final void nudgeRight(int delta, int minSize) {
        // For rightLinks the roles swap: first are the widgets left of the line, whose right edge
        // moves, and second those right of it, whose left edge moves. A delta below 0 checks
        // first, and a delta above 0 checks second.
        if (delta < 0) {
            float minWidth = 0.0f;
            if (this.rightLinks != null && this.rightLinks.getFirst() != null) {
                Iterator<Widget> iterator = this.rightLinks.getFirst().iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                minWidth = iterator.next().getWidth();
                while (iterator.hasNext()) {
                    minWidth = Math.min(minWidth, iterator.next().getWidth());
                }
            }
            if (minWidth <= minSize) {
                return;
            }
        }
        if (delta > 0) {
            float minWidth = 0.0f;
            if (this.rightLinks != null && this.rightLinks.getSecond() != null) {
                Iterator<Widget> iterator = this.rightLinks.getSecond().iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                minWidth = iterator.next().getWidth();
                while (iterator.hasNext()) {
                    minWidth = Math.min(minWidth, iterator.next().getWidth());
                }
            }
            if (minWidth <= minSize) {
                return;
            }
        }
        if (this.rightLinks != null && this.rightLinks.getFirst() != null) {
            for (Widget widget : this.rightLinks.getFirst()) {
                widget.right += delta;
            }
        }
        if (this.rightLinks != null && this.rightLinks.getSecond() != null) {
            for (Widget widget : this.rightLinks.getSecond()) {
                widget.left += delta;
            }
        }
    }

    // Moves the shared top edge unless a linked widget would shrink to minSize or below.
    public final void nudgeTop(int delta, int minSize) {
        // For topLinks, first are the widgets below the line, whose top moves, and second those
        // above, whose bottom moves. Moving up (delta < 0) checks second, and moving down checks
        // first.
        if (delta < 0) {
            float minHeight = 0.0f;
            if (this.topLinks != null && this.topLinks.getSecond() != null) {
                Iterator<Widget> iterator = this.topLinks.getSecond().iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                minHeight = iterator.next().getHeight();
                while (iterator.hasNext()) {
                    minHeight = Math.min(minHeight, iterator.next().getHeight());
                }
            }
            if (minHeight <= minSize) {
                return;
            }
        }
        if (delta > 0) {
            float minHeight = 0.0f;
            if (this.topLinks != null && this.topLinks.getFirst() != null) {
                Iterator<Widget> iterator = this.topLinks.getFirst().iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                minHeight = iterator.next().getHeight();
                while (iterator.hasNext()) {
                    minHeight = Math.min(minHeight, iterator.next().getHeight());
                }
            }
            if (minHeight <= minSize) {
                return;
            }
        }
        if (this.topLinks != null && this.topLinks.getFirst() != null) {
            for (Widget widget : this.topLinks.getFirst()) {
                widget.top += delta;
            }
        }
        if (this.topLinks != null && this.topLinks.getSecond() != null) {
            for (Widget widget : this.topLinks.getSecond()) {
                widget.bottom += delta;
            }
        }
    }

    /**
     * The stroke is centred on the path, so the rectangle is pulled in by half the stroke width to
     * keep the whole line inside getBounds. Example: a stroke width of 4 moves each side 2 inward.
     */
    public final void drawOutline(Canvas canvas, Paint paint, float cornerRadius) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(paint, "paint");
        if (this.selected) {
            float halfStroke = paint.getStrokeWidth() / 2.0f;
            RectF bounds = getBounds();
            canvas.drawRoundRect(bounds.left + halfStroke, bounds.top + halfStroke, bounds.right - halfStroke, bounds.bottom - halfStroke, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Result of hitTest; NONE when no handle hit area contains the point.
     */
    public enum HitSide {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        NONE
    }

    /**
     * Neighbours along one side. first lists widgets whose edge of the same name lies on the
     * shared line (leftLinks.first have their left edge moved); second lists those whose opposite
     * edge lies on it. Both lists start empty and must hold at least one widget whenever a nudge
     * check reads them.
     */
    public static final class WidgetLinks {
        public List<Widget> first = new ArrayList<>();
        public List<Widget> second = new ArrayList<>();

        public final List<Widget> getSecond() {
            return this.second;
        }

        public final List<Widget> getFirst() {
            return this.first;
        }
    }

    public final Bitmap getFilteredBitmap() {
        return this.filteredBitmap;
    }

    public final Bitmap getFilterBitmap() {
        return this.filterBitmap;
    }

    public final void setFilterBitmap(Bitmap bitmap) {
        this.filterBitmap = bitmap;
    }

    /**
     * Draws nothing unless selected, and only on sides whose links are set. The handleSize and
     * handleOffset parameters are independent of the fields of the same names that getBounds uses.
     */
    public final void drawHandles(Canvas canvas, Paint paint, int handleSize, int handleOffset, float lengthRatio, float cornerRadius) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(paint, "paint");
        if (!this.selected) {
            return;
        }
        // Integer division: a handleOffset of 5 gives an inset of 2. Each bar is handleSize thick
        // and centred on a line this far inside the drawn edge.
        int inset = handleOffset / 2;
        if (this.leftLinks != null) {
            float halfSize = handleSize / 2.0f;
            float handleLeft = getBounds().left + inset - halfSize;
            // lengthRatio is the fraction of the side the handle covers, centred on it. Example:
            // height 200 and lengthRatio 0.4 give an 80-tall handle starting 60 below the top.
            float handleTop = getBounds().top + getHeight() * (1 - lengthRatio) / 2;
            float handleRight = getBounds().left + inset + halfSize;
            float handleBottom = getHeight() * lengthRatio + handleTop;
            // The hit area reaches 10 dp past the bar on both sides across the edge, but not along
            // it, so a touch slightly off a thin bar still registers.
            this.leftHitRect.set(handleLeft - DensityUtil.INSTANCE.dp(10), handleTop, DensityUtil.INSTANCE.dp(10) + handleRight, handleBottom);
            this.leftRect.set(handleLeft, handleTop, handleRight, handleBottom);
            canvas.drawRoundRect(this.leftRect, cornerRadius, cornerRadius, paint);
        }
        // Top and bottom handles swap axes: lengthRatio applies to the width, and the 10 dp
        // widening is vertical.
        if (this.topLinks != null) {
            float handleLeft = getBounds().left + getWidth() * (1 - lengthRatio) / 2;
            float size = handleSize;
            float handleTop = getBounds().top + inset - size / 2.0f;
            float handleRight = getWidth() * lengthRatio + handleLeft;
            float handleBottom = size + handleTop;
            this.topHitRect.set(handleLeft, handleTop - DensityUtil.INSTANCE.dp(10), handleRight, DensityUtil.INSTANCE.dp(10) + handleBottom);
            this.topRect.set(handleLeft, handleTop, handleRight, handleBottom);
            canvas.drawRoundRect(this.topRect, cornerRadius, cornerRadius, paint);
        }
        if (this.rightLinks != null) {
            float halfSize = handleSize / 2.0f;
            float handleLeft = getBounds().right - inset - halfSize;
            float handleTop = getBounds().top + getHeight() * (1 - lengthRatio) / 2;
            float handleRight = getBounds().right - inset + halfSize;
            float handleBottom = getHeight() * lengthRatio + handleTop;
            this.rightHitRect.set(handleLeft - DensityUtil.INSTANCE.dp(10), handleTop, DensityUtil.INSTANCE.dp(10) + handleRight, handleBottom);
            this.rightRect.set(handleLeft, handleTop, handleRight, handleBottom);
            canvas.drawRoundRect(this.rightRect, cornerRadius, cornerRadius, paint);
        }
        if (this.bottomLinks != null) {
            float handleLeft = getBounds().left + getWidth() * (1 - lengthRatio) / 2;
            float size = handleSize;
            float handleTop = getBounds().bottom - inset - size / 2.0f;
            float handleRight = getWidth() * lengthRatio + handleLeft;
            float handleBottom = size + handleTop;
            this.bottomHitRect.set(handleLeft, handleTop - DensityUtil.INSTANCE.dp(10), handleRight, DensityUtil.INSTANCE.dp(10) + handleBottom);
            this.bottomRect.set(handleLeft, handleTop, handleRight, handleBottom);
            canvas.drawRoundRect(this.bottomRect, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Measured on getBounds, so the insets are subtracted. Example: top 0, bottom 300, no links
     * and handleOffset 10 give 280.
     */
    public final float getHeight() {
        return getBounds().bottom - getBounds().top;
    }

    public final float getWidth() {
        return getBounds().right - getBounds().left;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    // Edges with linked neighbours are inset by half the handle size, free edges by the handle offset.
    public final RectF getBounds() {
        // Each set call replaces one side and carries the others over from rectF, which starts at
        // zero. Example: left 100 with leftLinks set and handleSize 20 gives 110; with no links
        // and handleOffset 8 it gives 108.
        RectF rectF = new RectF();
        rectF.set(this.leftLinks == null ? this.left + this.handleOffset : this.left + (this.handleSize / 2.0f), rectF.top, rectF.right, rectF.bottom);
        rectF.set(rectF.left, this.topLinks == null ? this.top + this.handleOffset : this.top + (this.handleSize / 2.0f), rectF.right, rectF.bottom);
        rectF.set(rectF.left, rectF.top, this.rightLinks == null ? this.right - this.handleOffset : this.right - (this.handleSize / 2.0f), rectF.bottom);
        rectF.set(rectF.left, rectF.top, rectF.right, this.bottomLinks == null ? this.bottom - this.handleOffset : this.bottom - (this.handleSize / 2.0f));
        return rectF;
    }

    /**
     * Sides are tried in the order left, top, right, bottom, so where hit areas overlap near a
     * corner the earlier side wins. The rects keep the values from the last draw made while
     * selected.
     */
    public final HitSide hitTest(float x, float y) {
        if (this.leftHitRect.contains(x, y)) {
            return HitSide.LEFT;
        }
        if (this.topHitRect.contains(x, y)) {
            return HitSide.TOP;
        }
        if (this.rightHitRect.contains(x, y)) {
            return HitSide.RIGHT;
        }
        return this.bottomHitRect.contains(x, y) ? HitSide.BOTTOM : HitSide.NONE;
    }

    public final WidgetLinks getLeftLinks() {
        return this.leftLinks;
    }

    public final WidgetLinks getTopLinks() {
        return this.topLinks;
    }

    public final WidgetLinks getRightLinks() {
        return this.rightLinks;
    }

    public final WidgetLinks getBottomLinks() {
        return this.bottomLinks;
    }
}
