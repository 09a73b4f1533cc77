/*
 * Robolectric tests of ordering: the pricing menu, pricing forms built from dimensions or parts,
 * the confirmation step, and extending, upgrading, auto-extension and phone verification. They run
 * against the test server, whose JSON state is read and changed under
 * synchronized(server.state()). Helpers wrap the form steps: waitForTotal polls the total row,
 * pickLocation waits for the form to be rebuilt, and pricing opens a product from the navigation
 * menu. A typical test checks totals in cents, presses the order button on the form and again on
 * OrderConfirmationFragment, then checks the server's services and the credit, which starts at
 * 2500.
 */
package com.ralnoren.nitradoservermanager.order

import android.content.Intent
import android.widget.ExpandableListView
import android.widget.Spinner
import com.google.gson.JsonParser
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesService
import com.ralnoren.nitradoservermanager.formDetail
import com.ralnoren.nitradoservermanager.formList
import com.ralnoren.nitradoservermanager.formRow
import com.ralnoren.nitradoservermanager.formRows
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.payment.PaymentFragment
import com.ralnoren.nitradoservermanager.pick
import com.ralnoren.nitradoservermanager.service.ServiceListFragment
import com.ralnoren.nitradoservermanager.press
import com.ralnoren.nitradoservermanager.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import java.time.OffsetDateTime

class OrderTest : AppTestBase() {
    /**
     * Formats cents as the app does, so the text matches the form's detail text exactly.
     */
    private fun money(cents: Int) = Utils.formatMoney(cents, "EUR")
    private fun MainActivity.s(id: Int) = getString(id)
    /**
     * Reads the server's credit under the state lock, because the server changes it while handling
     * requests.
     */
    private fun credit() = synchronized(server.state()) { server.state().getAsJsonObject("customer").get("credit").asInt }
    private fun services() = synchronized(server.state()) { server.state().getAsJsonArray("services").map { it.asJsonObject } }
    private fun buttons(a: MainActivity) = formRows(a).map { it.label }
    private fun choices(a: MainActivity, label: String) =
            formRow(a, label).findViewById<Spinner>(R.id.spinner).let { s -> (0 until s.adapter.count).map { s.adapter.getItem(it).toString() } }

    /** Waits until the order form shows this total. */
    private fun waitForTotal(a: MainActivity, cents: Int) = try {
        // formRow throws while the total row does not exist yet. runCatching turns that into null,
        // so the poll keeps waiting instead of failing.
        waitFor { runCatching { formDetail(a, a.s(R.string.orderTotalPrice)) }.getOrNull() == money(cents) }
    } catch (e: AssertionError) {
        // On a timeout the error shows the last total read, or the failure, next to the expected
        // amount.
        throw AssertionError("total ${runCatching { formDetail(a, a.s(R.string.orderTotalPrice)) }}, not ${money(cents)}")
    }

    /** Lets a frame pass, so the form's rows are laid out as on a screen. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Picks the location and waits until the form is rebuilt from that location's prices. */
    private fun pickLocation(a: MainActivity, location: String, rebuiltRow: String) {
        // Keeps the current row object, so the wait below can tell a rebuilt form from the old
        // one. first() throws if no row carries that label yet.
        val old = formRows(a).first { it.label == rebuiltRow }
        pick(a, a.s(R.string.orderLocation), location)
        // Rows are compared by identity: a row with the same label but a new object means the form
        // was rebuilt. Comparing labels alone would pass at once.
        waitFor { formRows(a).any { it.label == rebuiltRow && it !== old } }
    }

    private fun pricing(a: MainActivity, product: Int) {
        menu(a, R.id.navPricing)
        waitForText(a, a.s(product))
        clickText(a, a.s(product))
    }

    private fun dashboard(a: MainActivity, address: String) {
        clickText(a, address)
        // The auto-extension row saying disabled is the sign that the dashboard has loaded.
        waitForText(a, a.s(R.string.orderAutoExtendDisabled))
    }

