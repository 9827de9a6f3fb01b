/*
 * Grades colours with a lookup table: applyFilter copies out all source pixels, looks each one up
 * in the filter bitmap, blends it back toward the source by intensity and writes a fresh ARGB_8888
 * bitmap, leaving the source untouched. channel interpolates one colour channel between two blue
 * tiles.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap

/**
 * Applies a filter image to a photo. The filter image is a colour lookup table: 8 x 8 tiles, one
 * per blue level, each holding red along x and green along y (512 x 512 for 64 levels).
 */
object FilterUtil {

    /**
     * Returns a new bitmap: each pixel of the source looked up in the filter, mixed with the
     * source pixel at the given intensity (0 keeps the source, 1 is the full filter). Alpha is
     * kept.
     */
    fun applyFilter(source: Bitmap, context: Context, filter: Bitmap, intensity: Float): Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)

        val lutWidth = filter.width
        val lut = IntArray(lutWidth * filter.height)
        filter.getPixels(lut, 0, lutWidth, 0, 0, lutWidth, filter.height)
        // A 512-pixel-wide filter gives 64-pixel tiles and blue levels 0 to 63.
        val tile = lutWidth / 8
        val maxLevel = tile - 1
        val mix = intensity.coerceIn(0f, 1f)

        for (i in pixels.indices) {
            val color = pixels[i]
            val a = color ushr 24
            val r = (color shr 16) and 0xff
            val g = (color shr 8) and 0xff
            val b = color and 0xff

            // Only blue is interpolated, between tiles low and high: for b = 200 with 63 levels,
            // blue is 49.41, so tiles 49 and 50 are mixed at 0.41.
            val blue = b * maxLevel / 255f
            val low = blue.toInt()
            val high = minOf(low + 1, maxLevel)
            val fraction = blue - low
            // Red and green only pick a cell within the tile and are truncated: r = 255 gives x =
            // 63, and r = 4 gives 0.
            val x = r * maxLevel / 255
            val y = g * maxLevel / 255
            // Tile n sits at row n / 8, column n % 8, so tile 49 starts at tile row 6, column 1.
            val c1 = lut[((low / 8) * tile + y) * lutWidth + (low % 8) * tile + x]
            val c2 = lut[((high / 8) * tile + y) * lutWidth + (high % 8) * tile + x]

            val fr = channel(c1, c2, 16, fraction)
            val fg = channel(c1, c2, 8, fraction)
            val fb = channel(c1, c2, 0, fraction)
            val nr = (r + (fr - r) * mix + 0.5f).toInt()
            val ng = (g + (fg - g) * mix + 0.5f).toInt()
            val nb = (b + (fb - b) * mix + 0.5f).toInt()
            pixels[i] = (a shl 24) or (nr shl 16) or (ng shl 8) or nb
        }

        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    private fun channel(c1: Int, c2: Int, shift: Int, fraction: Float): Float {
        val v1 = (c1 shr shift) and 0xff
        val v2 = (c2 shr shift) and 0xff
        return v1 + (v2 - v1) * fraction
    }
}
