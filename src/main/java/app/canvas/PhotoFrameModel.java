/*
 * Describes a photo frame element as a WidgetData of type "photoFrame". It holds three photo URI
 * strings, a frame scale, a tag, its own Size and four optional margins. The constructor sets
 * every string to empty, the scale to 1.0 and the size to Integer.MIN_VALUE in both dimensions, so
 * the getters return non-null values from the start. The string and size setters keep that by
 * rejecting null. The margins are boxed Floats that stay null until their setters run.
 */
package app.canvas;

import android.util.Size;

import app.annotation.Ignore;
import app.widget.WidgetData;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoFrameModel extends WidgetData {
    public String photoUri;
    public String fullUri;
    public String thumbUri;
    public float frameScale;

    /**
     * Starts with a 0x0 container.
     */
    public PhotoFrameModel() {
        this(new Size(0, 0));
    }

    /**
     * The containerSize goes to the superclass. This model's own size field is a separate value,
     * set at the end of the constructor.
     */
    public PhotoFrameModel(Size size) {
        super(size);
        Intrinsics.checkNotNullParameter(size, "containerSize");
        setType("photoFrame");
        this.photoUri = "";
        this.fullUri = "";
        this.thumbUri = "";
        this.tag = "";
        this.frameScale = 1.0f;
        this.size = new Size(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public final String getThumbUri() {
        return this.thumbUri;
    }

    public final void setThumbUri(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.thumbUri = value;
    }

    public final String getFullUri() {
        return this.fullUri;
    }

    public final void setFullUri(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.fullUri = value;
    }

    public final float getFrameScale() {
        return this.frameScale;
    }

    /**
     * There is no range check: zero or negative values are stored as given.
     */
    public final void setFrameScale(float frameScale) {
        this.frameScale = frameScale;
    }

    @Ignore
    public String tag;
    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.tag = value;
    }

    public final String getPhotoUri() {
        return this.photoUri;
    }
    public final void setPhotoUri(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.photoUri = value;
    }

    @Ignore
    public Size size;

    public final Size getSize() {
        return this.size;
    }
    public final void setSize(Size size) {
        Intrinsics.checkNotNullParameter(size, "<set-?>");
        this.size = size;
    }

    /**
     * A null margin means no value has been set. Each margin setter accepts null and so can clear
     * it again.
     */
    public Float leftMargin;
    public final void setLeftMargin(Float value) {
        this.leftMargin = value;
    }

    public Float topMargin;
    public final void setTopMargin(Float value) {
        this.topMargin = value;
    }

    public Float rightMargin;
    public final void setRightMargin(Float value) {
        this.rightMargin = value;
    }

    public Float bottomMargin;
    public final void setBottomMargin(Float value) {
        this.bottomMargin = value;
    }
}
