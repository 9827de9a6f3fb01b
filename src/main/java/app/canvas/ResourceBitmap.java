/*
 * Pairs a drawable resource with a frame sticker action and a corner slot from 1 to 4. The bitmap
 * is decoded from the resources only on the first getBitmap or getWidth call. Each instance also
 * owns a Region created empty, which this class itself never fills.
 */
package app.canvas;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Region;

public final class ResourceBitmap {
	public final Resources resources;

	public final int resourceId;

	public final frame.FrameView.StickerAction action;

	/**
	 * Kotlin's lazy uses synchronized mode by default, so the decode runs at most once even when
	 * several threads read it.
	 */
	public final kotlin.Lazy<Bitmap> lazyBitmap;

	public final int slot;

	public final Region region;

	/**
	 * The corner a frame button sits in, from 1 to 4; each getter returns its matching constant.
	 */
	public static final class Slot {
		public static final Slot INSTANCE = new Slot();
		public static final int TOP_LEFT = 1;
		public static final int TOP_RIGHT = 2;
		public static final int BOTTOM_LEFT = 3;
		public static final int BOTTOM_RIGHT = 4;

		public final int getBottomLeft () {
			return BOTTOM_LEFT;
		}

		public final int getTopLeft () {
			return TOP_LEFT;
		}

		public final int getBottomRight () {
			return BOTTOM_RIGHT;
		}

		public final int getTopRight () {
			return TOP_RIGHT;
		}
	}

	public ResourceBitmap (Resources resources, int resourceId, int slot, frame.FrameView.StickerAction action) {
		this.resources = resources;
		this.resourceId = resourceId;
		this.slot = slot;
		this.action = action;
		this.region = new Region();
		// the bitmap is decoded on first access
		this.lazyBitmap = kotlin.LazyKt.lazy(() -> BitmapFactory.decodeResource(getResources(), getResourceId()));
	}

	public final frame.FrameView.StickerAction getAction () {
		return this.action;
	}

	public final Bitmap getBitmap () {
		return this.lazyBitmap.getValue();
	}

	public final int getResourceId () {
		return this.resourceId;
	}

	public final int getSlot () {
		return this.slot;
	}

	public final Region getRegion () {
		return this.region;
	}

	public final Resources getResources () {
		return this.resources;
	}

	/**
	 * Forces the decode if it has not happened yet. decodeResource returns null for data it cannot
	 * decode, and this call would then throw.
	 */
	public final int getWidth () {
		return getBitmap().getWidth();
	}
}
