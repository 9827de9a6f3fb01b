/*
 * Stores a canvas element as public fields with final accessors, plus fractions from which
 * updateContainerSize recomputes the pixel centre and size whenever the container changes.
 * getLayoutParams turns that centre and size into frame margins, so the element sits centred on x
 * and y. Subclasses override getSourceFile, getLocalFile and updateUrl when the element shows a
 * file or uses a resource address; here the first two return null and updateUrl does nothing.
 */
package app.widget;

import android.graphics.RectF;
import android.util.Size;
import android.widget.FrameLayout;

import app.annotation.Ignore;

import java.io.File;

/**
 * Base of every canvas element model. Position and size are kept twice: in pixels of the current
 * container (x and y are the element's centre) and as fractions of the container, which is how
 * templates describe them. updateContainerSize turns the fractions into pixels.
 */
public abstract class WidgetData {
    public String type;
    public int zIndex;
    public float x;
    public float y;
    public float width;
    public float height;
    public float ratioX;
    public float ratioY;
    public float widthRatio;
    public float heightRatio;
    public float rotation;
    public float alpha;
    public boolean flipped;
    public boolean interactive;
    public Size containerSize;
    /**
     * Set only from outside through setViewRect; nothing here derives it from the other fields.
     */
    @Ignore
    public RectF viewRect;

    /**
     * Fields not set here start at zero or false, so a new element has no size until
     * updateContainerSize or the setters give it one. It starts fully opaque and able to take
     * touches.
     */
    public WidgetData(Size containerSize) {
        this.containerSize = containerSize;
        this.type = "";
        this.alpha = 1.0f;
        this.interactive = true;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final int getZIndex() {
        return this.zIndex;
    }

    public final void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public final float getX() {
        return this.x;
    }

    /**
     * Setting x, y, width or height changes only the pixels; the fractions stay as they are, so
     * the next updateContainerSize overwrites these values.
     */
    public final void setX(float x) {
        this.x = x;
    }

    public final float getY() {
        return this.y;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final float getWidth() {
        return this.width;
    }

    public final void setWidth(float width) {
        this.width = width;
    }

    public final float getHeight() {
        return this.height;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    public final float getRatioX() {
        return this.ratioX;
    }

    public final void setRatioX(float ratioX) {
        this.ratioX = ratioX;
    }

    public final float getRatioY() {
        return this.ratioY;
    }

    public final void setRatioY(float ratioY) {
        this.ratioY = ratioY;
    }

    public final float getWidthRatio() {
        return this.widthRatio;
    }

    public final void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public final float getHeightRatio() {
        return this.heightRatio;
    }

    public final void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    public final float getRotation() {
        return this.rotation;
    }

    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public final float getAlpha() {
        return this.alpha;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public final boolean isFlipped() {
        return this.flipped;
    }

    public final void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public final boolean isInteractive() {
        return this.interactive;
    }

    public final void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * There is no setter: updateContainerSize is the only way to change the container, and it also
     * recomputes the pixels.
     */
    public final Size getContainerSize() {
        return this.containerSize;
    }

    public final RectF getViewRect() {
        return this.viewRect;
    }

    public final void setViewRect(RectF viewRect) {
        this.viewRect = viewRect;
    }

    /**
     * Places the element in a container of the given size from its fractions: centre and size in
     * pixels are the fractions times the container's width and height.
     */
    public void updateContainerSize(Size containerSize) {
        this.containerSize = containerSize;
        // For ratioX 0.5 and widthRatio 0.25 in a 1080 x 1920 container, x is 540 and width is
        // 270.
        this.x = this.ratioX * containerSize.getWidth();
        this.y = this.ratioY * containerSize.getHeight();
        this.width = this.widthRatio * containerSize.getWidth();
        this.height = this.heightRatio * containerSize.getHeight();
    }

    /**
     * Frame layout params that put the element's box around its centre. A size not known yet
     * (0) wraps the content.
     */
    public final FrameLayout.LayoutParams getLayoutParams() {
        // The casts truncate, so a width of 0.6 becomes 0 and the element wraps its content.
        int w = (int) this.width;
        int h = (int) this.height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                w == 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : w,
                h == 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : h);
        // Each margin is the centre less half the size: centre (540, 960) with size 270 x 100
        // gives left 405 and top 910.
        params.leftMargin = (int) (this.x - this.width / 2f);
        params.topMargin = (int) (this.y - this.height / 2f);
        return params;
    }

    /** The file the element shows, when it shows one. */
    public File getSourceFile() {
        return null;
    }

    /** The local copy of the element's resource, when it has one. */
    public File getLocalFile() {
        return null;
    }

    /** Points the element at another resource address. */
    public void updateUrl(String url) {
    }

    @Override
    public String toString() {
        // Lists only the pixel values; the fractions, container size and view rect are left out.
        return "WidgetData(type='" + this.type + "', zIndex=" + this.zIndex + ", x=" + this.x + ", y=" + this.y
                + ", width=" + this.width + ", height=" + this.height + ", rotation=" + this.rotation
                + ", alpha=" + this.alpha + ", flipped=" + this.flipped + ", interactive=" + this.interactive + ")";
    }
}