    @Test
    fun pricingOffersEveryProductAndOpensItsPricing() {
        val a = signedIn()
        pricing(a, R.string.serviceGroupTeamspeak)
        // The TeamSpeak product opens the parts pricing form, and back returns to the product list
        // checked below.
        assertTrue(a.currentFragment is PartsPricingFragment)
        a.onBackPressed()
        idle()
        for (product in listOf(R.string.serviceGroupGameserver, R.string.productCloudServer, R.string.serviceGroupWebspace, R.string.serviceGroupBouncer)) {
            assertTrue(texts(a).contains(a.s(product)))
        }
    }

    @Test
    fun dimensionsPricingFollowsTheChoicesAndChargesTheMissingAmount() {
        val a = signedIn()
        pricing(a, R.string.serviceGroupGameserver)
        waitForTotal(a, 1200) // public server, 10 slots, 30 days at 1.20 a slot
        // Credit after: 2500 - 1200 = 1300.
        assertEquals(money(1300), formDetail(a, a.s(R.string.orderCreditAfter)))
        val games = choices(a, a.s(R.string.orderInitialGame))
        assertTrue(games.contains("Minecraft") && games.contains("ARK: Survival Evolved"))
        assertTrue(games.any { it.startsWith("Counter-Strike: GO (") }) // offered at another location only
        // Entries whose names start with TS3 Music Bot or Hidden must not be offered as initial
        // games.
        assertFalse(games.any { it.startsWith("TS3 Music Bot") || it.startsWith("Hidden") })

        pickLocation(a, "Berlin (DE)", "Type")
        // The chosen location is kept in preferences as id 2.
        assertEquals(2, AndroidPreferencesService(RuntimeEnvironment.getApplication()).getInt("gameserver_hosting_location"))
        waitForTotal(a, 1200)
        pick(a, "Type", "Basic - Private server")
        waitForTotal(a, 360)
        pick(a, "Slots", "8")
        waitForTotal(a, 720)
        assertTrue(choices(a, a.s(R.string.orderInitialGame)).any { it.startsWith("ARK: Survival Evolved (") })
        pick(a, "Type", "Public server - Listed in the server browser")
        pick(a, "Slots", "32")
        waitForTotal(a, 3840)
        // Rental time is given in hours, since extend adds it with plusHours: 1440 hours is 60
        // days, twice the 30 days of 720, so 3840 doubles to 7680.
        pick(a, a.s(R.string.orderRentalTime), Utils.formatRentalTime(a, 1440))
        waitForTotal(a, 7680)
        // 2500 - 7680 = -5180. The plain order button is gone, and a charge button opens payment
        // for the 5180 missing.
        assertEquals(money(2500 - 7680), formDetail(a, a.s(R.string.orderCreditAfter)))
        assertFalse(buttons(a).contains(a.s(R.string.orderButton)))
        press(a, a.s(R.string.orderChargeButton))
        waitFor { a.currentFragment is PaymentFragment }
        assertEquals(7680 - 2500, (a.currentFragment as PaymentFragment).arguments!!.getInt("price"))
    }

    @Test
    fun dimensionWithNothingToOfferKeepsTheLaterChoicesInStep() {
        synchronized(server.state()) { // mods are offered for public servers only, between type and slots
            val dimensions = server.state().getAsJsonObject("products").getAsJsonObject("gameserver").getAsJsonArray("dimensions")
            // Takes slots out at index 1 and adds it again after the new mods dimension, so slots
            // is now placed after mods.
            val slots = dimensions.remove(1)
            dimensions.add(JsonParser.parseString("""{"id": "mods", "name": "Mods", "values": {"publicserver": [{"key": "none", "name": "None"}, {"key": "modded", "name": "Modded"}]}}"""))
            dimensions.add(slots)
        }
        val a = signedIn()
        pricing(a, R.string.serviceGroupGameserver)
        waitForTotal(a, 1200)
        pick(a, "Type", "Basic - Private server")
        waitForTotal(a, 360)
        // The private type has no mods values, so no Mods row is shown, yet slots can still be
        // picked and total 720.
        assertFalse(formRows(a).any { it.label == "Mods" })
        pick(a, "Slots", "8")
        waitForTotal(a, 720)
        // The form must hold exactly one initial game row after these changes.
        assertEquals(1, formRows(a).count { it.label == a.s(R.string.orderInitialGame) })
    }

