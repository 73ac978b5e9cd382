/*
 * Gives every RecyclerView item the same gap on all four sides, so adjacent items end up twice the
 * spacing apart while edge items keep a single spacing from the parent.
 */
package com.zenbezo.minishare.moments.release;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceGridItemDecoration extends RecyclerView.ItemDecoration  {
   public int spacing;

   public SpaceGridItemDecoration(int spacing) {
       this.spacing = spacing;
   }

   @Override
   public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
       super.getItemOffsets(outRect, view, parent, state);
       outRect.left = spacing;
       outRect.top = spacing;
       outRect.right = spacing;
       outRect.bottom = spacing;
   }
}
