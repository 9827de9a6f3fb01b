/*
 * Stores a titled aspect ratio with a width and height and turns the title into a float ratio. A
 * "w:h" title gives w / h, the title "原始" gives -1, and any other title falls back to the screen's
 * width over height.
 */
package app.canvas;

import android.content.Context;
import android.util.Size;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

import app.helper.ViewCapture;

public final class AspectRatio {
	public final String title;
	public final int width;
	public final int height;

	public AspectRatio (String ratioTitle, int width, int height) {
		this.title = ratioTitle;
		this.width = width;
		this.height = height;
	}

	public final float calculateRatio (Context context) {
		float ratio;
		// Splitting "16:9" gives two parts, so the ratio is 16 / 9 ≈ 1.78. A title with no colon
		// or several colons goes to the later branches, and non-numeric parts make parseFloat
		// throw.
		List<String> ratioArray = StringsKt.split(this.title, new String[]{":"}, false, 0);
		if (ratioArray.size() == 2) {
			ratio = Float.parseFloat(ratioArray.get(0)) / Float.parseFloat(ratioArray.get(1));
		} else if (Intrinsics.areEqual(this.title, "原始")) {
			ratio = -1f;
		} else {
			Size size = ViewCapture.INSTANCE.getScreenSize(context);
			ratio = size.getWidth() * 1.0f / size.getHeight();
		}
		return ratio;
	}

	public final int getWidth () {
		return this.width;
	}

	public final int getHeight () {
		return this.height;
	}
}
