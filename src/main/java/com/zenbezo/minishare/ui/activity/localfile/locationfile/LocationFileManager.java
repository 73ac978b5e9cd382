/*
 * Singleton holding a set of file paths to locate in the UI, and classifying them into a location
 * type code that pages compare against their own code. Callers fill filePaths (and optionally
 * autoSelectAll) directly, read getLocationType(), and call reset() when done. The computed type
 * and parentDir stay in fields until reset. Classification combines FileUtils2's type code for
 * each path, whether all paths share one parent folder, and membership in AppHelper's media lists
 * or the MediaStore image table.
 */
package com.zenbezo.minishare.ui.activity.localfile.locationfile;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.event.job.AppHelper;
import app.boot.AppContext;
import app.file2.FileUtils2;

import com.zenbezo.minishare.manager.file.media.audio.DmAudio;

import java.io.File;
import java.util.ArrayList;

public enum LocationFileManager {
    INSTANCE;

    /**
     * Read by AloneLocationFragment, which selects all of its items when this is set and the type
     * is 7.
     */
    public boolean autoSelectAll;
    public String parentDir;
    public ArrayList<String> filePaths = new ArrayList<>();
    /**
     * -1 means not computed yet, and getLocationType recomputes only while it is -1.
     */
    public int locationType = -1;

    LocationFileManager() {
    }

    /**
     * Clearing locationType to -1 makes the next getLocationType call recompute from whatever
     * filePaths then holds.
     */
    public void reset() {
        autoSelectAll = false;
        filePaths.clear();
        parentDir = null;
        locationType = -1;
    }

    // Works out from the file types and folders of filePaths which page the files are shown on; cached until reset().
    public int getLocationType() {
        if (locationType != -1) {
            return locationType;
        }
        parentDir = null;
        locationType = -1;
        int fileType = -1;
        boolean allFileTypeSame = true;
        boolean allDirSame = true;
        // With an empty list, fileType stays -1 and both flags stay true, so the chain below
        // reaches the last else with allDirSame true and gives 3.
        for (String path : filePaths) {
            File file = new File(path);
            String dir = file.getParent();
            if (parentDir == null) {
                parentDir = dir;
            } else {
                if (allDirSame && !dir.equals(parentDir)) {
                    allDirSame = false;
                }
            }
            int type = FileUtils2.getFileType(new File(path));
            if (fileType == -1) {
                fileType = type;
            } else {
                if (allFileTypeSame && type != fileType) {
                    allFileTypeSame = false;
                }
            }
        }
        // Mixed types give 3 when every file shares one folder and 7 otherwise. Most typed
        // branches below end in the same 3/7 fallback.
        if (!allFileTypeSame) {
            if (allDirSame) {
                locationType = 3;
            } else {
                locationType = 7;
            }
        } else {
            // Type 1 in one folder gives 0 only if that folder holds an existing MediaStore image.
            // Otherwise locationType stays -1, so -1 is returned and the next call queries again.
            // Type 1 across several folders gives 7.
            if (fileType == 1) {
                if (allDirSame) {
                    // 判断是不是一个图片文件夹
                    ArrayList<File> fileList = new ArrayList<>();
                    Context context = AppContext.app;
                    if (context != null) {
                        // Queries all external images and collects the distinct parent folders of
                        // those still on disk. File.equals compares paths, so the contains check
                        // below matches parentDir by its path.
                        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    if (new File(path).exists()) {
                                        File parent = new File(path).getParentFile();
                                        if (!fileList.contains(parent)) {
                                            fileList.add(parent);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    if (fileList.contains(new File(parentDir))) {
                        locationType = 0;
                    }
                } else {
                    locationType = 7;
                }
            } else {
                if (fileType == 3) {
                    // Type 3 gives 2 only when each path appears in AppHelper's video path list,
                    // compared as File objects.
                    if (allPathsIn(filePaths, AppHelper.getVideoFilePaths())) {
                        locationType = 2;
                    } else {
                        if (allDirSame) {
                            locationType = 3;
                        } else {
                            locationType = 7;
                        }
                    }
                } else {
                    if (fileType == 2) {
                        boolean allInAudioList = true;
                        // Matching relies on DmAudio's equals against objects built from each
                        // path, and the loop stops at the first miss.
                        ArrayList<DmAudio> list = AppHelper.getAudioList();
                        for (String path : filePaths) {
                            if (!list.contains(new DmAudio(path))) {
                                allInAudioList = false;
                                break;
                            }
                        }
                        if (allInAudioList) {
                            locationType = 1;
                        } else {
                            if (allDirSame) {
                                locationType = 3;
                            } else {
                                locationType = 7;
                            }
                        }
                    } else {
                        if (fileType == 4) {
                            // Unlike the other types, an APK set that is not fully in the SD-card
                            // APK list gives 7 even when the files share a folder.
                            if (allPathsIn(filePaths, AppHelper.getSdcardApks())) {
                                locationType = 4;
                            } else {
                                locationType = 7;
                            }
                        } else {
                            if (fileType == 6) {
                                if (allPathsIn(filePaths, AppHelper.getSdcardArchives())) {
                                    locationType = 5;
                                } else {
                                    if (allDirSame) {
                                        locationType = 3;
                                    } else {
                                        locationType = 7;
                                    }
                                }
                            } else {
                                if (fileType == 5) {
                                    if (allPathsIn(filePaths, AppHelper.getSdcardDocuments())) {
                                        locationType = 6;
                                    } else {
                                        if (allDirSame) {
                                            locationType = 3;
                                        } else {
                                            locationType = 7;
                                        }
                                    }
                                } else {
                                    if (allDirSame) {
                                        locationType = 3;
                                    } else {
                                        locationType = 7;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return locationType;
    }

    /**
     * Returns true only if every path, wrapped in a File, is contained in pathLists, so an empty
     * filePaths gives true. Each path costs one linear contains().
     */
    public final boolean allPathsIn(ArrayList<String> filePaths, ArrayList<File> pathLists) {
        for (String path : filePaths) {
            if (!pathLists.contains(new File(path))) {
                return false;
            }
        }
        return true;
    }
}
