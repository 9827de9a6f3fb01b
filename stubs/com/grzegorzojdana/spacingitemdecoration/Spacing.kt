// Stand-in for com.grzegorzojdana.spacingitemdecoration.Spacing (not served by a registry): the
// space between items across columns (horizontal) and rows (vertical), and around the outer edges.
package com.grzegorzojdana.spacingitemdecoration

import android.graphics.Rect

class Spacing @JvmOverloads constructor(
    val horizontal: Int = 0,
    val vertical: Int = 0,
    val edges: Rect = Rect()
)
