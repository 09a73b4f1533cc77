/*
 * Loads images into Android ImageView widgets through a single Picasso instance whose OkHttp disk
 * cache is sized to Integer.MAX_VALUE bytes. Each remote-image method first asks Picasso to serve
 * the image from cache only. If that fails, it retries with network access allowed. The two
 * fit-to-view variants then repeat the whole sequence once more with the error image.
 */
package com.ralnoren.nitradoservermanager.common.imageloading

import android.content.Context
import android.widget.ImageView

import com.ralnoren.nitradoservermanager.common.ui.CircleTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

class AndroidImageLoadingService(context: Context) : ImageLoadingService {
    /**
     * All methods share this one instance, so its cache and its pending requests are common to
     * every view this service fills.
     */
    private val picasso: Picasso = Picasso.Builder(context)
            .downloader(OkHttp3Downloader(context, Integer.MAX_VALUE.toLong()))
            .build()

    // Tries the offline cache first, then the network, then falls back to the error image.
    override fun centerCropImage(image: String?, errorImage: String?, view: ImageView) {
        picasso.load(image)
                .fit()
                .centerCrop()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(view, object : Callback {
                    override fun onSuccess() {}

                    override fun onError(e: Exception) {
                        // The retry drops the offline policy so Picasso may fetch from the
                        // network, and it keeps the same fit and crop so the result looks the
                        // same.
                        picasso.load(image)
                                .fit()
                                .centerCrop()
                                .into(view, object : Callback {
                                    override fun onSuccess() {}

                                    override fun onError(e: Exception) {
                                        // The recursive call passes null as the error image, so a
                                        // failing error image ends the chain after one more
                                        // cache-then-network attempt instead of looping. With no
                                        // error image, nothing more is loaded.
                                        if (errorImage != null) centerCropImage(errorImage, null, view)
                                    }
                                })
                    }
                })
    }

    /**
     * Same cache-then-network-then-error-image sequence as centerCropImage, but the image is
     * scaled to fit inside the view without cropping.
     */
    override fun centerInsideImage(image: String?, errorImage: String?, view: ImageView) {
        picasso.load(image)
                .fit()
                .centerInside()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(view, object : Callback {
                    override fun onSuccess() {}

                    override fun onError(e: Exception) {
                        picasso.load(image)
                                .fit()
                                .centerInside()
                                .into(view, object : Callback {
                                    override fun onSuccess() {}

                                    override fun onError(e: Exception) {
                                        if (errorImage != null) centerInsideImage(errorImage, null, view)
                                    }
                                })
                    }
                })
    }

    /**
     * Clips the image to a circle through CircleTransform. Unlike the other loaders it takes no
     * error image, and its network retry has no callback, so a second failure stops there.
     */
    override fun centerCropCircleImage(image: String, view: ImageView) {
        picasso.load(image)
                .transform(CircleTransform())
                .fit()
                .centerCrop()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(view, object : Callback {
                    override fun onSuccess() {}

                    override fun onError(e: Exception) {
                        picasso.load(image)
                                .transform(CircleTransform())
                                .fit()
                                .centerCrop()
                                .into(view)
                    }
                })
    }

    /**
     * Loads a drawable resource by id directly, with no offline-first step and no fitting to the
     * view.
     */
    override fun resourceImage(image: Int, view: ImageView) {
        picasso.load(image)
                .into(view)
    }

    /**
     * Cancels Picasso's pending request for this view so that a late result is not drawn into it.
     */
    override fun cancelImage(view: ImageView) {
        picasso.cancelRequest(view)
    }
}
