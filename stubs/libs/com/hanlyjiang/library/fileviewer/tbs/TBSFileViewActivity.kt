// Stand-in for hanlyjiang's lib_fileviewer (TBSFileViewActivity, not published; its document renderer needs
// the X5 core downloaded at run time): a plain screen showing the name and size in bytes of the file it opened.
package com.hanlyjiang.library.fileviewer.tbs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File

class TBSFileViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val file = File(intent.getStringExtra(EXTRA_PATH) ?: "")
        val padding = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        val name = TextView(this)
        name.text = file.name
        name.textSize = 18f
        layout.addView(name)
        val size = TextView(this)
        size.text = if (file.isFile) "${file.length()} bytes" else "File not found: ${file.path}"
        layout.addView(size)
        setContentView(layout)
        title = file.name
    }

    companion object {
        private const val EXTRA_PATH = "path"

        @JvmStatic
        fun viewFile(context: Context, filePath: String) {
            val intent = Intent(context, TBSFileViewActivity::class.java)
            intent.putExtra(EXTRA_PATH, filePath)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
