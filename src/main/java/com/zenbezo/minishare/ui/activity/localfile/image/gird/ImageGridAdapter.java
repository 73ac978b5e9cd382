/*
 * Shows image thumbnails in a grid of selectable cells, where the select area of each cell toggles
 * that image's selection. getView reuses the holder stored in a recycled view's tag, sizes the
 * thumbnail to a fixed height, loads it through the default file cache and shows a GIF tag for GIF
 * files. A tap goes through switchItem, then either undoes itself when mode 2 passes nine
 * selections, or refreshes the cell and notifies the registered special-select listener.
 */
package com.zenbezo.minishare.ui.activity.localfile.image.gird;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.image.DmImage;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.ui.checkable.CheckableItem;
import app.screen.MathUtils;
import image.cache.ImageCaches;

public class ImageGridAdapter extends SpecialSwitchAdapter<DmImage> {
  /**
   * Thumbnail height in pixels, fixed when the adapter is built and used as the height in each
   * thumbnail's layout params; the grid fragment derives its on-screen row count from the same
   * ratioOf(4, 6) value.
   */
  private final int mImageHeight = MathUtils.ratioOf(4, 6);
  private int mSelectMode;

  public ImageGridAdapter(Context context, int selectMode) {
    super(context);
    mSelectMode = selectMode;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final GridItemHolder itemHolder;
    if (convertView == null) {
      convertView = View.inflate(this.getContext(), R.layout.griditem_comm, null);
      ConstraintLayout.LayoutParams imageLayoutParams =
          new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageHeight);
      itemHolder = new GridItemHolder();
      itemHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview);
      itemHolder.giftagView = (ImageView) convertView.findViewById(R.id.imageview_giftag);
      itemHolder.thumbnail.setLayoutParams(imageLayoutParams);
      itemHolder.checkIcon = (ImageView) convertView.findViewById(R.id.imageview_select);
      itemHolder.selectLayout = convertView.findViewById(R.id.layout_select);
      // The select area is forced visible on every new cell, so every cell can be tapped for
      // selection whatever the layout's default is.
      itemHolder.selectLayout.setVisibility(View.VISIBLE);
      convertView.setTag(itemHolder);
    } else {
      itemHolder = (GridItemHolder) convertView.getTag();
    }
    // The listener is attached again on every bind, so a recycled view uses the position it shows
    // now and not the one it was created for.
    itemHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            DmImage data = getItem(position);
            // The item is toggled first and the count checked afterwards: with nine already
            // chosen, a tenth tap makes getSelectNum() 10, so the second switchItem undoes it and
            // only the toast appears.
            switchItem(data);
            // group chat selection allows at most nine files
            if (mSelectMode == 2 && getSelectNum() > 9) {
              switchItem(data);
              VersionUtil.showToast(R.string.group_chat_most_select_nine_files);
            } else {
              itemHolder.updateView(data);
              if (mListener != null) {
                mListener.onSpecialSelect();
              }
            }
          }
        });
    DmImage item = getItem(position);
    AppHelper.displayImage(itemHolder.thumbnail, item, ImageCaches.getDefaultFileCache(), null);
    itemHolder.giftagView.setVisibility(FileUtils2.isGifFile(item) ? View.VISIBLE : View.GONE);
    itemHolder.updateView(item);
    return convertView;
  }

  /**
   * Lets the shared checkable-cell logic ask this adapter whether an item is selected and whether
   * select mode is on.
   */
  public class GridItemHolder extends CheckableItem {
    public ImageView thumbnail;
    public ImageView giftagView;
    public View selectLayout;

    @Override
    public boolean isItemChecked(Object data) {
      return hasSelected((DmImage) data);
    }

    @Override
    public boolean isSelectMode() {
      return mIsSelectMode;
    }

    @Override
    public int getUncheckedResId() {
      return R.drawable.comm_checkbox_unchecked_grid_bg;
    }
  }
}
