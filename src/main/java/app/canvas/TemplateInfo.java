/*
 * Bundles a template id, its integer canvas size and the widget data placed on it; the constructor
 * rejects null for each.
 */
package app.canvas;

import app.annotation.Ignore;
import app.widget.WidgetData;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class TemplateInfo {
    public final IntSize size;
    @Ignore
    public final String id;
    public final List<WidgetData> data;

    public TemplateInfo(String id, IntSize size, List<? extends WidgetData> data) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(data, "data");
        this.id = id;
        this.size = size;
        // The caller's list is kept by reference, not copied, so later changes to it show through
        // getData.
        this.data = (List<WidgetData>) data;
    }

    public final List<WidgetData> getData() {
        return this.data;
    }

    public final String getId() {
        return this.id;
    }

    public final IntSize getSize() {
        return this.size;
    }
}
