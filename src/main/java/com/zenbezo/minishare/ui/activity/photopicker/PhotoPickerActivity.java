/*
 * Lets the user pick images from the device's MediaStore in a grid, grouped into folders shown in
 * a popup; when skipCode is 1001, videos from AppHelper are mixed in as well. initView reads the
 * intent extras, starts loader 0, and wires up the grid adapter, the folder popup and the preview
 * button. The loader callbacks fill the grid, the folder list and currentPaths, which is the path
 * list the preview screen pages through. selectedPaths is the shared selection: grid taps, camera
 * capture and preview results change it, updateDoneButton mirrors it, and onRight or single-select
 * mode returns it as "select_result".
 */
package com.zenbezo.minishare.ui.activity.photopicker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.text.StringUtils2;
import app.event.job.AppHelper;
import app.file.FileEntry;
import app.file.PhotoCaptureHelper;
import app.file.TimedFileItem;
import app.core.ui.cache.store.PromptManager;
import app.permission.PermissionsKt;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.video.DmVideo;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for picking photos
 */
public class PhotoPickerActivity extends BaseActivity {

    /**
     * Used as the log tag in onConfigurationChanged.
     */
    public static final String className = PhotoPickerActivity.class.getName();
    /**
     * Hidden as soon as the menu is inflated; the title view's right button acts as the done
     * control instead.
     */
    public MenuItem doneMenuItem;

    public GridView gridView;
    /**
     * Builds the capture intent and holds photoPath, the file the camera writes to, which
     * onActivityResult reads and the instance-state methods preserve.
     */
    public PhotoCaptureHelper cameraHelper;

    public ImageGridAdapter gridAdapter;
    public FolderAdapter folderAdapter;

    public ListPopupWindow folderPopup;
    public TitleView titleView;

    /**
     * Upper bound on selectedPaths in multi-select mode, read from "max_select_count" with a
     * default of 9.
     */
    public int maxSelectCount;
    public boolean showCamera = false;

    // 默认选中的图片
    public ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Folder entries, built only on the first load that finds rows (see dataLoaded) and handed to
     * folderAdapter.
     */
    public ArrayList<FileEntry> folders = new ArrayList<FileEntry>();

    public Button previewButton;

    public Button albumButton;

    public ImageConfig imageConfig;

    public View footerView;

    /**
     * Intent extra "skip_code": 1001 mixes videos into the grid, and 1000 hides the selection
     * indicators and makes a non-empty preview result finish the picker at once.
     */
    public int skipCode;

    public Context context;

    /**
     * Counts onResume calls so the first resume can be told apart from later ones.
     */
    public int resumeCount;

    /**
     * Set after the first non-empty cursor, so later reloads refresh the grid but do not add to
     * folders again.
     */
    public boolean dataLoaded = false;

