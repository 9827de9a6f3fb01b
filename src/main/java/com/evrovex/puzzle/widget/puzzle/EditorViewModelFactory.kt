package com.evrovex.puzzle.widget.puzzle

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import viewmodel.EditorViewModel

class EditorViewModelFactory(
  private val context: Context,
) : () -> EditorViewModel {
  /**
   * Activity-scoped ViewModel. Any context that is not an AppCompatActivity throws
   * ClassCastException.
   */
  override fun invoke(): EditorViewModel =
    ViewModelProvider(context as AppCompatActivity)
      .get(EditorViewModel::class.java)
}
