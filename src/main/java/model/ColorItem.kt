package model

/**
 * A palette colour as "#RRGGBB".
 */
class ColorItem(val color: String)
