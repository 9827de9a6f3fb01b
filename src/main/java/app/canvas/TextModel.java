/*
 * Describes a text element as a WidgetData of type "text". It holds the content, a colour string,
 * font name, alias and file path, spacing, alignment and orientation, plus two linked size values,
 * scale and textSizeRatio. setScale derives the ratio as the default text size times scale over
 * the container width. updateContainerSize works the other way: it turns the stored ratio and the
 * new width into a scale and passes it to setScale, which then recomputes the ratio from
 * getContainerSize(). loadTypeface turns fontFilePath into a Typeface when that file exists.
 */
package app.canvas;

import android.graphics.Typeface;
import android.text.Layout;
import android.util.Size;

import app.annotation.Ignore;
import puzzle.widget.TextWidgetView;
import app.widget.WidgetData;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class TextModel extends WidgetData {
    public String text;
    public String textColor;
    public String fontName;
    /**
     * Local font file read by loadTypeface; empty until set.
     */
    @Ignore
    public String fontFilePath;
    public String fontAlias;
    public float letterSpacing;
    public float lineSpacing;
    /**
     * Holds a TextWidgetView.TextAlign value, which getLayoutAlignment converts.
     */
    public int textAlign;
    public int orientation;
    @Ignore
    public float scale;

    public TextModel() {
        this(new Size(0, 0));
    }

    /**
     * Defaults are colour "#000000", line spacing multiplier 1.0, letter spacing 0, left alignment
     * and static layout. Scale is assigned directly, not through setScale, so textSizeRatio stays
     * 0 here.
     */
    public TextModel(Size size) {
        super(size);
        Intrinsics.checkNotNullParameter(size, "containerSize");
        setType("text");
        this.text = "";
        this.fontAlias = "";
        this.fontName = "";
        this.fontFilePath = "";
        this.textColor = "#000000";
        this.lineSpacing = 1.0f;
        this.textAlign = TextWidgetView.TextAlign.INSTANCE.getLeft();
        this.orientation = TextWidgetView.LayoutMode.INSTANCE.getStatic();
        this.scale = 1.0f;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.text = value;
    }

    public final float getScale() {
        return this.scale;
    }

    public final int getTextAlign() {
        return this.textAlign;
    }

    public final void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public final Layout.Alignment getLayoutAlignment() {
        // Left maps to ALIGN_NORMAL and center to ALIGN_CENTER. Every other value, including
        // unknown ones, maps to ALIGN_OPPOSITE.
        return this.textAlign == TextWidgetView.TextAlign.INSTANCE.getLeft() ? Layout.Alignment.ALIGN_NORMAL : this.textAlign == TextWidgetView.TextAlign.INSTANCE.getCenter() ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE;
    }

    /**
     * Text size as a fraction of the container width. setTextSizeRatio stores it without touching
     * scale, so the two agree again only after setScale or updateContainerSize runs.
     */
    public float textSizeRatio;

    public final void setTextSizeRatio(float value) {
        this.textSizeRatio = value;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final String getFontName() {
        return this.fontName;
    }

    public final void setFontName(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.fontName = value;
    }

    public final String getFontAlias() {
        return this.fontAlias;
    }

    public final void setFontAlias(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.fontAlias = value;
    }

    public final void setLetterSpacing(float value) {
        this.letterSpacing = value;
    }

    public final void setLineSpacing(float value) {
        this.lineSpacing = value;
    }

    public final String getFontFilePath() {
        return this.fontFilePath;
    }

    public final void setFontFilePath(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.fontFilePath = value;
    }

    /**
     * Scales the shared default text size by this model's scale; a scale of 1.0 returns the
     * default itself.
     */
    public final float getScaledTextSize() {
        return TextWidgetView.Companion.getDefaultTextSize() * this.scale;
    }

    @Override
    public String toString() {
        // Labels the text part TextWidgetModel and prints lineSpacing as lineSpacingMultiplier.
        return super.toString() + " TextWidgetModel(text='" + this.text + "', textColor='" + this.textColor + "', scale=" + this.scale + ", font='" + this.fontName + "', textSizeRatio=" + this.textSizeRatio + ", lineSpacingMultiplier=" + this.lineSpacing + ", letterSpacing=" + this.letterSpacing + ", textAlign='" + this.textAlign + "', alpha=" + getAlpha() + ", orientation='" + this.orientation + "')";
    }

    /**
     * Returns null when no file exists at fontFilePath.
     */
    public final Typeface loadTypeface() {
        File file = new File(this.fontFilePath);
        if (file.exists()) {
            return Typeface.createFromFile(file);
        }
        return null;
    }

    public final float getLineSpacing() {
        return this.lineSpacing;
    }

    public final float getLetterSpacing() {
        return this.letterSpacing;
    }

    @Override
    public void updateContainerSize(Size size) {
        Intrinsics.checkNotNullParameter(size, "containerSize");
        super.updateContainerSize(size);
        // Example: ratio 0.05 and width 800 give a text size of 40, and with a default size of 40
        // that is scale 1.0. The superclass update runs first, before setScale reads
        // getContainerSize().
        setScale((this.textSizeRatio * size.getWidth()) / TextWidgetView.Companion.getDefaultTextSize());
    }

    public final String getTextColor() {
        return this.textColor;
    }

    public final void setTextColor(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.textColor = value;
    }

    public final int getOrientation() {
        return this.orientation;
    }

    // The ratio is taken from the text size with the new scale applied.
    public final void setScale(float scale) {
        // Example: new scale 2 with base 40 gives 80, and 80 divided by width 800 gives 0.1. A
        // zero width yields Infinity or NaN in float arithmetic, not an exception.
        this.scale = scale;
        this.textSizeRatio = getScaledTextSize() / getContainerSize().getWidth();
    }
}
