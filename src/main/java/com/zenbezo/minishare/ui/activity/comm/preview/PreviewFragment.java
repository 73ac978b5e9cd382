/*
 * Shows files from a PreviewDataSource one per page in a ViewPager. A top bar shows title,
 * position and selection, and a bottom bar offers delete, share, send and detail actions. A
 * PreviewPresenter source routes selection changes through itself, and its count drives the bottom
 * badge. Reloads go through the throttled RefreshHandler: with needRefreshPreview set,
 * LoadImagesTask fetches the list in the background and replaces the adapter items. Either way
 * updateAfterListChange clamps currentPosition and redraws the bars. The listener and selectMode
 * must be set before initView reads them.
 */
package com.zenbezo.minishare.ui.activity.comm.preview;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import image.cache.ImageCaches;
import app.util.common.AppUtil;
import app.ui.throttle.ThrottledHandler;
import app.prompt.RoleState;
import app.preview.PreviewDataSource;
import app.preview.PreviewPagerAdapter;
import app.preview.PreviewPresenter;
import app.preview.FragmentFinishListener;
import app.preview.TransFinishListener;
import app.preview.P2PTransFinishListener;
import app.popup.callback.BottomActionListener;
import app.localfile.select.BackPressHandler;
import lib.share.app.ui.view.top.PreviewTopListener;
import app.file2.FileUtils2;
import app.screen.ScreenMetrics;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.image.DmImage;
import com.zenbezo.minishare.ui.activity.inbox.InboxActivity;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.RemoteSenderFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SenderFragment;
import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;
import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.zenbezo.minishare.ui.base.adapter.pager.BasePagerAdapter;
import com.zenbezo.minishare.ui.view.bottomview.BottomView;
import com.zenbezo.minishare.ui.view.preview.PreviewTopView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class PreviewFragment extends RemoteSenderFragment implements BottomActionListener,
        ViewPager.OnPageChangeListener, PreviewTopListener, BackPressHandler {

    public static final int INITIAL_INDEX = 0;
    /**
     * Index of the page shown, kept in step with the ViewPager by onPageSelected and clamped to
     * the last item after a reload.
     */
    public int currentPosition;
    /**
     * Source of files and title, which must be non-null before initView; selection and the
     * nine-file limit need it to be a PreviewPresenter.
     */
    public PreviewDataSource listener;
    public BottomView bottomView;
    public ViewPager viewPager;
    public PreviewTopView topView;
    public PreviewPagerAdapter adapter;
    /**
     * 1 or 2 choose the bottom actions and the selection behaviour; any other value sets no bottom
     * actions and ignores selection changes.
     */
    public int selectMode;

    /**
     * When true, throttled refreshes reload the file list from the listener instead of only
     * re-syncing the UI; the refresh itself does not reset it.
     */
    public boolean needRefreshPreview;

    /**
     * Holds the file between an Android 11+ delete request and its result, which arrives with
     * request code 2021.
     */
    private File pendingDeleteFile;

    /**
     * Loads the file list off the main thread and swaps it into the adapter.
     */
    public static class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<File>> {

        /**
         * Weak, so a pending task does not keep a finished fragment in memory.
         */
        public WeakReference<PreviewFragment> fragmentRef;

        public LoadImagesTask(PreviewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public ArrayList<File> doInBackground(Void... params) {
            PreviewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Runs on a background thread, so listener.getFiles() must tolerate being called
                // off the main thread.
                return fragment.listener.getFiles();
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<File> result) {
            PreviewFragment fragment = fragmentRef.get();
            // Results that arrive after the fragment is collected or destroyed are dropped without
            // touching the views.
            if (fragment == null || fragment.mIsDestroyed) {
                return;
            }
            BasePagerAdapter adapter = fragment.adapter;
            // The adapter contents are replaced wholesale, then position and bars are re-synced.
            adapter.items.clear();
            adapter.items.addAll(result);
            adapter.notifyDataSetChanged();
            updateAfterListChange(fragment);
        }
    }


    /**
     * Reloads or re-syncs the preview when its throttled callback fires; the fragment passes 1000
     * as the throttle argument.
     */
    public static class RefreshHandler extends ThrottledHandler<PreviewFragment> {

        public RefreshHandler(PreviewFragment fragment, int i) {
            super(fragment, i);
        }

        @Override
        public void onThrottled() {

            boolean flag = false;
            PreviewFragment fragment = get();
            // A collected or destroyed fragment ends the callback without doing any work.
            if (fragment != null) {

                if (!fragment.mIsDestroyed) {
                    flag = false;
                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
            if (flag) {
                return;
            }

            // Reloads only after a change such as a delete; otherwise the current items are kept
            // and only checked against currentPosition.
            if (fragment.needRefreshPreview) {
                new LoadImagesTask(fragment).execute();
            } else {
                updateAfterListChange(fragment);
            }
        }
    }

    /**
     * One-based position text; for example, currentPosition 2 with 5 items gives "3 / 5".
     */
    private String getPositionText() {
        StringBuilder sb = new StringBuilder();
        sb.append(currentPosition + 1);
        sb.append(" / ");
        sb.append(adapter.getCount());
        return sb.toString();
    }

    /**
     * Turns the selection into push messages. A DmImage with id 0 and any plain File are sent as
     * folder entries by path and name, and a DmImage with a non-zero id is sent as an image entry
     * by its id. Any Exception or Error is logged, and the list built so far is returned.
     */
    private ArrayList<DmPushMessage> getPushMessageList() {

        ArrayList<DmPushMessage> result = new ArrayList<>();
        try {
            ArrayList<File> list = getSelectImageList();
            DmPushMessage file;
            for (File f : list) {
                if (f instanceof DmImage) {
                    DmImage image = (DmImage) f;
                    long fileId = image.id;
                    if (fileId == 0) {
                        file = new DmPushMessage("folder", image.getAbsolutePath(), image.getName());
                    } else {
                        file = new DmPushMessage("image", String.valueOf(fileId), null, image.getName());
                    }
                } else {
                    file = new DmPushMessage("folder", f.getAbsolutePath(), f.getName());
                }
                result.add(file);
            }
            return result;

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the presenter's selected files when there are any, otherwise a one-item list holding
     * the current page, so the result is not empty while the adapter has an item at
     * currentPosition.
     */
    private ArrayList<File> getSelectImageList() {

        ArrayList<File> result = new ArrayList<>();

        PreviewDataSource previewDataSource = listener;
        if (previewDataSource instanceof PreviewPresenter) {
            ArrayList<File> selectImages = ((PreviewPresenter) previewDataSource).getSelectedFiles();
            if (selectImages != null && selectImages.size() != 0) {
                return selectImages;
            } else {
                result.add(adapter.getItem(currentPosition));
                return result;
            }
        } else {
            result.add(adapter.getItem(currentPosition));
            return result;
        }
    }

    public File getCurrentImage() {
        // Past the end, as right after the last item is removed, this returns null instead of
        // calling getItem.
        if (this.currentPosition >= adapter.getCount()) {
            return null;
        }
        return adapter.getItem(this.currentPosition);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void initData() {
        adapter = new PreviewPagerAdapter(getActivity());
        // Tapping a page toggles the bars: a visible top bar hides both bars, otherwise
        // setControlsVisible(true) shows both.
        adapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topView.getVisibility() == View.VISIBLE) {
                    topView.hide();
                    bottomView.hide();
                } else {
                    setControlsVisible(true);
                }
            }
        };
        viewPager.setAdapter(adapter);
    }

    @Override
    public void initRefreshHandler() {
        this.mRefreshHandler = new RefreshHandler(this, 1000);
    }

    @Override
    public void initView() {
        View view = getView();
        if (view != null) {
            topView = view.findViewById(R.id.previewtopview);
            topView.setOnPreviewTopViewListener(this);
            viewPager = view.findViewById(R.id.viewpager);
            // Page gap of 24 scaled by screen density; three pages on each side of the current one
            // are kept alive.
            viewPager.setPageMargin((int) ScreenMetrics.getInstance().density * 24);
            viewPager.setOffscreenPageLimit(3);
            viewPager.addOnPageChangeListener(this);
            bottomView = (BottomView) view.findViewById(R.id.bottomview);

            int selectMode = this.selectMode;
            // In mode 1, when RoleState disables sending, only action 1 is shown in the middle;
            // otherwise action 1 goes on the left, with 2 or 3 in the middle depending on share
            // mode. Modes 1 and 2 both put action 5 on the right.
            if (selectMode == 1) {
                if (RoleState.getInstance().isSendDisabled()) {
                    bottomView.setMiddleAction(1);
                } else {
                    bottomView.setLeftAction(1);
                    bottomView.setMiddleAction(this.isShareMode() ? 2 : 3);
                }
                bottomView.setRightAction(5);
            } else if (selectMode == 2) {
                bottomView.setLeftAction(0);
                bottomView.setMiddleAction(6);
                bottomView.setRightAction(5);
            }
            bottomView.hideNumTextView(1);
            bottomView.hideNumTextView(2);
            bottomView.setOnBottomViewListener(this);
            bottomView.setPreviewStyle();
            setControlsVisible(false);
            // Selection is offered only when the source is a PreviewPresenter.
            if (!(this.listener instanceof PreviewPresenter)) {
                topView.disableSelect();
            }
            // listener is dereferenced here without a check, so it must be set beforehand.
            topView.setTitle(listener.getTitle());
        }
    }

    /**
     * Mode 1 always applies the change. Mode 2 refuses a new selection once getIndex() is 9 and
     * unticks the top control again. Other modes ignore the change.
     */
    public void onSelectedChanged(boolean selected) {
        int selectMode = this.selectMode;
        if (selectMode == 1) {
            setItemSelected(selected);
        } else if (selectMode == 2) {
            // at most nine files can be picked in this mode
            if (((PreviewPresenter) this.listener).getIndex() == 9 && selected) {
                topView.setSelected(false);
                VersionUtil.showToast(R.string.group_chat_most_select_nine_files);
            } else {
                setItemSelected(selected);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press, leaving it to the host.
        return false;
    }

    @Override
    public void onBottomAction(int action) {
        // Action codes: 1 delete, 2 share, 3 send, 5 file details; other codes do nothing.
        if (action == 1) {
            final File file = adapter.getItem(currentPosition);
            // When FileUtils2.isSdcardUuidMismatch reports the file, tipAuthSdcard is shown
            // instead of the delete dialog.
            if (FileUtils2.isSdcardUuidMismatch(file)) {
                tipAuthSdcard();
            } else {
                AppUtil.showDeleteDialog(getActivity(), new View.OnClickListener() {
                    public void onClick(View view) {
                        // On Android 11 and later the file is deleted through a MediaStore delete
                        // request that the user must confirm. Updating the list waits for
                        // onActivityResult with code 2021, hence the early return.
                        if (VersionUtil.isAtLeastAndroid11()) {
                            Uri mediaUri = FileUtils2.getMediaUri(file, getContext());
                            // Without a media Uri nothing is deleted and the dialog action ends
                            // without feedback.
                            if (mediaUri != null) {
                                LinkedList<Uri> uriList = new LinkedList<>();
                                uriList.add(mediaUri);
                                PendingIntent pendingIntent = MediaStore.createDeleteRequest(getActivity().getContentResolver(), uriList);
                                try {
                                    // Stored before the launch so onActivityResult can find it,
                                    // and cleared again if the launch fails.
                                    pendingDeleteFile = file;
                                    startIntentSenderForResult(pendingIntent.getIntentSender(), 2021, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException e) {
                                    pendingDeleteFile = null;
                                }
                            }
                            return;
                        } else {
                            // Older versions delete directly and update the list immediately
                            // below.
                            FileUtils2.deleteFile(file, true);
                        }

                        // The file is removed from the list and a reload is forced straight away.
                        if (listener != null) {
                            listener.remove(file);
                        }
                        needRefreshPreview = true;
                        refresh();
                    }
                });
            }
        } else if (action == 2) {
            try {
                int count = 0;
                long totalSize = 0L;
                String filename = null;
                PreviewDataSource previewDataSource = listener;
                if (previewDataSource instanceof PreviewPresenter) {
                    // Holds at least the current page because of the fallback in
                    // getSelectImageList, so get(0) has an element.
                    ArrayList<File> filelist = getSelectImageList();
                    Iterator<File> iterator = filelist.iterator();
                    while (iterator.hasNext()) {
                        File file = iterator.next();
                        count++;
                        totalSize += file.length();
                    }
                    filename = filelist.get(0).getName();
                } else {
                    File file = adapter.getItem(currentPosition);
                    totalSize = file.length();
                    filename = file.getName();
                    count = 1;
                }
                ArrayList<DmPushMessage> msgList = getPushMessageList();
                // The last flag is true from four messages upward; for example, three 1 MB images
                // give count 3, totalSize 3145728 and false.
                shareMedia(count, 0, totalSize, filename, msgList, msgList.size() >= 4);

            } catch (Exception | Error e) {
                // Errors are caught as well and only logged, so a failed share leaves the preview
                // as it was.
                e.printStackTrace();
            }
        } else if (action == 3) {
            // In LocalFileActivity the send path depends on RoleState. A sender with fromType 1
            // sends and finishes, any other sender stores the messages and opens the radar screen,
            // a connected role goes through sendSelected, and a remote role sends the selected
            // files.
            if (getActivity() instanceof LocalFileActivity) {
                LocalFileActivity localFileActivity = (LocalFileActivity) getActivity();
                if (RoleState.getInstance().isSender()) {
                    if (localFileActivity.fromType == 1) {
                        ArrayList<DmPushMessage> msgList = getPushMessageList();
                        boolean flag = true;
                        // The flag is true when four or more messages are sent, the same rule used
                        // by share and sendSelected.
                        if (msgList.size() < 4) {
                            flag = false;
                        }
                        sendAndFinishActivity(msgList, flag);
                    } else {
                        ArrayList<DmPushMessage> msgList = getPushMessageList();
                        boolean flag = true;
                        if (msgList.size() < 4) {
                            flag = false;
                        }
                        setPushMessage(msgList, flag);
                        gotoRadarActivity();
                    }
                } else if (RoleState.getInstance().isConnected()) {
                    sendSelected(false, null);
                } else if (RoleState.getInstance().isRemote()) {
                    bottomRemoteSendMedia(getSelectImageList());
                }
            } else if (getActivity() instanceof InboxActivity) {
                // Inbox sends with isp2p false; TransActivity and P2PTransActivity send with isp2p
                // true. Each passes a finish listener that runs after a successful send.
                sendSelected(false, new FragmentFinishListener(this));
            } else if (getActivity() instanceof TransActivity) {
                sendSelected(true, new TransFinishListener(this));
            } else if (getActivity() instanceof P2PTransActivity) {
                sendSelected(true, new P2PTransFinishListener(this));
            }
        } else if (action == 5) {
            File file = adapter.getItem(currentPosition);
            // Shows details for the current page only, not the selection.
            AppUtil.showFileDetailDialog(getActivity(), file);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pending file is cleared first so it serves at most one result; only RESULT_OK
        // removes it from the list and forces a reload.
        if (requestCode == 2021) {
            File file = pendingDeleteFile;
            pendingDeleteFile = null;
            if (resultCode == Activity.RESULT_OK && file != null) {
                if (listener != null) {
                    listener.remove(file);
                }
                needRefreshPreview = true;
                refresh();
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // When the fragment is destroyed, the items are dropped and the preview image cache is
            // cleared.
            adapter.items.clear();
        }
        ImageCaches.getPreviewCache().clear();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only while resumed, the bars are reset and the title is re-read; this runs for both hide
        // and show changes.
        boolean isResume = mIsResume;
        if (isResume) {
            setControlsVisible(false);
            if (listener != null) {
                topView.setTitle(listener.getTitle());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPosition in step with swipes before the bars are redrawn.
        currentPosition = position;
        refreshUI();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNeedRefresh = false;
        if (mRefreshHandler != null) {
            // The first refresh is scheduled 300 ms after the view is created; with no refresh
            // handler, nothing is scheduled.
            mRefreshHandler.postDelayed(new Runnable() {
                public void run() {
                    refresh();
                }
            }, 300);
        }
    }

    /**
     * Reports the change for the current page to the presenter, then updates the position text and
     * the count badge, which shows getIndex() when it is above 0. Requires listener to be a
     * PreviewPresenter.
     */
    public final void setItemSelected(boolean selected) {
        ((PreviewPresenter) this.listener).onChanged(selected, this.currentPosition, this.adapter.getItem(this.currentPosition));
        this.topView.setPosition(this.getPositionText());
        int num = ((PreviewPresenter) this.listener).getIndex();
        if (num > 0) {
            this.bottomView.showNumTextView(2);
            this.bottomView.setNum(num);
            return;
        }
        this.bottomView.hideNumTextView(2);
    }

    /**
     * Sends the selection with the four-message flag. On success the presenter is refreshed and
     * the selection UI cleared, then the caller's callback runs if one was given.
     */
    public final boolean sendSelected(boolean isp2p, final SenderFragment.SendCallback callback) {
        ArrayList<DmPushMessage> msgList = getPushMessageList();
        boolean flag = true;
        if (msgList.size() < 4) {
            flag = false;
        }
        return selectUserAndSend(msgList, flag, isp2p, new SenderFragment.SendCallback() {
            public void onSuccess() {
                PreviewDataSource previewDataSource = listener;
                if (previewDataSource instanceof PreviewPresenter) {
                    ((PreviewPresenter) previewDataSource).refresh();
                    topView.setSelected(false);
                    bottomView.hideNumTextView(2);
                }
                SenderFragment.SendCallback sendCallback = callback;
                if (sendCallback != null) {
                    sendCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Redraws the position text. For a presenter, replace() with the current page returns whether
     * that page is selected, which sets the top bar's check state, and getIndex() drives the
     * badge.
     */
    public final void refreshUI() {
        this.topView.setPosition(this.getPositionText());
        if (this.listener instanceof PreviewPresenter) {
            PreviewTopView previewTopView = this.topView;
            PreviewPresenter previewPresenter = (PreviewPresenter) this.listener;
            int currentPosition;
            previewTopView.setSelected(previewPresenter.replace(currentPosition = this.currentPosition, this.adapter.getItem(this.currentPosition)));
            if (((PreviewPresenter) this.listener).getIndex() > 0) {
                this.bottomView.showNumTextView(2);
                this.bottomView.setNum(((PreviewPresenter) this.listener).getIndex());
            } else {
                this.bottomView.hideNumTextView(2);
            }
        }
    }

    // Both branches leave the bars visible; true shows them through their own show() animation.
    public final void setControlsVisible(boolean visible) {
        if (visible) {
            topView.show();
            bottomView.show();
        } else {
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With an empty list the listener is cleared and the UI is left as it is. Otherwise
     * currentPosition is clamped: deleting the last of 5 pages at position 4 leaves 4 items and
     * position 3. The pager then jumps there without animation.
     */
    public static void updateAfterListChange(PreviewFragment fragment) {

        ArrayList<File> files = fragment.adapter.items;
        if (files == null || files.size() == 0) {
            if (fragment.listener != null) {
                fragment.listener.clear();
            }
        } else {
            int count = fragment.adapter.getCount();
            if (fragment.currentPosition > count - 1) {
                fragment.currentPosition = count - 1;
            }
            fragment.viewPager.setCurrentItem(fragment.currentPosition, false);
            fragment.refreshUI();
        }
    }

    /**
     * Only sets the field; it does not move the pager.
     */
    public void setCurrentPosition(int i) {
        currentPosition = i;
    }

    /** Whether a file was deleted in the preview, so the page behind must reload. */
    public boolean isNeedDelete() {
        return needRefreshPreview;
    }

    /**
     * Setting true before a refresh makes that refresh reload the file list.
     */
    public void setNeedRefreshPreview(boolean needRefresh) {
        needRefreshPreview = needRefresh;
    }

    /**
     * Must be called before initView, which reads the title from it.
     */
    public void setOnPreviewListener(PreviewDataSource presenter) {
        listener = presenter;
    }

    /**
     * Read in initView, so it must be set before the views are built.
     */
    public void setSelectMode(int mode) {
        selectMode = mode;
    }
}
