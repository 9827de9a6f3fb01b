/*
 * Supplies the NavigationViewModel from the activity's ViewModelProvider as a lazy initializer;
 * the cast throws unless context is an AppCompatActivity.
 */
package com.evrovex.puzzle.widget.puzzle

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.navigation.NavigationViewModel

class EditorViewModelFactory(
  private val context: Context,
) : () -> NavigationViewModel {
  override fun invoke(): NavigationViewModel =
    ViewModelProvider(context as AppCompatActivity)
      .get(NavigationViewModel::class.java)
}
