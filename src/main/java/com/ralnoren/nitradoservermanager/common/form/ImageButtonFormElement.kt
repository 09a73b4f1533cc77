/*
 * Shows a button row that also carries an image. It binds the inherited label and text color, then
 * asks the image loading service to fill the icon view from imageUrl each time the row is built.
 */
package com.ralnoren.nitradoservermanager.common.form

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.imageloading.ImageLoadingService

class ImageButtonFormElement(listView: ListView, private val imageLoadingService: ImageLoadingService, private val imageUrl: String) : ButtonFormElement(listView) {

    /**
     * The value 4 differs from the picker (1), text field (2) and text (3) rows.
     */
    override val viewType: Int
        get() = 4

    override fun getView(convertView: View?): View {
        // Reuses a recycled row when one is given, otherwise inflates the image button layout
        // without a parent.
        val parent = convertView ?: LayoutInflater.from(listView.context).inflate(R.layout.item_image_button, null)

        val textView = parent.findViewById<TextView>(android.R.id.text1)
        textView.text = label
        textView.setTextColor(textColor)

        val iconImage = parent.findViewById<ImageView>(R.id.iconImage)
        // This runs on every bind, including reused views.
        imageLoadingService.centerCropImage(imageUrl, null, iconImage)

        return parent
    }
}
