/*
 * Reads total and free space for every storage volume on an IO coroutine and formats each pair
 * into the inbox size string. The full list is then posted to volumeData on the main thread. It
 * keeps the order VolumeManager returns, holds one string per volume, and is empty when there are
 * no volumes.
 */
package com.zenbezo.minishare.ui.activity.inbox

import app.event.job.AppHelper
import app.util.common.AppUtil
import app.file2.FileUtils2
import app.usb.StorageVolumeInfo
import app.usb.VolumeManager
import com.brivanix.zapyago.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 获取设备各个磁盘剩余内存
 * */
fun InboxViewModel.loadVolumeData() {
    GlobalScope.launch(Dispatchers.IO) {
        //获取所有的磁盘
        val volumes: List<StorageVolumeInfo> = VolumeManager.getInstance().getAllVolumes()
        //临时list，用来填充里面的item需要显示的数据
        val sizes2 = ArrayList<String>()
        //用来保存每个磁盘的总共内存和可用内存
        var sizes: LongArray?
        //遍历磁盘
        for (volume in volumes) {
            //每个磁盘的数据，并加入到数据集合中
            sizes = AppHelper.getStorageSizes(volume.path)
            // getStorageSizes puts total space at index 0 and available at index 1; the format
            // string takes total first, then available.
            val sizeAvailable = FileUtils2.formatSize(sizes[1])
            val sizeTotal = FileUtils2.formatSize(sizes[0])
            sizes2.add(String.format(AppUtil.getStringOrEmpty(R.string.inbox_sdcard_size), sizeTotal, sizeAvailable))
        }

        // LiveData.value must be set on the main thread, hence the second launch after the IO
        // work.
        GlobalScope.launch(Dispatchers.Main){
            volumeData.value=sizes2
        }
    }
}
