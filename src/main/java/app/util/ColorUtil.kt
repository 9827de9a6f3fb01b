package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object ColorUtil {

    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    fun getDrawable(context: Context, drawableRes: Int): Drawable =
        ContextCompat.getDrawable(context, drawableRes)!!
}
