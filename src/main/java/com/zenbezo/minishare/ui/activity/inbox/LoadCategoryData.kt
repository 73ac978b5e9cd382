/*
 * Builds one two-string row for each category index from 0 to 7 on an IO coroutine: a formatted
 * file count and a short size text for that category's directory. The finished list is then posted
 * to categoryData on the main thread, replacing the whole value at once.
 */
package com.zenbezo.minishare.ui.activity.inbox

import app.util.common.AppUtil
import app.file2.FileUtils2
import com.brivanix.zapyago.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

fun InboxViewModel.loadCategoryData() {
    GlobalScope.launch(Dispatchers.IO) {
        val data=ArrayList<Array<String>>()
        //临时的Array，用来填充里面的item需要显示的数据
        //根据category的类型，从到不同的目录统计数据
        for (i in 0 until 8) {
            val temps:Array<String> = arrayOf("","")
            val categoryPath: String = AppUtil.getCategoryPath(i)

            // list() gives null when the path is not a readable directory, which counts as 0. It
            // counts direct entries only, subdirectories included.
            val files: Array<String>? = File(categoryPath).list()
            var file_count = files?.size ?:0

            val file_size = FileUtils2.getFileSizeByPath(categoryPath)
            temps[0]= String.format(AppUtil.getStringOrEmpty(R.string.inbox_num), file_count)
            temps[1]= FileUtils2.formatSizeShort(file_size)
            data.add(temps)
        }
        GlobalScope.launch(Dispatchers.Main){
            categoryData.value=data
        }
    }
}
