/*
 * Re-exports two custom views' styleable attribute arrays, so attribute reading can go through
 * this class.
 */
package app.attrs;

import com.kuxin.puzzle.R;

/** Styleable attribute arrays the code reads, equal to R.styleable's. */
public final class AttrIdTable {
    public static final int[] ZoomableImageView = R.styleable.ZoomableImageView;
    public static final int[] CatButton = R.styleable.CatButton;

    private AttrIdTable() {
    }
}