    @Test
    fun gameserverOrderNeedsAnInstallableGameAndGoesThroughTheConfirmation() {
        val a = signedIn()
        pricing(a, R.string.serviceGroupGameserver)
        waitForTotal(a, 1200)
        // Picks a game marked as offered at another location, which cannot be installed here.
        val elsewhere = choices(a, a.s(R.string.orderInitialGame)).first { it.startsWith("Counter-Strike: GO (") }
        pick(a, a.s(R.string.orderInitialGame), elsewhere)
        press(a, a.s(R.string.orderButton))
        // Ordering is stopped by a dialog naming that game. Answering it leaves the form for
        // another pick.
        assertTrue(texts(lastDialog().window!!.decorView).contains(a.getString(R.string.orderErrorGameNotInstallable, elsewhere)))
        answerDialog(true)
        pick(a, a.s(R.string.orderInitialGame), "Minecraft")
        press(a, a.s(R.string.orderButton))
        waitFor { a.currentFragment is OrderConfirmationFragment }
        // The confirmation repeats the chosen game, and the second press places the order.
        assertEquals("Minecraft", formDetail(a, a.s(R.string.orderInitialGame)))
        press(a, a.s(R.string.orderButton))
        waitFor { services().size == 10 }
        assertEquals("publicserver", services().last().getAsJsonObject("order").getAsJsonObject("dimensions").get("type").asString)
        // 2500 - 1200 = 1300, and the new tenth service records the public server type.
        assertEquals(1300, credit())
    }

    @Test
    fun partsPricingOrdersAVoiceServerAndRemembersTheLocation() {
        val a = signedIn()
        pricing(a, R.string.serviceGroupTeamspeak)
        waitForTotal(a, 50)
        pickLocation(a, "Berlin (DE)", "Slots")
        pick(a, "Slots", "32")
        // In Berlin 32 slots cost 160; doubling the time gives 320, leaving 2180 credit.
        waitForTotal(a, 160)
        pick(a, a.s(R.string.orderRentalTime), Utils.formatRentalTime(a, 1440))
        waitForTotal(a, 320)
        assertEquals(money(2500 - 320), formDetail(a, a.s(R.string.orderCreditAfter)))
        press(a, a.s(R.string.orderButton))
        waitFor { a.currentFragment is OrderConfirmationFragment }
        assertEquals("32", formDetail(a, "Slots"))
        press(a, a.s(R.string.orderButton))
        // After ordering, the app returns to the service list, which then shows the new TeamSpeak
        // server.
        waitFor { services().size == 10 && a.currentFragment is ServiceListFragment }
        val list = a.findViewById<ExpandableListView>(R.id.serviceList)
        val rows = (0 until list.expandableListAdapter.groupCount).flatMap { g ->
            (0 until list.expandableListAdapter.getChildrenCount(g)).flatMap { texts(list.expandableListAdapter.getChildView(g, it, false, null, list)) }
        }
        assertTrue(rows.contains("TeamSpeak 3 Server"))
        assertEquals(2500 - 320, credit())
        assertEquals("32", services().last().getAsJsonObject("order").getAsJsonObject("parts").get("slots").asString)

        pricing(a, R.string.serviceGroupTeamspeak)
        waitForTotal(a, 50)
        // Opening the pricing again preselects the location used for the last order.
        assertEquals("Berlin (DE)", formRow(a, a.s(R.string.orderLocation)).findViewById<Spinner>(R.id.spinner).selectedItem.toString())
    }

