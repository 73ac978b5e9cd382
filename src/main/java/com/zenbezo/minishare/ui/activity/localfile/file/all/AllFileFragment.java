/*
 * Browses the file system as a drill-down list that starts from the usable storage volumes. It
 * supports selection, back navigation and a chat-pick mode that returns the chosen paths to the
 * caller. Navigation state is mPathDeep (0 at the root) plus mCurrentFolder (null when several
 * volumes form the root list). onItemClick and onLocationFile move down and upToParentPath moves
 * up; each change ends in refresh, and getMedia builds the list for the current depth. Scroll
 * positions are saved per depth before descending and restored in refreshUI on return, guarded by
 * mNeedReselection and mTempPathDeep.
 */
package com.zenbezo.minishare.ui.activity.localfile.file.all;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import app.file2.FileUtils2;
import image.cache.ImageCaches;
import app.localfile.select.SelectMediaChecker;
import app.usb.StorageVolumeInfo;
import app.usb.VolumeManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.LocationFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllFileFragment extends LocationFileFragment<File> implements SelectMediaChecker{

    /**
     * One File per usable volume, in VolumeManager order; with exactly one volume, depth 0 shows
     * that volume's contents directly.
     */
    private ArrayList<File> mRootFileList;
    /**
     * Folder whose contents are listed; null only at depth 0 when there are several volumes.
     */
    private File mCurrentFolder;
    /**
     * First visible list position saved for each depth before descending, read back in refreshUI.
     */
    private SparseIntArray mSelectionArray;
    /**
     * Pixel top of the first visible child for each depth, paired with mSelectionArray to restore
     * the exact offset.
     */
    private SparseIntArray mTopArray;
    private int mPathDeep;
    /**
     * Depth when getMedia last ran; refreshUI restores scroll only when it equals mPathDeep, so a
     * refresh for an older level does not scroll the new one.
     */
    private int mTempPathDeep;
    
    /**
     * Set from the ischat argument; switches the bottom bar and onBottomAction to returning
     * selected paths.
     */
    public boolean isChat;
    /**
     * Passed back unchanged in the result intent's type extra.
     */
    public int type;

    /**
     * Set when the next matching refreshUI should restore the saved scroll position for the
     * current depth.
     */
    private boolean mNeedReselection;
    /**
     * Makes onLocationFile jump to the target folder only once; later calls only locate the item
     * in the list.
     */
    private boolean mHasGotoDes;

    private void setIsMultiSdcardRoot(boolean isMultiSdcardRoot) {
        ((AllFileAdapter)mAdapter).setIsMultiSdcardRoot(isMultiSdcardRoot);
    }

    /**
     * Pops one level. The saved position of the level being left is dropped, and mNeedReselection
     * is set so the parent's saved position is restored. At depth 0 it stops after that. Otherwise
     * the folder becomes the parent, or at depth 0 the single volume or null. Selection is cleared
     * and the list emptied before refresh, so the child folder's items are not shown meanwhile.
     */
    private void upToParentPath() {
        try {
            mSelectionArray.delete(mPathDeep);
            mTopArray.delete(mPathDeep);
            mNeedReselection = true;
            if (mPathDeep == 0) return;
            mPathDeep--;
            if (mPathDeep == 0) {
                if (mRootFileList.size() == 1) {
                    mCurrentFolder = mRootFileList.get(0);
                } else {
                    mCurrentFolder = null;
                }
            } else {
                mCurrentFolder = mCurrentFolder.getParentFile();
            }
            mLoadingTextView.setVisibility(View.VISIBLE);
            mAdapter.disSelectAll();
            mAdapter.setData(new ArrayList<File>());
            refresh();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteThumbCache(File data) {
        ImageCaches.getDocumentCache().remove(data);
    }

    @Override
    public BaseMultiSelectAdapter<File> getAdapter() {
        return new AllFileAdapter(getActivity());
    }

    /**
     * Also starts observing the current folder and records the depth for refreshUI. With several
     * volumes at depth 0 it returns the volume list itself in root mode; in every other case it
     * returns the visible files of mCurrentFolder.
     */
    @Override
    public ArrayList<File> getMedia() {
        if (null != mCurrentFolder) {
            observerFolder(mCurrentFolder.getAbsolutePath());
        }
        mTempPathDeep = mPathDeep;
        if (mPathDeep == 0) {
            if (mRootFileList.size() == 1) {
                setIsMultiSdcardRoot(false);
                return FileUtils2.listVisibleFiles(mCurrentFolder, true);
            } else {
                setIsMultiSdcardRoot(true);
                return mRootFileList;
            }
        } else {
            setIsMultiSdcardRoot(false);
            return FileUtils2.listVisibleFiles(mCurrentFolder, true);
        }
    }

    @Override
    public String getSelectViewTitle() {
        if (mPathDeep == 0) {
            return getString(R.string.localfile_file_allfile);
        }
        // Shows the folder name and its child count; gives an empty title if there is no current
        // folder.
        if (null != mCurrentFolder) {
            return String.format(getString(R.string.localfile_allfile_folder_file_num), mCurrentFolder.getName(), FileUtils2.getChildCount(mCurrentFolder));
        }
        return "";
    }

    @Override
    public boolean hasSelectMedia() {
        if (null == mAdapter) {
            return false;
        }
        return mAdapter.getSelectNum() > 0;
    }

    @Override
    public void initData() {
    	if(getArguments() != null) {
    		isChat = getArguments().getBoolean("ischat");
    		type = getArguments().getInt("type", 0);
    	}
        // Each usable volume's path becomes a root; with a single volume, depth 0 starts inside
        // it.
        List<StorageVolumeInfo> volumeInfoList = VolumeManager.getInstance().getUsableVolumes();

        mRootFileList = new ArrayList<File>();
        for (StorageVolumeInfo item : volumeInfoList) {
            mRootFileList.add(new File(item.path));
        }
        mPathDeep = 0;
        if (mRootFileList.size() == 1) {
            mCurrentFolder = mRootFileList.get(0);
        } else {
            mCurrentFolder = null;
        }
        mSelectionArray = new SparseIntArray();
        mTopArray = new SparseIntArray();
        super.initData();

        ((AllFileAdapter) mAdapter).setOnSpecialSelectAdapterListener(new SpecialSwitchAdapter.OnSpecialSelectListener() {
            @Override
            public void onSpecialSelect() {
                // A checkbox toggle stays in the same folder, so no scroll restore is wanted.
                mNeedReselection = false;
                refreshUI();
            }
        });
        if(isChat) {
        	// Middle action 6 is the value onBottomAction treats as sending the selection in chat
        	// mode.
        	mBottomView.setMiddleAction(6);
        	mBottomView.setLeftAction(0);
        }
    }

    @Override
    public void initEmptyView() {
        mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title), getString(R.string.comm_file)));
        mEmptyView.setDesc(String.format(getString(R.string.comm_empty_desc_folder), getString(R.string.comm_file)));
        mEmptyView.setImage(R.mipmap.ic_comm_folder_grey);
    }

    @Override
    public void initView() {
        super.initView();
        mSelectView.setLeftImageView(R.mipmap.ic_selectview_back);
        mSelectView.setAddonButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upToParentPath();
            }
        });
        mTipTextView.setOnClickListener(null);
    }

    /**
     * Always consumes back: the parent class handles it first, then depth 0 leaves the selection
     * screen and deeper levels go up one folder.
     */
    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        } else if (mPathDeep == 0) {
            onSelectBack();
            return true;
        } else {
            upToParentPath();
            return true;
        }
    }

    @Override
    public void onBottomAction(int middleAction) {
    	// In chat mode only action 6 acts. With at least one selection, it returns the paths in
    	// file_select_result plus the type extra and finishes; with none, nothing happens.
    	if(isChat) {
    		if(middleAction == 6) {
    			ArrayList<String> result = new ArrayList<String>();
    			ArrayList<File> files = mAdapter.getSelectItems();
    			if(files.size() > 0) {
    				for(File file : files) {
    					result.add(file.getPath());
    				}
	    			Intent intent = new Intent();
	    			intent.putStringArrayListExtra("file_select_result", result);
                    intent.putExtra("type", type);
	    			getActivity().setResult(Activity.RESULT_OK, intent);
	    			getActivity().finish();
    			}
    		}
    	}else {
    		super.onBottomAction(middleAction);
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSelectionArray.clear();
        mTopArray.clear();
        // The document thumbnail cache is cleared only when LocalFileActivity.isSingleInstance is
        // set.
        if(LocalFileActivity.isSingleInstance) {
            ImageCaches.getDocumentCache().clear();
        }
    }

    /**
     * Files use the default handling. Entering a directory saves the current scroll position at
     * the current depth, then moves folder and depth down before refresh.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mAdapter.getItem(position);
        if (file.isDirectory()) {
            HashMap<String, String> mimeTypes = FileUtils2.mimeTypes;
            // 文件夹里没有文件不跳转
            String[] paths = file.list();
            int len = 0;
            if (null != paths) {
                len = paths.length;
            }
            // 如果是文件夹，看文件夹里有数据没有。如果没有则处于勾选状态
            if (len == 0 || mAdapter.getSelectNum() > 0) {
                // When anything is already selected, tapping a folder toggles it instead of
                // opening it.
                mNeedReselection = false;
                mAdapter.switchItem(file);
                ((AllFileAdapter.ViewHolder)view.getTag()).updateView((File)mAdapter.getItem(position));
                refreshUI();
            } else {
            	mNeedReselection = true;
            	mSelectionArray.put(mPathDeep, mListView.getFirstVisiblePosition());
                mTopArray.put(mPathDeep, mListView.getChildAt(0).getTop());
                mCurrentFolder = file;
                mPathDeep++;
                refresh();
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mAdapter.getItem(position);
        if (file.isDirectory()) {
            return true;
        }
        return super.onItemLongClick(parent, view, position, id);
    }

	@Override
	public void onLocationFile() {
		LocationFileManager manager = LocationFileManager.INSTANCE;
		if(!manager.filePaths.isEmpty() && manager.getLocationType() == 3) {
			if(!mHasGotoDes) {
				mNeedReselection = false;
				String reselect = manager.parentDir;
				if(mCurrentFolder == null) {
					for(File file : mRootFileList) {
						if(reselect.startsWith(file.getAbsolutePath())) {
							mCurrentFolder = file;
							break;
						}
					}
					if(mCurrentFolder != null) {
						mPathDeep += 1;
					}
				}
				int curr = mPathDeep;
				if(mCurrentFolder != null) {
					String curpath = mCurrentFolder.getAbsolutePath();
					try {
						// Depth grows by the number of split pieces after the leading empty one. For
						// example, /sdcard with target /sdcard/a/b leaves "/a/b", which splits into
						// "", "a" and "b", adding 2.
						String[] path = reselect.substring(mCurrentFolder.getAbsolutePath().length()).split(File.separator);
						mPathDeep += path.length - 1;
						mCurrentFolder = new File(reselect);
					} catch(Exception e) {
						e.printStackTrace();
						mPathDeep = curr;
						mCurrentFolder = new File(curpath);
					}
					refresh();
				}
				mHasGotoDes = true;
			}else {
				locationFile(new ItemIndexProvider() {
					
					@Override
					public int indexOf(String path) {
						return mAdapter.getDataPos(new File(path));
					}
				});
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	    // Set before calling super so the base setup already sees that delayed data loading is
	    // requested.
	    mNeedDelayLoadData = true;
	    super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public int getAnimImageViewId() {
        return R.id.imageview_icon;
    }

    /**
     * The back button and path tip appear only below depth 0. When a restore is pending for the
     * current depth, it scrolls to the saved position and offset; a missing entry reads as 0.
     * Position 0 is deferred with post, while other positions are applied at once.
     */
    @Override
    public synchronized void refreshUI() {
        super.refreshUI();
        if (mPathDeep == 0) {
            mSelectView.showAddOnButton(false);
        } else {
            mSelectView.showAddOnButton(true);
        }
        if (mPathDeep == 0) {
            mTipTextView.setVisibility(View.GONE);
        } else {
            mTipTextView.setText(mCurrentFolder.getAbsolutePath());
            mTipTextView.setVisibility(View.VISIBLE);
        }
        if (mNeedReselection) {
            // A refreshUI that runs before getMedia has run for the new depth returns here and
            // leaves the restore pending.
            if (mTempPathDeep != mPathDeep) {
                return;
            }
            mNeedReselection = false;
            final Integer o = mSelectionArray.get(mPathDeep);
            final int p = mTopArray.get(mPathDeep);
            if (o == 0) {
                mListView.post(new Runnable() {
					
					@Override
					public void run() {
						mListView.setSelectionFromTop(o, p);
					}
				});
            } else {
                mListView.setSelectionFromTop(o, p);
            }
        }
    }

}
