/*
 * Describes an image placed on the canvas as widget data, with opacity, per-axis scale, a filter
 * name and naming fields. The class has two file lookups. getLocalFile resolves fileName through
 * the resource file manager's filter-file lookup, while getSourceFile treats url as a local path.
 * updateUrl and setUrl both replace url, and the constructor sets type "image" with empty strings.
 */
package app.canvas;

import android.content.Context;
import android.util.Size;

import java.io.File;

import kotlin.text.StringsKt;

import app.annotation.Ignore;
import app.helper.ResourceFileManager;
import app.widget.WidgetData;

public final class ImageElement extends WidgetData {
	public float opacity;
	public String url;
	public String extension;
	public String fileName;
	public String sourceName;
	@Ignore public String filter;
	@Ignore public float scaleX;
	@Ignore public float scaleY;

	public final File getLocalFile (Context context) {
		// fileName is passed as the id for the filter-file lookup, together with the given
		// context.
		return ResourceFileManager.INSTANCE.getFilterFileById(context, this.fileName);
	}

	/**
	 * url is used directly as a local file path. The result is null when url is blank.
	 */
	@Override public File getSourceFile () {
		// A non-blank url such as "/sdcard/a.png" becomes new File("/sdcard/a.png") with no
		// existence check.
		return StringsKt.isBlank(this.url)
				? null
				: new File(this.url);
	}

	@Override public void updateUrl (String url) {
		this.url = url;
	}

	public ImageElement () {
		// Uses a zero-sized container; the other constructor sets every field default.
		this(new Size(0, 0));
	}

	public ImageElement (Size containerSize) {
		super(containerSize);

		setType("image");
		this.sourceName = "";
		this.url = "";
		this.fileName = "";
		this.extension = "";
		this.filter = "";
		// These are neutral starting values: opacity 1 and a scale factor of 1 on each axis.
		this.opacity = 1.0f;
		this.scaleX = 1.0f;
		this.scaleY = 1.0f;
	}

	public final String getExtension () {
		return this.extension;
	}

	public final String getFileName () {
		return this.fileName;
	}

	public final float getOpacity () {
		return this.opacity;
	}

	public final String getUrl () {
		return this.url;
	}

	public final String getSourceName () {
		return this.sourceName;
	}

	public final String getFilter () {
		return this.filter;
	}

	public final float getScaleY () {
		return this.scaleY;
	}

	public final float getScaleX () {
		return this.scaleX;
	}

	public final void setExtension (String extension) {
		this.extension = extension;
	}

	public final void setFileName (String fileName) {
		this.fileName = fileName;
	}

	public final void setOpacity (float opacity) {
		this.opacity = opacity;
	}

	public final void setUrl (String url) {
		this.url = url;
	}

	public final void setSourceName (String sourceName) {
		this.sourceName = sourceName;
	}

	public final void setFilter (String filter) {
		this.filter = filter;
	}

	public final void setScaleY (float scaleY) {
		this.scaleY = scaleY;
	}

	public final void setScaleX (float scaleX) {
		this.scaleX = scaleX;
	}
}