    @Test
    fun orderWithTooLittleCreditIsRefusedWithTheServersMessage() {
        val a = signedIn()
        pricing(a, R.string.serviceGroupTeamspeak)
        waitForTotal(a, 50)
        press(a, a.s(R.string.orderButton))
        waitFor { a.currentFragment is OrderConfirmationFragment }
        // Credit is lowered only after the confirmation is shown, so the server's refusal decides
        // the case. Its message appears in a dialog, no service is added, and the confirmation
        // stays open.
        synchronized(server.state()) { server.state().getAsJsonObject("customer").addProperty("credit", 10) }
        press(a, a.s(R.string.orderButton))
        waitFor { runCatching { texts(lastDialog().window!!.decorView).contains("Not enough credit.") }.getOrDefault(false) }
        assertEquals(9, services().size)
        assertTrue(a.currentFragment is OrderConfirmationFragment)
    }

    @Test
    fun cloudServerOrderNeedsTheTermsAccepted() {
        // With the phone marked verified, cloud server pricing opens directly instead of asking
        // for verification first.
        synchronized(server.state()) { server.state().getAsJsonObject("customer").getAsJsonObject("phone").addProperty("verified", true) }
        val a = signedIn()
        pricing(a, R.string.productCloudServer)
        // The total is the sum of three parts: 200 + 300 + 50 = 550.
        waitForTotal(a, 200 + 300 + 50)
        assertEquals(listOf("Debian 12", "Ubuntu 24.04", "Windows Server 2022"), choices(a, a.s(R.string.cloudserverOperatingSystem)))
        pick(a, a.s(R.string.cloudserverOperatingSystem), "Ubuntu 24.04")
        // Choosing this system adds a notice row to the form.
        assertTrue(buttons(a).contains(a.s(R.string.cloudserverImageWithoutDaemonNotice)))
        press(a, a.s(R.string.orderButton))
        waitFor { a.currentFragment is OrderConfirmationFragment }
        press(a, a.s(R.string.orderButton)) // the terms further down are left at no
        frame()
        // No order was placed while the terms were still at no.
        assertEquals(9, services().size)
        formList(a).setSelection(formRows(a).size - 1) // scrolled down to the terms, which say no
        frame()
        assertFalse(buttons(a).contains(a.s(R.string.orderButton)))
        // Accepting the terms and pressing order places it, charging 550 of the 2500 credit.
        pick(a, a.s(R.string.cloudserverToS), a.s(R.string.yes))
        press(a, a.s(R.string.orderButton))
        waitFor { services().size == 10 }
        assertEquals("cloud_server", services().last().get("type").asString)
        assertEquals(2500 - 550, credit())
    }

    @Test
    fun upgradeSwitchesTheService() {
        val a = signedIn()
        // The service at this address is 1001, as the later checks on service(1001) show.
        dashboard(a, "203.0.113.10:10000")
        clickText(a, a.s(R.string.serviceUpgrade))
        waitForText(a, a.s(R.string.serviceGroupMumble))
        // The upgrade list offers Mumble but no cloud server.
        assertFalse(texts(a).contains(a.s(R.string.productCloudServer)))
        clickText(a, a.s(R.string.serviceGroupMumble))
        waitForTotal(a, 50)
        press(a, a.s(R.string.orderButton))
        waitFor { a.currentFragment is OrderConfirmationFragment }
        press(a, a.s(R.string.orderButton))
        waitFor { service(1001).get("type_human").asString == "Mumble Server" }
        // The upgrade costs 50, leaving 2450.
        assertEquals(2450, credit())
    }

