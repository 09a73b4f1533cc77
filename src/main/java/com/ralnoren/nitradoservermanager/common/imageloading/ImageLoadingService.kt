/*
 * Abstracts loading images into views: remote paths with optional error images, circle crops,
 * drawable resources, and cancellation per view.
 */
package com.ralnoren.nitradoservermanager.common.imageloading

import android.widget.ImageView

interface ImageLoadingService {
    fun centerCropImage(image: String?, errorImage: String?, view: ImageView)

    fun centerInsideImage(image: String?, errorImage: String?, view: ImageView)

    fun centerCropCircleImage(image: String, view: ImageView)

    fun resourceImage(image: Int, view: ImageView)

    fun cancelImage(view: ImageView)
}