    /**
     * Paths in grid order (camera cell excluded), published to the preview screen so a grid
     * position maps to the same preview page.
     */
    public List<String> currentPaths = new ArrayList<String>();
    /**
     * Set when a preview returns so a later cursor delivery does not overwrite the selection view;
     * it is cleared only when the all-images folder is chosen again.
     */
    public boolean previewReturned = false;
    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Column order matters: index 0 is the file path, 1 the display name, 2 the date added,
        // which is also the sort key for both queries.
        private final String[] projection = new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.ImageColumns._ID};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Collects the filters from imageConfig; only the id 1 query uses them. With minWidth
            // 200 and mime types image/jpeg and image/png, the result is "width >= 200 and
            // (mime_type = 'image/jpeg' or mime_type = 'image/png')".
            StringBuilder builder = new StringBuilder();

            if (imageConfig != null) {
                if (imageConfig.minWidth != 0) {
                    builder.append(StringUtils2.newBuilder("width >= ").append(imageConfig.minWidth).toString());
                }
                if (imageConfig.minHeight != 0) {
                    // Prepends " and " only when an earlier condition has already been written.
                    builder.append("".equals(builder.toString()) ? "" : " and ");
                    builder.append("height >= " + imageConfig.minHeight);
                }

                if (imageConfig.minSize != 0) {
                    builder.append("".equals(builder.toString()) ? "" : " and ");
                    builder.append("_size >= " + imageConfig.minSize);
                }

                if (imageConfig.mimeTypes != null) {
                    builder.append(" and (");
                    int size = imageConfig.mimeTypes.length;
                    for (int i = 0; i < size; i++) {
                        if (i != 0) {
                            builder.append(" or ");
                        }
                        builder.append(StringUtils2.newBuilder("mime_type = '").append(imageConfig.mimeTypes[i]).append("'").toString());
                    }
                    builder.append(")");
                }
            }

            // Id 0 is the all-images query: every image of at least 10 * 1024 = 10240 bytes,
            // newest first, ignoring imageConfig.
            if (id == 0) {
                return new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media.SIZE + ">=" + 10 * 1024,//最小10K
                        null, projection[2] + " DESC");
            } else if (id == 1) {
                // Id 1 restricts to paths containing the "path" argument, combined with the
                // collected conditions through StringUtils2 helpers; it returns null for any other
                // id.
                String condition = builder.toString();
                condition = "".equals(condition) ? condition : StringUtils2.joinAll(condition, " and", condition);
                String selection = StringUtils2.appendAll(new StringBuilder().append(projection[0]).append(" like '%").append(args.getString("path")), "%'", condition);
                return new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, projection[2] + " DESC");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Cursor cursor = (Cursor) data;
            // Skips results after a preview returned, so the preview's selection is not
            // overwritten by the reload.
            if (!previewReturned && null != cursor) {
                currentPaths.clear();
                ArrayList<TimedFileItem> files = new ArrayList<TimedFileItem>();
                ArrayList<String> filesPath = new ArrayList<String>();
                // In video mode, videos are turned into items first, with their lastModified value
                // divided by 1000, so they appear before the images until sorting.
                if (skipCode == 1001) {
                    final ArrayList<DmVideo> dmVideos = AppHelper.getVideos();
                    for (int i = 0; i < dmVideos.size(); i++) {
                        TimedFileItem timedFileItem = new TimedFileItem(dmVideos.get(i).getPath(), dmVideos.get(i).getName(), dmVideos.get(i).lastModified() / 1000);
                        files.add(timedFileItem);
                        filesPath.add(timedFileItem.name);
                    }
                    // 视频文件加载
                    if (filesPath.size() > 0 && !dataLoaded) {

                        // All videos go into a single folder, titled with the video string and
                        // named after the first video's parent directory.
                        String firstPath = filesPath.get(0);
                        File parentFile = new File(firstPath).getParentFile();
                        FileEntry e = new FileEntry();
                        e.title = (String) getText(R.string.video);
                        e.name = parentFile.getAbsolutePath();
                        e.latest = files.get(0);
                        // Duplicate checks depend on FileEntry equality; a folder that is already
                        // present is left unchanged.
                        if (!folders.contains(e)) {
                            ArrayList<TimedFileItem> files1 = new ArrayList<TimedFileItem>();
                            for (int i = 0; i < dmVideos.size(); i++) {
                                files1.add(files.get(i));
                            }
                            e.children = files1;
                            folders.add(e);
                        }
                    }
                }
                // 图片文件加载
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                        long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                        // Rows whose date has more than 12 digits are scaled down by 1000 to match
                        // the video times, e.g. 1700000000000 becomes 1700000000.
                        if (skipCode == 1001 && String.valueOf(dateTime).length() > 12)
                            dateTime = dateTime / 1000;
                        TimedFileItem timedFileItem = new TimedFileItem(path, name, dateTime);
                        files.add(timedFileItem);
                        filesPath.add(path);
                        // On the first load each image is filed under its parent directory,
                        // creating a folder on first sight and appending to it after that.
                        if (!dataLoaded) {
                            File file = new File(path);
                            File parentFile = file.getParentFile();

                            FileEntry e = new FileEntry();
                            e.title = parentFile.getName();
                            e.name = parentFile.getAbsolutePath();
                            e.latest = timedFileItem;
                            if (!folders.contains(e)) {
                                ArrayList<TimedFileItem> files1 = new ArrayList<TimedFileItem>();
                                files1.add(timedFileItem);

                                e.children = files1;
                                folders.add(e);
                            } else {
                                folders.get(folders.indexOf(e)).children.add(timedFileItem);
                            }
                        }
                    } while (cursor.moveToNext());
                    // 排序后重建预览路径列表
                    if (skipCode == 1001) {
                        currentPaths.clear();
                        Collections.sort(files);
                        for (int i = 0; i < files.size(); i++) {
                            currentPaths.add(files.get(i).name);
                        }
                    }
                    // The grid shows files in insertion order here; in video mode that is the
                    // sorted order.
                    gridAdapter.setData(files);
                    // Outside video mode the cursor order (newest first) is already the grid
                    // order, so the raw paths are appended.
                    if (skipCode != 1001)
                        currentPaths.addAll(filesPath);
                    // Re-marks items already selected after the adapter receives new data.
                    if (selectedPaths != null && selectedPaths.size() > 0)
                        gridAdapter.setDefaultSelected(selectedPaths);

                    folderAdapter.setData(folders);

                    dataLoaded = true;
                }


            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Splits the screen width into equal cells minus the gaps: with width 1080, 3 columns and a
     * space_size of 4 px, (1080 - 2 * 4) / 3 = 357.
     */
    private int getItemImageWidth() {
        int numColumns = getNumColnums();
        int itemImageSize = (getResources().getDisplayMetrics().widthPixels - (numColumns - 1)
                * getResources()
                .getDimensionPixelOffset(R.dimen.space_size)) / numColumns;

        return itemImageSize;
    }

    /**
     * Divides the pixel width by the dpi, roughly the width in inches, and never returns fewer
     * than 3: 1080 / 480 = 2, which becomes 3.
     */
    private int getNumColnums() {
        int numColumns = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
        return numColumns < 3 ? 3 : numColumns;
    }

    /**
     * Refreshes the title button with "done" as count out of maxSelectCount, shows it only when
     * something is selected, and enables the preview button with the count appended.
     */
    public final void updateDoneButton() {
        // 去掉占位用的 "000000" 项
        if (selectedPaths.contains("000000"))
            selectedPaths.remove("000000");

        String text = getString(R.string.done_with_count, selectedPaths.size(), maxSelectCount);
        titleView.setRightButtonTextString(text);
        boolean hasSelected = selectedPaths.size() > 0;
        titleView.rightButton.setVisibility(hasSelected ? View.VISIBLE : View.GONE);

        previewButton.setEnabled(hasSelected);
        if (hasSelected) {
            previewButton.setText(getResources().getString(R.string.preview) + "(" + selectedPaths.size() + ")");
        } else {
            previewButton.setText(getResources().getString(R.string.preview));
        }
    }

    /**
     * Starts the capture under request code 1 when the permission check passes, otherwise asks for
     * permissions; creating the capture intent can throw IOException, which is only logged.
     */
    public final void openCamera() {
        try {
            if (PermissionsKt.hasPermissions(this, 4)) {
                Intent intent = cameraHelper.createCaptureIntent();
                startActivityForResult(intent, 1);
            } else {
                PermissionsKt.requestPermissions(this, 4);
            }
        } catch (IOException e) {
            Log.d("zwl_takephoto_excep", e.toString());
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photopicker;
    }

    @Override
    public void initView() {
        titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        titleView.rightButton.setVisibility(View.GONE);
        context = this;
        cameraHelper = new PhotoCaptureHelper(this);
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setNumColumns(getNumColnums());
        footerView = findViewById(R.id.photo_picker_footer);
        albumButton = (Button) findViewById(R.id.btnAlbum);
        previewButton = (Button) findViewById(R.id.btnPreview);
        imageConfig = getIntent().getParcelableExtra("image_config");
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

        // Mode 1 (multi-select) toggles items up to the limit; mode 0 returns the first tapped
        // item immediately.
        maxSelectCount = getIntent().getIntExtra("max_select_count", 9);
        final int selectCountMode = getIntent().getExtras().getInt("select_count_mode", 0);
        if (selectCountMode == 1) {
            ArrayList<String> paths = getIntent().getStringArrayListExtra("default_result");
            if (null != paths) {
                paths.size();
            }
        }
        skipCode = getIntent().getIntExtra("skip_code", 0);
        showCamera = getIntent().getBooleanExtra("show_camera", false);
        // The adapter is told whether a camera cell occupies position 0 and how big each cell is.
        gridAdapter = new ImageGridAdapter(context, showCamera, getItemImageWidth(), new ImageGridAdapter.GridClearCallback() {
            @Override
            public void onItemSelected(int mViewType, TimedFileItem value) {
                if (null == value)
                    return;
                // In multi-select, tapping a selected item deselects it; otherwise it is added
                // unless the count has already reached maxSelectCount, in which case a limit toast
                // is shown.
                if (selectCountMode == 1) {
                    if (selectedPaths.contains(value.name)) {
                        selectedPaths.remove(value.name);
                        String imgKey1 = value.name;
                        if (selectedPaths.contains(imgKey1))
                            selectedPaths.remove(imgKey1);
                        updateDoneButton();
                    } else {
                        if (maxSelectCount == selectedPaths.size()) {
                            Toast.makeText(context, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        selectedPaths.add(value.name);
                        String imgKey2 = value.name;
                        if (!selectedPaths.contains(imgKey2))
                            selectedPaths.add(imgKey2);
                        updateDoneButton();
                    }
                    gridAdapter.select(value);

                } else if (selectCountMode == 0) {
                    // Single-select appends the path to any defaults and returns the list as
                    // "select_result" right away.
                    String path = value.name;
                    Intent intent = new Intent();

                    selectedPaths.add(path);
                    intent.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, intent);
                    PhotoPickerActivity.this.finish();
                }
            }
        });
        // With skipCode 1000 the indicators are hidden whatever the mode; otherwise they appear
        // only in multi-select.
        if (skipCode == 1000) {
            // 不显示选择按钮
            gridAdapter.showSelectIndicator(false);
        } else {
            gridAdapter.showSelectIndicator(selectCountMode == 1);
        }
            gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With a camera cell, position 0 opens the camera (blocked at the limit in
                    // multi-select) and other positions are shifted by one to index currentPaths.
                    if (gridAdapter.isShowCamera()) {
                        // 如果显示照相机，则第一个Grid显示为照相机，处理特殊逻辑
                        if (position == 0) {
                            if (selectCountMode == 1) {
                                if (maxSelectCount <= selectedPaths.size()) {
                                    Toast.makeText(context, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            openCamera();
                        } else {
                            // 打开大图浏览
                            final PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(context);
                            photoPreviewIntent.putExtra("extra_current_item", position - 1);
                            photoPreviewIntent.putExtra("max_selected_photo", maxSelectCount);
                            // The preview receives the full path list through PromptManager under
                            // "photos" and the selection as an extra; its result comes back under
                            // request code 99.
                            PromptManager.getInstance().put("photos", currentPaths);
                            photoPreviewIntent.putStringArrayListExtra("extra_selected_photos", selectedPaths);
                            photoPreviewIntent.putExtra("skip_code",1000);
                            if (skipCode == 1000) {
                                // 为true时，不显示选择按钮
                                photoPreviewIntent.putExtra("hide_code", Boolean.TRUE);
                            }
                            PhotoPickerActivity.this.startActivityForResult(photoPreviewIntent, 99);
                        }
                    } else {
                        // 打开大图浏览
                        final PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(context);
                        photoPreviewIntent.putExtra("extra_current_item", position);
                        photoPreviewIntent.putExtra("max_selected_photo", maxSelectCount);
                        PromptManager.getInstance().put("photos", currentPaths);
                        photoPreviewIntent.putStringArrayListExtra("extra_selected_photos", selectedPaths);
                        if (skipCode == 1000) {
                            // 为true时，不显示选择按钮
                            photoPreviewIntent.putExtra("hide_code", Boolean.TRUE);
                        }
                        photoPreviewIntent.putExtra("skip_code",1000);
                        startActivityForResult(photoPreviewIntent, 99);
                    }

                }
            }

        );
        folderAdapter =new

        FolderAdapter(context);
        albumButton.

        setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick (View v){
                // The popup is built lazily on the first tap and reused after that.
                if (folderPopup == null) {

                    folderPopup = new ListPopupWindow(context);
                    folderPopup.setBackgroundDrawable(new ColorDrawable(0));
                    folderPopup.setAdapter(folderAdapter);
                    folderPopup.setContentWidth(ListPopupWindow.MATCH_PARENT);
                    folderPopup.setWidth(ListPopupWindow.MATCH_PARENT);
                    int folderHeight = getResources().getDimensionPixelOffset(R.dimen.folder_cover_size) +
                            getResources().getDimensionPixelOffset(R.dimen.folder_padding) +
                            getResources().getDimensionPixelOffset(R.dimen.folder_padding);
                    // The list height is the folder count times the row height (cover plus two
                    // paddings); if it reaches the screen height, it is capped at 60 percent, e.g.
                    // 2000 px becomes 1200 px.
                    int fc = folderAdapter.getCount();
                    int height = folderHeight * fc;
                    int maxHeight = getResources().getDisplayMetrics().heightPixels;

                    if (height >= maxHeight) {
                        folderPopup.setHeight(Math.round(maxHeight * 0.6f));
                    } else {
                        folderPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    }

                    folderPopup.setAnchorView(footerView);
                    folderPopup.setModal(true);
                    folderPopup.setAnimationStyle(androidx.appcompat.R.style.Animation_AppCompat_DropDownUp);
                    folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                            // Marks the choice at once and applies it 100 ms later on the main
                            // thread, together with the dismissal.
                            folderAdapter.setSelectIndex(position);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    folderPopup.dismiss();

                                    // Position 0 is handled as all images: the loader query reruns
                                    // and the camera cell comes back if it was requested.
                                    if (position == 0) {
                                        previewReturned = false;
                                        getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                                        albumButton.setText(R.string.all_image);

                                        gridAdapter.setShowCamera(showCamera);
                                    } else {
                                        // 为什么不复用上面同样的逻辑，而要独立出来。是因为 “所有图片” 这个逻辑是一个Loader操作
                                        // 而这个地方是直接更新数据，两者没法统一。
                                        currentPaths.clear();
                                        // Other folders use their cached children directly,
                                        // without a query, and hide the camera cell so grid
                                        // positions match currentPaths.
                                        FileEntry folder = (FileEntry) parent.getAdapter().getItem(position);
                                        if (null != folder) {
                                            gridAdapter.setData(folder.children);
                                            albumButton.setText(folder.title);

                                            if (selectedPaths != null && selectedPaths.size() > 0)
                                                gridAdapter.setDefaultSelected(selectedPaths);
                                        }
                                        gridAdapter.setShowCamera(false);
                                        for(TimedFileItem timedFileItem : folder.children)
                                        {
                                            currentPaths.add(timedFileItem.name);
                                        }
                                    }
                                    // 滑动到最初始位置
                                    gridView.smoothScrollToPosition(0);
                                }
                            }, 100);
                        }
                    });
                }

                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.show();
                    int index = folderAdapter.getSelectIndex();
                    // Scrolls the list to one row above the chosen folder so that folder is not at
                    // the very top; row 0 stays at 0.
                    index = index == 0 ? index : index - 1;
                    folderPopup.getListView().setSelection(index);
                }
            }
        }

        );

        // Previews only the current selection, starting at its first item.
        previewButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick (View v){
                final PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(context);
                photoPreviewIntent.putExtra("extra_current_item", 0);
                photoPreviewIntent.putExtra("max_selected_photo", maxSelectCount);
                PromptManager.getInstance().put("photos", selectedPaths);
                photoPreviewIntent.putStringArrayListExtra("extra_selected_photos", selectedPaths);
                photoPreviewIntent.putExtra("skip_code",1000);
                startActivityForResult(photoPreviewIntent, 99);
            }
        }

        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().

        inflate(R.menu.menu_picker, menu);

        doneMenuItem = menu.findItem(R.id.action_picker_done);

        doneMenuItem.

        setVisible(false);

        // Runs here because the title and preview buttons are only updated once the menu exists.
        updateDoneButton();

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result: asks the media scanner to index the new file, adds it to the
                // selection and finishes with the whole selection.
                case 1:
                    if (cameraHelper.photoPath != null) {
                        // notify system
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File imgFile = new File(cameraHelper.photoPath);
                        Uri contentUri = Uri.fromFile(imgFile);
                        intent.setData(contentUri);
                        cameraHelper.context.sendBroadcast(intent);

                        selectedPaths.add(cameraHelper.photoPath);
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, intent);
                    PhotoPickerActivity.this.finish();

                    break;

                case 99:
                    // Preview result: "preview_result" carries the selection as edited in the
                    // preview.
                    previewReturned = true;
                    final ArrayList<String> preViewPaths = data
                            .getStringArrayListExtra("preview_result");

                    // With skipCode 1000, a non-empty preview result is appended to the selection
                    // and the picker finishes through onRight.
                    if (preViewPaths.size() > 0 && skipCode == 1000)
                    {
                        selectedPaths.addAll(preViewPaths);
                        this.onRight();
                    }
                    // A size mismatch is treated as a changed selection: the preview's list
                    // replaces selectedPaths and the button and grid are refreshed.
                    if (preViewPaths.size() != selectedPaths.size()) {
                        selectedPaths = preViewPaths;
                        updateDoneButton();
                        gridAdapter.setDefaultSelected(selectedPaths);
                    }
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        Log.d(className, "on change");
        // Recomputes columns and cell size for the new width; an open folder popup is closed and
        // its height fixed at 60 percent of the new screen height.
        gridView.setNumColumns(getNumColnums());
        gridAdapter.setItemSize(getItemImageWidth());
        if (folderPopup != null) {
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            }
            int maxHeight = getResources().getDisplayMetrics().heightPixels;
            folderPopup.setHeight(Math.round(maxHeight * 0.6f));
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Keeps the pending camera file path so a result that arrives after the activity is
        // recreated can still find the photo.
        if (outState != null) {
            String photoPath = cameraHelper.photoPath;
            if (photoPath != null) {
                outState.putString("mCurrentPhotoPath", photoPath);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        // Puts back the path saved in onSaveInstanceState, if one was stored.
        if (savedInstanceState != null && savedInstanceState.containsKey("mCurrentPhotoPath")) {
            cameraHelper.photoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // On every resume after the first, loader 0 is destroyed if it exists, so it delivers no
        // further cursors; the grid keeps the data it already has.
        if (resumeCount > 0) {
            Loader<Cursor> cursorLoader = getSupportLoaderManager().getLoader(0);
            if (null != cursorLoader)
                getSupportLoaderManager().destroyLoader(0);
        }
        resumeCount++;
    }

    @Override
    public void onRight(){
        super.onRight();
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, intent);
        PhotoPickerActivity.this.finish();
    }

    @Override
    public void onLeft(){
        // The title's left button behaves like the back key.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 2320:
                // Only the first grant result is checked before the camera is opened. An
                // interrupted request delivers an empty array, which is ignored.
                if (grantResults.length == 0)
                    break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    PermissionsKt.showDeniedDialog(this, permissions, grantResults, false);
                }
                break;
        }
    }
}
