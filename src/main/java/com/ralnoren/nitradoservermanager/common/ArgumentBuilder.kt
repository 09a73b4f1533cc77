/*
 * Builds small Bundles for fragment arguments, one key per value; the combined builder starts from
 * the service bundle and adds the type, so both keys end up in one Bundle.
 */
package com.ralnoren.nitradoservermanager.common

import android.os.Bundle

/**
 * Fragment arguments under the keys the fragments read back.
 */
object ArgumentBuilder {
    @JvmStatic
    fun serviceArgument(serviceId: Int): Bundle {
        val bundle = Bundle()
        bundle.putInt("service_id", serviceId)
        return bundle
    }

    @JvmStatic
    fun typeArgument(type: String): Bundle {
        val bundle = Bundle()
        bundle.putString("type", type)
        return bundle
    }

    @JvmStatic
    fun serviceAndTypeArgument(serviceId: Int, type: String): Bundle {
        val bundle = serviceArgument(serviceId)
        bundle.putString("type", type)
        return bundle
    }

    @JvmStatic
    fun urlArgument(url: String): Bundle {
        val bundle = Bundle()
        bundle.putString("url", url)
        return bundle
    }
}
