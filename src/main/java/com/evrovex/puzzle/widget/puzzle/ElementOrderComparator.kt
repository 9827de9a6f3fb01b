/*
 * Orders widget data by ascending zIndex, so lower values come first.
 */
package com.evrovex.puzzle.widget.puzzle

import app.widget.WidgetData

class ElementOrderComparator : Comparator<WidgetData> {
  override fun compare(first: WidgetData, second: WidgetData) = compareValues(first.zIndex, second.zIndex)
}
