/*
 * Lets the user choose an avatar image and a nickname, then saves both. An image can come from the
 * four built-in drawables in the grid, from the gallery (request 1) or from the camera (request
 * 2). Both photo paths go through cropImage (request 3), which writes into the shared tmp.jpg
 * file; a grid tap writes that same file directly. pendingSource and previousSource record whether
 * the current image came from the grid (1) or from a photo (2), so the grid highlight can be set
 * or cleared once a crop finishes. onRight sends the file and key through tg1 and re1.i. When the
 * save listener receives a URL, it sends the nick and URL with re1.m and refreshes the local
 * profile cache.
 */
package com.zenbezo.minishare.ui.activity.preference.avatar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.brivanix.zapyago.R
import com.huawei.hms.nearby.an
import com.huawei.hms.nearby.as1
import com.huawei.hms.nearby.db1
import com.huawei.hms.nearby.fg1
import com.huawei.hms.nearby.h22
import com.huawei.hms.nearby.i9
import com.huawei.hms.nearby.j0
import com.huawei.hms.nearby.jb1
import com.huawei.hms.nearby.jc1
import com.huawei.hms.nearby.jv1
import com.huawei.hms.nearby.nv1
import com.huawei.hms.nearby.oc1
import com.huawei.hms.nearby.re1
import com.huawei.hms.nearby.tg1
import com.huawei.hms.nearby.u8
import com.huawei.hms.nearby.wr1
import com.huawei.hms.nearby.xr1
import com.huawei.hms.nearby.yb1
import com.huawei.hms.nearby.yf1
import com.huawei.hms.nearby.yg1
import com.huawei.hms.nearby.yr1
import com.huawei.hms.nearby.z8
import com.huawei.hms.nearby.zr1
import com.huawei.hms.nearby.zv1
import com.zenbezo.minishare.manager.profile.ProfileManager
import com.zenbezo.minishare.moments.release.ReleaseMomentsActivity
import com.zenbezo.minishare.ui.base.activity.BaseFragment
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption
import com.zenbezo.minishare.ui.view.titleview.TitleView

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class AvatarNameFragment  : BaseFragment(), as1 {

    /**
     * Set only by newInstance; onRight stops early when it is still null.
     */
    @JvmField
    var context: Context? = null
    /**
     * Read from the "from_activity" argument in onCreate, and 0 when the key is absent. A value of
     * 1 makes a successful save open ReleaseMomentsActivity; any other value goes back.
     */
    var fromActivity:Int = 0
    @JvmField
    var presenter: zr1? = null
    lateinit var gridView: GridView
    lateinit var avatarAdapter: AvatarSelectAdapter
    /**
     * Filled in initView with one wr1 per built-in drawable, at indices 0 to 3.
     */
    lateinit var avatars: ArrayList<wr1>
    /**
     * The last grid item tapped, and null until the first tap. onActivityResult dereferences it
     * with !! only when pendingSource or previousSource is 1, and only a grid tap sets those to 1.
     */
    var selectedAvatar: wr1? = null
    lateinit var changeNameLayout: RelativeLayout
    lateinit var avatarPreview: ImageView
    lateinit var selectOtherButton: ImageView
    lateinit var nameView: TextView
    lateinit var titleView: TitleView
    /**
     * Source of the image now being picked: 0 at start, 1 for a grid tap, 2 for gallery or camera.
     */
    var pendingSource:Int = 0
    /**
     * Source of the image last committed by a grid tap or a finished crop. It is compared with
     * pendingSource to decide whether the grid highlight changes.
     */
    var previousSource:Int = 0
    var progressDialog: DmProgressDialog? = null

    /**
     * Loads uri as a bitmap through the j0 request chain. In the callback it builds a crop intent
     * whose aspect and output size equal the bitmap's own size, so a 1080x720 image gets aspect
     * 1080:720 and output 1080x720. The intent writes to tmp.jpg and is handed to presenter.n
     * rather than started here.
     */
    private fun setAvaterIntentSave(uri:Uri?) {
        val request = j0.f(context).l().K(uri)
        request.I(object :u8(){
            override fun b(resource: Any, transition: z8?) {
                val bitmap: Bitmap = resource as Bitmap
                val width = bitmap.width
                val height = bitmap.height
                val intent = Intent("com.android.camera.action.CROP")
                intent.setDataAndType(uri, "image/*")
                intent.putExtra("crop", "true")
                intent.putExtra("aspectX", width)
                intent.putExtra("aspectY", height)
                intent.putExtra("outputX", width)
                intent.putExtra("outputY", height)
                intent.putExtra("return-data", false)
                intent.putExtra("scale", true)
                intent.putExtra("scaleUpIfNeeded", true)
                // The file is created ahead of time so the output Uri points at an existing file.
                // An IOException is only logged, and the crop intent is still built.
                val currentFile = an.K(fg1.y().o(), "tmp.jpg")
                if (!currentFile.exists()){
                    try {
                        currentFile.createNewFile()
                    }catch (e: IOException){
                        e.printStackTrace()
                    }
                }
                val tempUri = Uri.fromFile(currentFile)
                intent.putExtra("output", tempUri)
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                presenter!!.n(activity, intent)
            }
        }, null, request, i9.a)
    }

    /**
     * Requests a square 500x500 crop written into tmp.jpg and started with request code 3. If no
     * activity resolves the intent, nothing starts and no result arrives. On the camera path the
     * input Uri is the same tmp.jpg, so the crop reads and writes one file.
     */
    fun cropImage(uri:Uri?) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 500)
        intent.putExtra("outputY", 500)
        intent.putExtra("return-data", false)
        intent.putExtra("scale", true)
        val currentFile = an.K(fg1.y().o(), "tmp.jpg")
        if (!currentFile.exists()){
            try {
                currentFile.createNewFile()
            }catch (e: IOException){
                e.printStackTrace()
            }
        }
        val tempUri = Uri.fromFile(currentFile)
        intent.putExtra("output", tempUri)
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (intent.resolveActivity(oc1.a()) != null) {
            startActivityForResult(intent, 3)
        }
    }

    override fun setPresenter(presenter: zr1) {
        this.presenter = presenter
    }

    override fun initData() {
        super.initData()
    }

    override fun onLeft() {
        requireActivity().onBackPressed()
    }

    /**
     * Screen width in pixels divided by densityDpi, floored, with a minimum of 4. For example,
     * 1080 px at 440 dpi gives 2, which becomes 4; 2560 px at 320 dpi gives 8.
     */
    private fun getNumColnums(): Int {
        var mNumColums = resources.displayMetrics.widthPixels / resources.displayMetrics.densityDpi
        return if (mNumColums < 4) 4 else mNumColums
    }

    /**
     * Subtracts the gaps between columns from the screen width and shares the rest equally. For
     * example, 1080 px with a 10 px space and 4 columns gives (1080 - 30) / 4 = 262.
     */
    private fun getItemImageWidth():Int {
        var screenSpace = resources.getDimensionPixelOffset(R.dimen.space_size)
        var mNumColums = getNumColnums()
        return  (resources.displayMetrics.widthPixels - (mNumColums - 1) * screenSpace) / mNumColums
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when there are none. newInstance must therefore get a non-null
        // bundle, because it only sets arguments in that case.
        requireArguments().also {
            fromActivity = it.getInt("from_activity")
        }
    }

    override fun initView() {
        // Returns until the view exists, since every lookup below uses requireView.
        view ?: return
        titleView = requireView().findViewById(R.id.titleview)
        titleView.setOnTitleViewListener(this)
        titleView.setRightButtonText(R.string.setlanguage_save)

        nameView = requireView().findViewById(R.id.name_view)
        val name = yb1.b().e().c()
        nameView.text = name

        changeNameLayout = requireView().findViewById(R.id.change_name)
        changeNameLayout.setOnClickListener(this)

        selectOtherButton = requireView().findViewById(R.id.select_other)
        selectOtherButton.setOnClickListener(this)
        avatarPreview = requireView().findViewById(R.id.preference_avatar_preview) as ImageView
        var bitmap = yb1.b().d()
        avatarPreview.setImageBitmap(bitmap)
        avatarPreview.setOnClickListener(this)

        gridView = requireView().findViewById(R.id.selectgridView)
        // Uses the same column rule as getNumColnums, so at least four columns.
        val mNumColums = resources.displayMetrics.widthPixels / resources.displayMetrics.densityDpi
        gridView.setNumColumns(if (mNumColums < 4) 4 else mNumColums)

        // The drawable order fixes each avatar's index. Each wr1 gets the resource id (read back
        // later as field a), the index and false for field c.
        val sections = intArrayOf(R.drawable.group_7, R.drawable.group_6,
                R.drawable.group_4, R.drawable.group_5)
        avatars = ArrayList()
        for (index in 0..3) {
            val avatar = wr1(sections.get(index),index, false)
            avatars.add(avatar)
        }
        avatarAdapter = AvatarSelectAdapter(oc1.c, avatars, false, getItemImageWidth())
        gridView.setAdapter(avatarAdapter)
        // A grid tap needs no crop. The drawable is decoded and written to tmp.jpg as a
        // quality-100 JPEG, so onRight sends it just like a cropped photo. Both sources become 1
        // because the choice is committed at once.
        gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val clickAvatar: wr1 = parent.adapter.getItem(position) as wr1
                setSelectedAvatar(this@AvatarNameFragment, clickAvatar)

                // 选择的是预定义的
                var d: Bitmap? = null
                val resId = clickAvatar.a
                val file = an.K(fg1.y().o(), "tmp.jpg")
                try {
                    val out = BufferedOutputStream(FileOutputStream(file))
                    d = BitmapFactory.decodeResource(resources, resId)
                    d.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    avatarPreview.setImageBitmap(d)
                    out.flush()
                    out.close()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }

                pendingSource = 1
                previousSource = 1

                // setSelectedAvatar has just stored the non-null clickAvatar, so this block runs
                // on every tap.
                selectedAvatar?.let {
                    it.c = true
                    avatarAdapter.select(it)
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_avatar_name_select
    }

    /**
     * Dismisses a save dialog still showing from onRight so it does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null && progressDialog!!.isShowing){
            progressDialog!!.dismiss()
        }
    }

    /**
     * Recomputes the column count and item size from the new screen width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d("", "on change")
        gridView!!.setNumColumns(getNumColnums())
        avatarAdapter?.setItemSize(getItemImageWidth())
        super.onConfigurationChanged(newConfig)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            // Opens NameChangeActivity with the current name; the edited name comes back under
            // request code 4.
            R.id.change_name -> {
                val intent = Intent()
                intent.setClass(activity, NameChangeActivity::class.java)
                intent.putExtra("name", nameView.text)
                startActivityForResult(intent, 4)
            }
            // Both views open a two-button popup for photo and gallery; button handling goes to
            // yr1 with this fragment and the popup.
            R.id.select_other,
            R.id.preference_avatar_preview -> {
                val bottomPopupOption = BottomPopupOption(activity)
                bottomPopupOption.buttonText = arrayOf(resources.getString(R.string.photo_alert),resources.getString(R.string.galery_alert))
                bottomPopupOption.show()
                bottomPopupOption.onButtonClickListener = yr1(this, bottomPopupOption)
            }
            else -> {

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 2320 matches the code used in openCamera. Only the first result is checked because only
        // the camera permission is requested. An interrupted request delivers an empty array,
        // which is ignored.
        if (requestCode == 2320 && grantResults.isNotEmpty()) {
            // 0 is PackageManager.PERMISSION_GRANTED. On a grant the camera opens again; any other
            // result goes to nv1.b.
            if (grantResults[0] == 0) {
                openCamera()
            } else {
                nv1.b(activity, permissions, grantResults, false)
            }
            return
        }
    }

    /**
     * Each request code is checked on its own, so one call runs at most the block that matches.
     * The camera block (2) does not check data because the photo was written to tmp.jpg through
     * the output extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && data != null && resultCode == Activity.RESULT_OK) {
            pendingSource = 2
            cropImage(data.data)
        }
        // The crop finished writing tmp.jpg, so the preview is loaded from that file, not from
        // data.
        if (requestCode == 3 && data != null && resultCode == Activity.RESULT_OK) {
            if (presenter != null) {
                presenter?.d(activity, data)
                var uri = an.K(fg1.y().o(), "tmp.jpg")
                var fileUri = jv1.A(uri)
                avatarPreview.setImageURI(fileUri)
            }
            // Example: a grid tap commits 1, then the gallery sets pending to 2. After the crop,
            // pending 2 differs from previous 1, so the avatar's c becomes false and the adapter
            // is told to update. When both are 1, the grid item stays selected.
            if (pendingSource == previousSource) {
                if (pendingSource == 1) {
                    selectedAvatar!!.c = true
                    avatarAdapter.select(selectedAvatar!!)
                }
            } else {
                if (pendingSource == 1 || previousSource == 1) {
                    if (previousSource == 1) {
                        selectedAvatar!!.c = false
                    } else {
                        selectedAvatar!!.c = true
                    }
                    avatarAdapter.select(selectedAvatar!!)
                }
            }
            // Only a finished crop commits the pending source; a cancelled pick leaves
            // previousSource unchanged.
            previousSource = pendingSource
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            var uri = an.K(fg1.y().o(), "tmp.jpg")
            val fileUri = jv1.A(uri)
            pendingSource = 2
            cropImage(fileUri)
        }

        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Expects NameChangeActivity to return RESULT_OK with an Intent; a null data would
            // throw here.
            val parames = data!!.getStringExtra("name")
            nameView.text = parames
        }
    }

    /**
     * When nv1.a(activity, 4) is true, launches image capture writing into tmp.jpg (request 2).
     * Otherwise it asks for CAMERA with code 2320, and onRequestPermissionsResult calls back here
     * on a grant.
     */
    fun openCamera() {
        if (nv1.a(activity, 4)) {
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            intent.putExtra("camerasensortype", 2)
            intent.putExtra("android.intent.extra.CAMERA_FACING", 0) // 0: 后置
            intent.putExtra("output", jv1.A(an.K(fg1.y().o(), "tmp.jpg")))
            if (intent.resolveActivity(oc1.a()) != null) {
                // pendingSource changes only when a camera activity exists, so a failed launch
                // leaves the earlier source intact.
                pendingSource = 2
                startActivityForResult(intent, 2)
                jb1.l(activity!!.applicationContext, "CHANGE_AVATAR", "camera")
            }
        } else {
            val storagePermissions = arrayOf("android.permission.CAMERA")
            ActivityCompat.requestPermissions(activity!!, storagePermissions, 2320)
        }
    }

    /**
     * Saves the avatar and name. Without a connection it shows a message and stops. It prefers a
     * non-empty tmp.jpg; otherwise it falls back to avatar.jpg from oc1.d.getFileStreamPath.
     */
    override fun onRight() {
        super.onRight()
        if (!zv1.c()){
            jv1.I0(resources.getString(R.string.comm_no_web))
            return
        }
        progressDialog = re1.o0(oc1.c,R.string.saving_avatar, false)
        var file: File? = null
        var tempFile = an.K(fg1.y().o(), "tmp.jpg")
        if (tempFile.exists() && tempFile.length() > 0) {
            file = an.K(fg1.y().o(), "tmp.jpg")
        } else {
            val avatar = "avatar" + ".jpg"
            file = oc1.d.getFileStreamPath(avatar)
        }
        // This is checked after the progress dialog is created, so the dialog is dismissed
        // before returning here.
        if (context == null){
            progressDialog?.dismiss()
            return
        }
        // The fragment's work goes in f, a second yg1.b object whose a(url, code) runs with the
        // stored image's URL and then sends the profile.
        val saveListener = yg1.b()
        saveListener.f = object : yg1.b() {
            override fun a(url: String?, code: Int) {
                var jsonObject: JSONObject = JSONObject()
                try {
                    jsonObject= JSONObject()
                    jsonObject.put("nick", nameView.text)
                    jsonObject.put("avurl", url)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    progressDialog!!.dismiss()
                }
                val profileSpiceCallback: yf1<String> = object : yf1<String>() {
                    // A null result leaves the dialog dismissed and changes nothing else.
                    override fun b(result: String?, code: Int) {
                        progressDialog!!.dismiss()
                        if (result != null) {
                            Log.e("头像上传成功了", "")
                            // Copies the new name and URL into the profile object (fields d and e)
                            // and stores it through yb1.b().i.
                            val yb = yb1.b().e()
                            yb1.b().j()
                            val newUserName = nameView.text.toString()
                            yb.d = newUserName
                            yb.e = url
                            yb1.b().i(yb)
                            ProfileManager(null)
                            val userId = yb1.b().f()
                            var profileValue = ProfileManager.getCacheEntry(userId)
                            // A new cache entry expires 10 * 60 * 1000 = 600000 ms from now; an
                            // existing entry keeps its own expireTime.
                            if (profileValue == null) {
                                profileValue = ProfileManager.CacheEntry(null)
                                profileValue.expireTime = System.currentTimeMillis() + 10 * 60 * 1000
                            }
                            profileValue.profile = yb
                            // Writes to the shared cache map under its lock, then saves the entry.
                            synchronized(ProfileManager.cache) { ProfileManager.cache[userId] = profileValue }
                            ProfileManager.saveCacheEntry(profileValue, userId)
                            Log.e("头像本地保存成功", "profileManager")

                            nameView.text = newUserName

                            jb1.k(activity, "ZG-100-0027")

                            // If tmp.jpg maps to a Uri and a presenter is set, cropAvatar runs the
                            // size-keeping crop that goes to presenter.n.
                            val file2 = an.K(fg1.y().o(), "tmp.jpg")
                            val uri = jv1.A(file2)
                            if (uri != null && presenter != null) {
                                cropAvatar(this@AvatarNameFragment, uri)
                            }
                            // Mode 0 is Context.MODE_PRIVATE. The flag records that an avatar has
                            // been saved at least once.
                            val prefsFirst = oc1.d.getSharedPreferences("first_set_zavatar", 0)
                            val editor = prefsFirst.edit()
                            editor.putBoolean("AlreadSaveAvatar", true)
                            editor.apply()
                            // Reached from ReleaseMomentsActivity (fromActivity 1), the code opens
                            // that activity again with CLEAR_TOP and posts xr1, built from this
                            // callback object, after 1000 ms.
                            if (fromActivity == 1){
                                val intent = Intent()
                                intent.setClass(activity, ReleaseMomentsActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                activity!!.startActivity(intent)
                                Handler().postDelayed(xr1(this), 1000)
                            }else{
                                requireActivity().onBackPressed()
                            }
                        }
                    }

                    // On failure it only dismisses the dialog and shows nothing to the user.
                    override fun a(request: h22?, e: java.lang.Exception?, code: Int) {
                        progressDialog!!.dismiss()
                    }
                }
                val requestUrl = db1.a("/v3/users/profile") //上传头像url
                re1.m(requestUrl, jsonObject, profileSpiceCallback)
            }
        }
        // The key comes from jc1.k applied to the user id, the current time in milliseconds and a
        // fixed suffix, plus ".jpg". Because of that suffix, the isNotEmpty check below always
        // passes.
        val avatarMd5: String = jc1.k(yb1.b().f() + System.currentTimeMillis() + "/Image/temp") + ".jpg"
        if (file != null && avatarMd5.isNotEmpty()) {
            val session: tg1<String> = tg1<String>(saveListener, file, avatarMd5)
            val length = file.length()
            val requestUrl = db1.a("/v3/upload/check?fsize=%s&key=%s&p=%s&t=%s")
            // The four %s slots are filled in order with file size, key, 1 and 1. For example, a
            // 20480-byte file gives fsize=20480&key=<key>&p=1&t=1.
            val temp = String.format(Locale.US, requestUrl, length, avatarMd5, 1, 1)
            re1.i(temp, session)
        }
    }

    companion object {
        @JvmStatic
        fun setSelectedAvatar(fragment: AvatarNameFragment, avatar: wr1?) {
            if (avatar != null) {
                fragment.selectedAvatar = avatar
            }
        }

        @JvmStatic
        fun cropAvatar(fragment: AvatarNameFragment, uri: Uri?) {
            fragment.setAvaterIntentSave(uri)
        }

        @JvmStatic
        fun launchCamera(fragment: AvatarNameFragment) {
            fragment.openCamera()
        }

        /**
         * Opens the document picker for one openable image with request code 1. pendingSource
         * becomes 2 only when a picker resolves. activity!! throws if the fragment is detached.
         */
        @JvmStatic
        fun openGallery(fragment: AvatarNameFragment) {
            val intent = Intent("android.intent.action.OPEN_DOCUMENT")
            intent.addCategory("android.intent.category.OPENABLE")
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            if (intent.resolveActivity(fragment.activity!!.packageManager) != null) {
                fragment.pendingSource = 2
                fragment.startActivityForResult(intent, 1);
                jb1.l(fragment.activity!!.applicationContext, "CHANGE_AVATAR", "gallery")
            }
        }

        /**
         * Stores the given context in the fragment's field and sets the bundle as arguments only
         * when it is non-null.
         */
        @JvmStatic
        fun newInstance(bundle:Bundle?, context: Context?): AvatarNameFragment {
            return AvatarNameFragment().apply {
                this.context = context
                if (bundle != null) {
                    arguments = bundle
                }
            }
        }
    }
}
