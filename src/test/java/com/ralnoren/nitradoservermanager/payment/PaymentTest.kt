/*
 * Drives the payment form, the charge page and the account overview through the main activity,
 * against a local server whose JSON state the tests read and seed while holding that state
 * object's lock. Helpers open a screen from the drawer and wait for its fragment. Tests then pick
 * spinner values, type amounts and press buttons. charge presses the charge button and returns the
 * bridge object that the page script would call, so the tests can fire the page's callbacks
 * directly. Assertions compare the server's charges, payments and customer credit with what the
 * form sent, and compare the overview's pages and texts with the payments seeded beforehand.
 */
package com.ralnoren.nitradoservermanager.payment

import android.os.Looper
import android.support.v4.view.ViewPager
import android.webkit.WebResourceError
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Spinner
import com.google.gson.JsonObject
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.formRow
import com.ralnoren.nitradoservermanager.formRows
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.pick
import com.ralnoren.nitradoservermanager.press
import com.ralnoren.nitradoservermanager.service.ServiceListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.OffsetDateTime
import java.util.Calendar

class PaymentTest : AppTestBase() {
    private fun MainActivity.s(id: Int) = getString(id)
    /**
     * Reads the charges under the state's lock. Before the first charge the array may not exist
     * yet, and then the result is an empty list rather than a null.
     */
    private fun charges() = synchronized(server.state()) { server.state().getAsJsonArray("charges")?.map { it.asJsonObject } ?: emptyList() }
    private fun choices(a: MainActivity, label: String) =
            formRow(a, label).findViewById<Spinner>(R.id.spinner).let { s -> (0 until s.adapter.count).map { s.adapter.getItem(it).toString() } }
    /**
     * Advances the main looper's clock by 100 ms, which runs the tasks that fall due in that time.
     * The overview waits call it on every round so that posted work, such as drawing a pager page,
     * can happen.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun payment(a: MainActivity) {
        menu(a, R.id.navPayment)
        paymentForm(a)
    }

    private fun paymentForm(a: MainActivity) {
        // Requiring the charge button row as well as the fragment type means the form's rows exist
        // before a test looks them up by label.
        waitFor { a.currentFragment is PaymentFragment && formRows(a).any { it.label == a.s(R.string.paymentChargeButton) } }
    }

    /** Charges with the form as it stands and returns the opened page's NSM bridge. */
    private fun charge(a: MainActivity): ChargeFragment.NsmJavascriptInterface {
        press(a, a.s(R.string.paymentChargeButton))
        waitFor { a.currentFragment is ChargeFragment }
        val web = a.findViewById<WebView>(R.id.webView)
        // The page path ends with the current number of charges, so this holds only if the press
        // has just added one charge. For example, the fourth charge() call in a test finds four
        // charges and expects charges/4.
        assertEquals("${server.url()}order/payment/charges/${charges().size}?access_token=test-token", shadowOf(web).lastLoadedUrl)
        // The fragment registers its bridge under the name NSM, and the tests call its methods in
        // place of the page script.
        return shadowOf(web).getJavascriptInterface("NSM") as ChargeFragment.NsmJavascriptInterface
    }

    /**
     * Method choices depend on the country, a too-small typed amount blocks charging, a prepaid
     * card turns the amount into a fixed list, and a bank transfer sends the chosen bank.
     */
    @Test
    fun paymentOffersTheCountrysMethodsAndKeepsToTheirLimits() {
        val a = signedIn()
        payment(a)
        // The default country offers three methods. Choosing the United Kingdom drops the bank
        // transfer and keeps the order of the rest.
        assertEquals(listOf("Online wallet", "Bank transfer", "Prepaid card"), choices(a, a.s(R.string.paymentMethod)))
        pick(a, a.s(R.string.paymentCountry), "United Kingdom")
        assertEquals(listOf("Online wallet", "Prepaid card"), choices(a, a.s(R.string.paymentMethod)))
        val amount = formRow(a, a.s(R.string.paymentAmount)).findViewById<EditText>(R.id.editText)
        amount.setText("1.00")
        // The error is set on the field as soon as the text changes, before anything is pressed.
        assertEquals(a.s(R.string.paymentErrorTooSmall), amount.error.toString())
        press(a, a.s(R.string.paymentChargeButton))
        // With the amount marked as invalid, the press neither leaves the form nor records a
        // charge.
        assertTrue(a.currentFragment is PaymentFragment && charges().isEmpty())

        pick(a, a.s(R.string.paymentMethod), "Prepaid card")
        // With a prepaid card the amount is picked from three fixed values. formatMoney takes
        // hundredths, which matches the typed 20 being stored as 2000 further down.
        assertEquals(listOf(Utils.formatMoney(1000, "EUR"), Utils.formatMoney(2500, "EUR"), Utils.formatMoney(5000, "EUR")), choices(a, a.s(R.string.paymentAmount)))
        // The bank row is not shown for a prepaid card; it appears here only after the bank
        // transfer method is picked.
        assertFalse(formRows(a).any { it.label == a.s(R.string.paymentBank) })
        pick(a, a.s(R.string.paymentCountry), "Germany")
        pick(a, a.s(R.string.paymentMethod), "Bank transfer")
        pick(a, a.s(R.string.paymentBank), "Other Bank")
        formRow(a, a.s(R.string.paymentAmount)).findViewById<EditText>(R.id.editText).setText("20")
        charge(a)
        // The typed 20 arrives as 2000, the country as the code DE, and the bank as its id rather
        // than its shown name. A new charge starts out unpaid.
        assertEquals(listOf("bank_transfer", "2000", "DE", "bank_b", "unpaid"),
                listOf("method", "amount", "country", "bank", "status").map { charges().last().get(it).asString })
    }

