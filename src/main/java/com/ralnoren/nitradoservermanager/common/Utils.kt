/*
 * Stateless helpers shared across screens: posting work to threads, formatting money, dates and
 * rental times through the default locale and string resources, repeatable demo addresses and name
 * colours, and small view and bitmap utilities. enableRefreshOnlyWhenAtTop and
 * removeTreeObserverListeners form a pair: the listener the first returns must be passed to the
 * second when the view goes away.
 */
package com.ralnoren.nitradoservermanager.common

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.main.MainActivity

import java.text.DateFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale

import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Service

object Utils {

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // Always posts, even when already on the main thread, so the runnable runs after the
        // current call returns rather than inline.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    @JvmStatic
    fun runOnNewThread(runnable: Runnable) {
        // Starts a new, unpooled thread per call; the caller gets no handle to join or cancel it.
        Thread(runnable).start()
    }

    /**
     * The language the app's texts are in, which the API is asked to answer in.
     */
    @JvmStatic
    fun getLocale(context: Context?): String {
        // A null context falls back to the device's default language.
        return context?.getString(R.string.websiteLanguageCode) ?: Locale.getDefault().language
    }

    @JvmStatic
    fun getColor(context: Context?, @ColorRes color: Int): Int {
        // Without a context this returns 0, which as an ARGB colour is fully transparent.
        return if (context == null) 0 else ContextCompat.getColor(context, color)
    }

    /**
     * Amounts are in cents, in the customer's currency.
     */
    @JvmStatic
    fun formatMoney(customer: Customer?, amount: Int): String {
        // A null customer, or a customer without a currency, falls through to the EUR default
        // below.
        return formatMoney(amount, customer?.currency)
    }

    @JvmStatic
    fun formatMoney(amount: Int, currency: String?): String {
        val format = NumberFormat.getCurrencyInstance()
        // Currency.getInstance throws IllegalArgumentException for an unknown currency code.
        format.currency = Currency.getInstance(currency ?: "EUR")
        // Cents to units: 1250 becomes 12.5, then formatted with the symbol and digits the default
        // locale uses for that currency.
        return format.format(amount / 100.0)
    }

    @JvmStatic
    fun formatDateTime(calendar: Calendar?): String {
        if (calendar == null) {
            return ""
        }
        val format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        // The formatter takes the calendar's own time zone, so the time shown is the one stored in
        // the calendar, not the device's.
        format.timeZone = calendar.timeZone
        return format.format(calendar.time)
    }

    /**
     * Rental times are in hours; whole days are shown as days.
     */
    @JvmStatic
    fun formatRentalTime(context: Context?, hours: Int): String {
        // Worked cases: 48 hours gives the day strings with 2, 36 gives the hour strings with 36,
        // and 0 also matches here, so it shows the zero-days string.
        if (hours % 24 == 0) {
            return getQuantityString(context, R.string.daysZero, R.string.daysOne, R.string.daysOther, hours / 24)
        }
        return getQuantityString(context, R.string.hoursZero, R.string.hoursOne, R.string.hoursOther, hours)
    }

    @JvmStatic
    fun getQuantityString(context: Context?, @StringRes zero: Int, @StringRes one: Int, @StringRes other: Int, quantity: Int): String {
        // Only 0 and 1 get their own resources; every other value, negative ones included, uses
        // other. The quantity is passed as the format argument, so the chosen string must hold one
        // integer placeholder.
        val res = when (quantity) {
            0 -> zero
            1 -> one
            else -> other
        }
        return context?.getString(res, quantity) ?: ""
    }

    /**
     * Only the customer who owns a service pays for it.
     */
    @JvmStatic
    fun canExtend(customer: Customer, service: Service): Boolean {
        // Compares user ids only, so any service whose owner id equals the customer's can be
        // extended.
        return service.userId == customer.userId
    }

    /**
     * Made-up addresses shown in demo mode (documentation range), the same for the same id.
     */
    @JvmStatic
    fun genIp(id: Int): String {
        return "203.0.113." + (Math.abs(id * 37) % 254 + 1)
    }

    @JvmStatic
    fun genPort(id: Int): Int {
        // Ports fall in 10000..29999; id 2 gives 10000 + 106 = 10106.
        return 10000 + Math.abs(id * 53) % 20000
    }

    @JvmStatic
    fun genAddress(id: Int): String {
        return genIp(id) + ":" + genPort(id)
    }

    @JvmStatic
    fun grayscaleFilter(imageView: ImageView?) {
        val matrix = ColorMatrix()
        // Saturation 0 removes all colour; with a null view nothing is changed.
        matrix.setSaturation(0f)
        imageView?.colorFilter = ColorMatrixColorFilter(matrix)
    }

    /**
     * Pull-to-refresh is only possible while the view is scrolled to its top.
     */
    @JvmStatic
    fun enableRefreshOnlyWhenAtTop(activity: MainActivity?, view: View?): ViewTreeObserver.OnScrollChangedListener? {
        if (activity == null || view == null) {
            return null
        }
        val listener = ViewTreeObserver.OnScrollChangedListener {
            // canScrollVertically(-1) is true while content lies above, so refresh is enabled only
            // at the top. The check runs on scroll changes only, so the refresh state before the
            // first scroll is left as it was.
            activity.setRefreshEnabled(!view.canScrollVertically(-1))
        }
        view.viewTreeObserver.addOnScrollChangedListener(listener)
        // Keep this listener and hand it to removeTreeObserverListeners when the view goes away,
        // or it stays registered on the tree observer.
        return listener
    }

    @JvmStatic
    fun removeTreeObserverListeners(view: View?, listener: ViewTreeObserver.OnScrollChangedListener?) {
        if (listener != null) {
            view?.viewTreeObserver?.removeOnScrollChangedListener(listener)
        }
    }

    @JvmStatic
    fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is treated as being in the background.
        val processes = activityManager.runningAppProcesses ?: return false
        return processes.any {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            // Hands back the drawable's own bitmap, so the caller shares it with the drawable.
            return drawable.bitmap
        }
        // Drawables without an intrinsic size report -1 and createBitmap rejects sizes below 1,
        // hence the floor of one pixel.
        val bitmap = Bitmap.createBitmap(Math.max(1, drawable.intrinsicWidth), Math.max(1, drawable.intrinsicHeight), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // setBounds changes the drawable's own bounds as a side effect of drawing it here.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * A light colour ("#RRGGBB") made from the name, the same for the same name.
     */
    @JvmStatic
    fun serviceToRGB(name: String?): String {
        val hash = (name ?: "").hashCode()
        // Each channel adds 0x60 to a masked byte of the hash, so it stays between 0x60 and 0xFF
        // and the colour is never dark. For "a", hashCode is 97 (0x61): red is 0x60+0x01, green
        // and blue are 0x60, giving #616060.
        val red = 0x60 + (hash and 0x9F)
        val green = 0x60 + ((hash shr 8) and 0x9F)
        val blue = 0x60 + ((hash shr 16) and 0x9F)
        return String.format("#%02X%02X%02X", red, green, blue)
    }
}
