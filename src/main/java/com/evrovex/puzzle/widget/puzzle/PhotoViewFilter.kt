/*
 * A predicate that keeps only PhotoFrameView instances, for example when filtering a view's
 * children.
 */
package com.evrovex.puzzle.widget.puzzle

import android.view.View
import puzzle.widget.PhotoFrameView

object PhotoViewFilter : (View) -> Boolean {
  override fun invoke(view: View): Boolean {
    return view is PhotoFrameView
  }
}