    /**
     * Cancel, failure and back each return to the form, and of these only failure raises a toast.
     * Success goes to the service list, yet every charge stays unpaid and the customer's credit
     * keeps its seeded value.
     */
    @Test
    fun chargePageCallbacksLeadBackAndTheCreditStaysUnpaid() {
        val a = signedIn()
        payment(a)
        // Each charge() call creates a new charge, so across this test the page path ends in 1, 2,
        // 3 and then 4.
        charge(a).onCancelled()
        paymentForm(a)
        charge(a).onFailed()
        paymentForm(a)
        assertEquals(a.s(R.string.paymentError), ShadowToast.getTextOfLatestToast())
        charge(a).backToForm()
        paymentForm(a)
        charge(a).onSuccess()
        waitFor { a.currentFragment is ServiceListFragment }
        // The success callback alone marks no charge as paid and leaves the credit unchanged.
        assertTrue(charges().all { it.get("status").asString == "unpaid" })
        assertEquals(2500, synchronized(server.state()) { server.state().getAsJsonObject("customer").get("credit").asInt })
    }

    /**
     * An error for a sub-resource (mainFrame false) is not treated as a failed page: the page URL
     * stays the same and no unknown-error toast is shown.
     */
    @Test
    fun chargePageStaysWhenOnlyAnImageOnItFailsToLoad() {
        val a = signedIn()
        payment(a)
        charge(a)
        val web = a.findViewById<WebView>(R.id.webView)
        val page = shadowOf(web).lastLoadedUrl
        shadowOf(web).webViewClient.onReceivedError(web, webRequest(server.url() + "logo.png", mainFrame = false), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription(): CharSequence = "Not found"
        })
        idle()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertFalse(ShadowToast.showedToast(a.s(R.string.errorUnknown)))
    }

    /**
     * Appends a decrease payment for the given service, dated now with the nanoseconds dropped,
     * and returns that same time so the test can format the moment it expects to see.
     */
    private fun addPayment(serviceId: Int) = OffsetDateTime.now().withNano(0).also { now ->
        synchronized(server.state()) {
            server.state().getAsJsonArray("payments").add(JsonObject().apply {
                addProperty("method", "internal"); addProperty("service_id", serviceId); addProperty("inc_or_dec", "decrease")
                // The duration is 720 hours given in seconds, which is the value the overview
                // checks through formatRentalTime with 720.
                addProperty("date", now.toString()); addProperty("amount", 150); addProperty("currency", "EUR"); addProperty("duration", 720 * 3600)
            })
        }
    }

    private fun account(a: MainActivity) {
        menu(a, R.id.navAccount)
        // Waiting for the adapter as well as the fragment keeps the page count from reading a null
        // adapter.
        waitFor { a.currentFragment is AccountOverviewFragment && a.findViewById<ViewPager>(R.id.viewPager).adapter != null }
    }

    @Test
    fun accountOverviewHasAPagePerMonthWithItsPayments() {
        val now = addPayment(1004)
        val a = signedIn()
        account(a)
        // There is one page per month, from the first month through the current one inclusive. For
        // example, with now.year one past the base year and monthValue 5, the count is 12 + 5 - 3
        // + 1 = 15.
        val months = (now.year - 2019) * 12 + now.monthValue - 3 + 1 // since March 2019
        assertEquals(months, a.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // The current month's page must show the purchase label, the amount as negative for a
        // decrease, the service type with its rental time, and the payment's date and time. Each
        // round first advances the looper so that page can be drawn.
        waitFor {
            frame()
            texts(a).containsAll(listOf(a.s(R.string.paymentPurchase), Utils.formatMoney(-150, "EUR"), "Voiceserver 10 Slots " + Utils.formatRentalTime(a, 720),
                    Utils.formatDateTime(java.util.GregorianCalendar.from(now.toZonedDateTime()))))
        }
    }

    /**
     * Names of services are looked up again when the overview opens, so a service added on the
     * server after sign-in still appears by its type name.
     */
    @Test
    fun accountOverviewAfterSigningInAgainNamesAServiceOrderedMeanwhile() {
        val first = signedIn()
        account(first)
        menu(first, R.id.navLogout)
        // Logging out asks for confirmation, which the test accepts before signing in again.
        answerDialog(true)
        val a = signedIn()
        synchronized(server.state()) { // ordered elsewhere, after the app loaded its services
            // The new service copies service 1004 and gets a new id and type name, so only the
            // added entry can supply the text that the wait below looks for.
            server.state().getAsJsonArray("services").add(service(1004).deepCopy().apply { addProperty("id", 1010); addProperty("type_human", "Voiceserver 20 Slots") })
        }
        addPayment(1010)
        account(a)
        waitFor { frame(); texts(a).contains("Voiceserver 20 Slots " + Utils.formatRentalTime(a, 720)) }
    }
}