    @Test
    fun phoneIsVerifiedBeforeACloudServerOrder() {
        val a = signedIn()
        pricing(a, R.string.productCloudServer)
        // Without a verified phone, cloud pricing first asks for the password in
        // UserUpdateTokenFragment and then leads to phone verification.
        waitFor { a.currentFragment is UserUpdateTokenFragment }
        a.findViewById<android.widget.EditText>(R.id.passwordText).setText("test-password")
        a.findViewById<android.view.View>(R.id.verifyButton).performClick()
        waitFor { a.currentFragment is PhoneVerificationFragment && formRows(a).isNotEmpty() }
        type(a, a.s(R.string.phoneNumber), "+49 170 1234567")
        press(a, a.s(R.string.phoneAddNumber))
        waitFor { formRows(a).any { it.label == a.s(R.string.phoneVerificationCode) } }
        answerDialog(true)
        // The code the server created is read from its state, standing in for the message a user
        // would get.
        val code = synchronized(server.state()) { server.state().get("phone_code").asString }
        type(a, a.s(R.string.phoneVerificationCode), code)
        press(a, a.s(R.string.phoneVerifyCode))
        waitFor { a.currentFragment !is PhoneVerificationFragment }
        val phone = synchronized(server.state()) { server.state().getAsJsonObject("customer").getAsJsonObject("phone") }
        assertEquals("+49 170 1234567", phone.get("number").asString)
        // The server keeps the number and marks it verified once the code is accepted.
        assertTrue(phone.get("verified").asBoolean)
    }

    @Test
    fun extendLengthensTheServiceAndTakesTheCredit() {
        val a = signedIn()
        dashboard(a, "203.0.113.10:10000")
        clickText(a, a.s(R.string.serviceExtend))
        // Extending service 1001 costs 1200 for the default time and 2400 for 1440 hours, leaving
        // 2500 - 2400 = 100 after the confirmation.
        waitForTotal(a, 1200)
        pick(a, a.s(R.string.orderRentalTime), Utils.formatRentalTime(a, 1440))
        waitForTotal(a, 2400)
        press(a, a.s(R.string.orderButton))
        answerDialog(true)
        waitFor { credit() == 100 }
        // The suspend date moves forward by exactly the 1440 hours bought.
        assertEquals(OffsetDateTime.parse("2027-01-15T12:00:00+01:00").plusHours(1440), OffsetDateTime.parse(service(1001).get("suspend_date").asString))
    }

    @Test
    fun extendNotificationWithTooLittleCreditLeadsToPayment() {
        synchronized(server.state()) { server.state().getAsJsonObject("customer").addProperty("credit", 10) }
        // With 10 credit, the 50 extension for service 1004 cannot be paid, so the charge button
        // opens payment for the 40 missing.
        val a = signedIn(Intent("com.ralnoren.OPEN_EXTEND").putExtra("service_id", "1004"))
        waitFor { a.currentFragment is ExtendFragment && runCatching { formDetail(a, a.s(R.string.orderTotalPrice)) }.getOrNull() == money(50) }
        press(a, a.s(R.string.orderChargeButton))
        waitFor { a.currentFragment is PaymentFragment }
        assertEquals(40, (a.currentFragment as PaymentFragment).arguments!!.getInt("price"))
    }

    @Test
    fun autoExtendSavesTheMethodAndTheDashboardShowsIt() {
        val a = signedIn()
        dashboard(a, "203.0.113.10:10000")
        clickText(a, a.s(R.string.orderAutoExtendDisabled))
        waitFor { formRows(a).any { it.label == a.s(R.string.orderAutoExtendMethod) } }
        pick(a, a.s(R.string.orderAutoExtendMethod), "Extend from the credit")
        waitFor { formRows(a).any { it.label == a.s(R.string.orderRentalTime) } }
        // Rental time choices here carry their price, as "time / price".
        pick(a, a.s(R.string.orderRentalTime), Utils.formatRentalTime(a, 1440) + " / " + money(2400))
        press(a, a.s(R.string.save))
        answerDialog(true)
        waitForText(a, a.s(R.string.orderAutoExtendEnabled))
        assertTrue(service(1001).get("auto_extension").asBoolean)
        // Saving turns auto-extension on for 1001 with a 1440-hour duration, and the dashboard
        // then shows it as enabled.
        assertEquals(1440, service(1001).get("auto_extension_duration").asInt)
    }
}
