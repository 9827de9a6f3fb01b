package com.evrovex.puzzle.widget.puzzle

import element.WidgetData

/**
 * Ascending order, so lower-order elements are added first and drawn underneath.
 */
class ElementOrderComparator : Comparator<WidgetData> {
  override fun compare(o: WidgetData, o1: WidgetData) = compareValues(o.order, o1.order)
}
