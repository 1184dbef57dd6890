/*
 * Offers camera, gallery or cancel choices and drives a chain of activity results that ends in a
 * cropped image path. Each choice first checks storage write permission. When it is missing the
 * popup requests permissions; otherwise it launches the camera or the picker, and in both cases
 * the popup dismisses. The host activity must forward its results to onActivityResult. A capture
 * or pick result goes to ClipImageActivity with clipType, and the crop result becomes a file path
 * for mListener. tempFile carries the capture target from launching the camera to handling its
 * result.
 */
package com.quavolix.lizhu.popup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.View
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.photo.ClipImageActivity
import com.quavolix.lizhu.utils.FileUtils
import java.io.File

class TakePhotoPopupWindow(context: Context, layout: Int) : CommonPopupWindow(context, layout) {

    /**
     * The public request codes let the host route results here; the private ones distinguish the
     * camera permission request (104) from the gallery one (103).
     */
    companion object {
        const val REQUEST_CAPTURE = 100
        const val REQUEST_PICK = 101
        const val REQUEST_CROP_PHOTO = 102
        private const val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103
        private const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104


        const val CLIP_TYPE_CIRCLE = 1
        const val CLIP_TYPE_RECTANGLE = 2

    }

    private lateinit var tempFile: File

    var mListener: OnCallBackImagePathListener? = null
    var clipType  = CLIP_TYPE_CIRCLE

    /**
     * Runs after the base constructor, so view is already inflated and set as the content here.
     */
    init {
        animationStyle = R.style.AnimationChooseImage
        view.findViewById<TextView>(R.id.btn_camera).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only WRITE_EXTERNAL_STORAGE is checked, but all three permissions, including
                // CAMERA, are requested together.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ),
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE
                    )
                } else {
                    gotoCamera()
                }
                dismiss()
            }

        })
        view.findViewById<TextView>(R.id.btn_photo).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ),
                        READ_EXTERNAL_STORAGE_REQUEST_CODE
                    )
                } else {
                    gotoPhoto()
                }
                dismiss()
            }

        })
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        // Repeats the property's default, so a caller must set clipType after construction to get
        // rectangle cropping.
        clipType = CLIP_TYPE_CIRCLE
    }

    private fun gotoPhoto() {
        //跳转图库
        Log.d("dana", "*****************打开图库********************")
        // The selected image's content URI comes back as the data of the result intent for
        // REQUEST_PICK.
        val intentFromGallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        //告诉Activity，你需要去选图
        (context as Activity).startActivityForResult(Intent.createChooser(intentFromGallery, "请选择图片"), REQUEST_PICK)
    }

    private fun gotoCamera() {
        //跳转相机
        Log.d("dana", "*****************打开相机********************")
        // Each capture goes to a new file under an image folder in external storage, named by the
        // current millisecond time plus .jpg.
        val file = Environment.getExternalStorageDirectory()
        val filePath = FileUtils.checkDirPath(file.path + "/image/")
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        tempFile = File(filePath, fileName)

        val intentFromCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 判断版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            intentFromCapture.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            var uriForFile = FileProvider.getUriForFile(context, "com.quavolix.lizhu.fileProvider", tempFile)
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile)
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile))
        }
        (context as Activity).startActivityForResult(intentFromCapture, REQUEST_CAPTURE)
    }


    /**
     * A null URI is ignored, so the cropper does not open and no listener fires.
     */
    fun gotoClipActivity(uri: Uri?) {
        if (uri == null) {
            return
        }
        val intent = Intent()
        intent.setClass(context, ClipImageActivity::class.java)
        intent.putExtra("type", clipType)
        intent.data = uri
        (context as Activity).startActivityForResult(intent, REQUEST_CROP_PHOTO)
    }


    /**
     * Every launch in this class goes through the activity's startActivityForResult, so results
     * only arrive here if the activity passes them on; other request codes fall through untouched.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            REQUEST_CAPTURE ->                 //调用相机后返回
                if (resultCode == Activity.RESULT_OK) {
                    // Hands the cropper a file URI for tempFile rather than the provider URI;
                    // tempFile must have been set by gotoCamera on this same instance.
                    val uri = Uri.fromFile(tempFile)
                    gotoClipActivity(uri)
                }

            REQUEST_PICK ->                 //调用相册后返回
                if (resultCode == Activity.RESULT_OK) {
                    val uri = intent!!.data
                    gotoClipActivity(uri)
                }

            REQUEST_CROP_PHOTO ->                 //裁剪图片后返回
                if (resultCode == Activity.RESULT_OK) {
                    val uri = intent!!.data
                    if (uri == null) {
                        return
                    }

                    //裁剪得到的图片的path路径

                    val fileNamePath = FileUtils.getRealFilePathFromUri(context, uri)
                    // The path is delivered only if a listener is set; without one the cropped
                    // result is dropped.
                    if (mListener != null) {
                        mListener!!.onSelectImagePath(fileNamePath!!)
                    }
                }
        }

    }

    interface OnCallBackImagePathListener {
        fun onSelectImagePath(path: String)
    }
}
