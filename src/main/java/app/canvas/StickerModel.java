/*
 * Describes a sticker element as a WidgetData of type "sticker" with a name, a source id, a remote
 * URL, a local file path and a scale. It overrides two superclass hooks: updateUrl replaces the
 * stored URL, and getLocalFile yields a File built from filePath only when the sticker has no
 * name.
 */
package app.canvas;

import android.util.Size;

import app.annotation.Ignore;
import app.widget.WidgetData;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.io.File;

public final class StickerModel extends WidgetData {
    public String name;
    public int sourceId;
    public String url;
    @Ignore
    public String filePath;
    @Ignore
    public float scale;

    /**
     * Starts with a 0x0 container.
     */
    public StickerModel() {
        this(new Size(0, 0));
    }

    /**
     * Strings start empty and scale starts at 1.0. A fresh sticker is therefore unnamed but has a
     * blank path, so getLocalFile returns null until setFilePath is called.
     */
    public StickerModel(Size size) {
        super(size);
        Intrinsics.checkNotNullParameter(size, "containerSize");
        setType("sticker");
        this.name = "";
        this.url = "";
        this.filePath = "";
        this.scale = 1.0f;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.url = value;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final void setFilePath(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.filePath = value;
    }

    public final float getScale() {
        return this.scale;
    }

    public final void setScale(float value) {
        this.scale = value;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.name = value;
    }

    @Override
    public void updateUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
    }

    // Only unnamed stickers with a stored file path resolve to a local file.
    @Override
    public File getLocalFile() {
        // isBlank treats whitespace-only text as blank, so a name made only of spaces counts as
        // unnamed.
        if (!StringsKt.isBlank(this.name)) {
            return null;
        }
        if (StringsKt.isBlank(this.filePath)) {
            return null;
        }
        // The File is only constructed here; whether it exists is not checked.
        return new File(this.filePath);
    }

    public final void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
