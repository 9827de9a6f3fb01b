/*
 * Builds the floating action panel for a context as a lazy initializer; it starts INVISIBLE until
 * something shows it.
 */
package com.evrovex.puzzle.widget.puzzle

import app.widget.FloatingActionPanel
import android.content.Context
import android.view.View

class FloatingActionBarFactory(
  private val context: Context,
) : () -> FloatingActionPanel {
  override fun invoke(): FloatingActionPanel =
    FloatingActionPanel(context).apply {
      visibility = View.INVISIBLE
    }
}
