package app.canvas;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Region;

/**
 * Pairs a drawable resource with a slot, a StickerAction and a Region. The Region starts empty.
 */
public final class ResourceBitmap {
	public final Resources resources;

	public final int resourceId;

	public final frame.FrameView.StickerAction action;

	public final kotlin.Lazy<Bitmap> bitmap$delegate;

	public final int slot;

	public final Region region;

	/**
	 * Each getter returns its matching constant, from 1 to 4.
	 */
	public static final class ResourceType {
		public static final ResourceType INSTANCE = new ResourceType();
		public static final int TYPE_ONE = 1;
		public static final int TYPE_TWO = 2;
		public static final int TYPE_THREE = 3;
		public static final int TYPE_FOUR = 4;

		public final int getTypeThree () {
			return TYPE_THREE;
		}

		public final int getTypeOne () {
			return TYPE_ONE;
		}

		public final int getTypeFour () {
			return TYPE_FOUR;
		}

		public final int getTypeTwo () {
			return TYPE_TWO;
		}
	}

	public ResourceBitmap (Resources resource, int resourceId, int slot, frame.FrameView.StickerAction action) {
		kotlin.Lazy<Bitmap> lazy;
		this.resources = resource;
		this.resourceId = resourceId;
		this.slot = slot;
		this.action = action;
		this.region = new Region();
		// the bitmap is decoded on first access
		lazy = kotlin.LazyKt.lazy(() -> BitmapFactory.decodeResource(getResources(), getResourceId()));
		this.bitmap$delegate = lazy;
	}

	public final frame.FrameView.StickerAction getAction () {
		return this.action;
	}

	/**
	 * The first call decodes the resource. BitmapFactory.decodeResource returns null when the
	 * resource cannot be decoded, and that null is returned here.
	 */
	public final Bitmap getBitmap () {
		Object object = this.bitmap$delegate.getValue();
		return (Bitmap) object;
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
	 * Triggers the same decode as getBitmap when called first.
	 */
	public final int getWidth2 () {
		return getBitmap().getWidth();
	}
}
