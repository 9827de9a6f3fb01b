/*
 * Contract for loading the image at a URL string into an ImageView, with a Context.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void load(Context context, String url, ImageView imageView);
}
