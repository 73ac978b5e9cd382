/*
 * Makes title, banner and error rows span three columns and game rows span one, so in a three-span
 * grid the games sit three per row.
 */
package com.zenbezo.minishare.ui.activity.group

import androidx.recyclerview.widget.GridLayoutManager

class MaterialSpanSizeLookup(private val materialAdapter: MaterialAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (materialAdapter.getItemViewType(position)) {
            0 -> 3
            1 -> 1
            2 -> 3
            3 -> 3
            else -> 3
        }
    }
}
