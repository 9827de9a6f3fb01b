/*
 * Describes the canvas background as widget data. It is centred at ratio 0.5/0.5, covers the full
 * width and height of its container, is not interactive, and starts with a white color and empty
 * cache, url and file paths. getSourceFile resolves filePath only when no cache path is set, and
 * updateUrl replaces url.
 */
package app.canvas;

import android.util.Size;

import java.io.File;

import kotlin.text.StringsKt;

import app.annotation.Ignore;
import app.widget.WidgetData;

public final class BackgroundElement extends WidgetData {
	@Ignore public AspectRatio aspectRatio;

	public String cachePath;

	public String color;

	public String url;

	@Ignore public String filePath;
	public boolean visible;

	@Override public void updateUrl (String url) {
		this.url = url;
	}

	public BackgroundElement (Size containerSize) {
		super(containerSize);

		setType("background");
		setRatioX(0.5f);
		setRatioY(0.5f);
		setWidthRatio(1f);
		setHeightRatio(1f);
		setInteractive(false);
		color = "#ffffff";
		cachePath = "";
		url = "";
		filePath = "";
	}

	public BackgroundElement () {
		// Uses a zero-sized container for callers without a known size; all defaults from the
		// other constructor still apply.
		this(new Size(0, 0));
	}

	public final AspectRatio getAspectRatio () {
		return this.aspectRatio;
	}

	public final String getCachePath () {
		return this.cachePath;
	}

	public final String getColor () {
		return this.color;
	}

	public final String getUrl () {
		return this.url;
	}

	public final String getFilePath () {
		return this.filePath;
	}

	public final boolean isVisible () {
		return this.visible;
	}

	public final void setAspectRatio (AspectRatio aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public final void setCachePath (String cachePath) {
		this.cachePath = cachePath;
	}

	public final void setColor (String color) {
		this.color = color;
	}

	public final void setUrl (String url) {
		this.url = url;
	}

	public final void setFilePath (String filePath) {
		this.filePath = filePath;
	}

	public final void setVisible (boolean visible) {
		this.visible = visible;
	}

	/**
	 * A file is returned only when cachePath is blank and filePath is not. Otherwise
	 * this returns null.
	 */
	@Override public File getSourceFile () {
		// A non-blank cachePath wins, so even a set filePath yields null here.
		if (!StringsKt.isBlank(this.cachePath)) {
			return null;
		} else if (StringsKt.isBlank(this.filePath)) {
			return null;
		} else {
			return new File(this.filePath);
		}
	}
}
