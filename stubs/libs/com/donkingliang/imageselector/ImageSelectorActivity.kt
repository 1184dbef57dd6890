// Stand-in for com.github.donkingliang:ImageSelector (ImageSelectorActivity, not served): lists the device's
// images (MediaStore) by file path. Single mode: a tap returns that path. Otherwise taps check up to the max
// count and the confirm button returns the checked paths. The result is an ArrayList<String> of file paths
// under "select_result"; back (or confirming nothing) returns no data.
package com.donkingliang.imageselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import java.util.ArrayList

class ImageSelectorActivity : Activity() {
    private lateinit var listView: ListView
    private lateinit var confirm: Button
    private val paths = ArrayList<String>()
    private var single = false
    private var maxSelectCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        single = intent.getBooleanExtra(EXTRA_SINGLE, false)
        maxSelectCount = intent.getIntExtra(EXTRA_MAX_SELECT_COUNT, 0)
        if (single) maxSelectCount = 1
        paths.addAll(queryImages())

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val bar = LinearLayout(this)
        bar.orientation = LinearLayout.HORIZONTAL
        val title = TextView(this)
        title.text = if (paths.isEmpty()) "没有图片" else "选择图片"
        title.textSize = 18f
        val padding = (12 * resources.displayMetrics.density).toInt()
        title.setPadding(padding, padding, padding, padding)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        confirm = Button(this)
        confirm.setOnClickListener { returnChecked() }
        if (!single) bar.addView(confirm)
        root.addView(bar)

        // Paths appear as plain text rows in a ListView, where the library shows a grid of image
        // thumbnails.
        listView = ListView(this)
        if (single) {
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, paths)
            listView.setOnItemClickListener { _, _, position, _ -> returnPaths(arrayListOf(paths[position])) }
        } else {
            listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, paths)
            listView.setOnItemClickListener { _, _, position, _ ->
                if (maxSelectCount > 0 && listView.checkedItemCount > maxSelectCount) {
                    listView.setItemChecked(position, false)
                    Toast.makeText(this, "最多选择${maxSelectCount}张图片", Toast.LENGTH_SHORT).show()
                }
                showCount()
            }
        }
        root.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        showCount()
    }

    /** File paths of the device's images, newest first; empty when they cannot be read. */
    private fun queryImages(): List<String> {
        val result = ArrayList<String>()
        val column = MediaStore.Images.Media.DATA
        // Without read permission the list just stays empty, while the library asks for the
        // storage permission before loading images.
        try {
            contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(column),
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
                val index = cursor.getColumnIndexOrThrow(column)
                while (cursor.moveToNext()) {
                    cursor.getString(index)?.let { result.add(it) }
                }
            }
        } catch (e: SecurityException) {
            // no permission to read the images: the list stays empty
        }
        return result
    }

    private fun showCount() {
        val count = listView.checkedItemCount
        confirm.text = if (maxSelectCount > 0) "确定($count/$maxSelectCount)" else "确定($count)"
    }

    private fun returnChecked() {
        val chosen = ArrayList<String>()
        val checked = listView.checkedItemPositions
        for (position in paths.indices) {
            if (checked != null && checked.get(position)) chosen.add(paths[position])
        }
        if (chosen.isEmpty()) finish() else returnPaths(chosen)
    }

    private fun returnPaths(chosen: ArrayList<String>) {
        val data = Intent()
        data.putStringArrayListExtra("select_result", chosen)
        setResult(RESULT_OK, data)
        finish()
    }

    companion object {
        const val EXTRA_SINGLE = "single"
        const val EXTRA_MAX_SELECT_COUNT = "max_select_count"
    }
}
