/*
 * Main screen that hosts one NitrapiFragment at a time in the mainFragment container, with a
 * navigation drawer, a toolbar title and swipe-to-refresh around it. onCreate binds the views,
 * builds a MainPresenter from the app context, the locale, any notification parsed from the launch
 * intent and the restored flag, then attaches it, and the activity answers through the MainView
 * methods it overrides. Screen changes go through switchMainFragment and the goBack methods, which
 * keep currentFragment in step with the fragment manager's back stack and update the toolbar
 * title. onResume and onPause set the drawer lock mode and register and unregister a
 * download-complete receiver.
 */
package com.ralnoren.nitradoservermanager.main

import android.app.ActivityManager
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.app.AndroidAppContext
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.DummyTaskHost
import com.ralnoren.nitradoservermanager.common.RalnorenError
import com.ralnoren.nitradoservermanager.common.UnexpectedExceptionException
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.dialog.DialogBuilder
import com.ralnoren.nitradoservermanager.common.menu.MenuBuilder
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiTaskHost
import com.ralnoren.nitradoservermanager.common.ui.NitrapiFragment
import com.ralnoren.nitradoservermanager.login.LoginActivity
import com.ralnoren.nitradoservermanager.notification.ExtendServiceNotification
import com.ralnoren.nitradoservermanager.notification.Notification
import com.ralnoren.nitradoservermanager.notification.OpenServiceNotification
import com.ralnoren.nitradoservermanager.notification.OpenUrlNotification
import com.ralnoren.nitradoservermanager.order.ExtendFragment
import com.ralnoren.nitradoservermanager.service.ServiceListFragment
import com.ralnoren.nitradoservermanager.service.goToServiceDashboard

import kotlin.jvm.JvmField

import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MainView {
    @BindView(R.id.navigationView)
    @JvmField
    var navigationView: NavigationView? = null
    @BindView(R.id.drawerLayout)
    @JvmField
    var drawerLayout: DrawerLayout? = null
    @BindView(R.id.toolbar)
    @JvmField
    var toolbar: Toolbar? = null
    @BindView(R.id.swipeRefreshLayout)
    @JvmField
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * True only when the activity is rebuilt from saved state and the container already holds a
     * fragment; it is handed to the presenter in createPresenter.
     */
    private var restored: Boolean = false
    private var presenter: MainPresenter? = null
    /**
     * Mirrors the fragment shown in R.id.mainFragment. The navigation methods reassign it after
     * each switch or pop, and refresh, back handling and titles read it.
     */
    var currentFragment: NitrapiFragment? = null
        internal set
    /**
     * Counts "no" answers to the logout question, and askLogout offers demo mode once it passes 4.
     * Nothing shown here resets it.
     */
    var cancelledLogouts: Int = 0
        private set

    private var avatarImage: ImageView? = null
    private var usernameText: TextView? = null
    private var creditText: TextView? = null
    private var userIdText: TextView? = null
    /**
     * Set in onResume. While true, the drawer is kept open, and back presses and menu picks do not
     * close it.
     */
    private var drawerLocked: Boolean = false
    private var downloadReceiver: BroadcastReceiver? = null

    private var _appContext: AppContext? = null

    /**
     * Created on first access and cached in _dialogBuilder, so every caller shares one
     * DialogBuilder.
     */
    val dialogBuilder: DialogBuilder
        get() = _dialogBuilder ?: DialogBuilder(this).also { _dialogBuilder = it }

    /**
     * Created lazily on first access and then reused, so one AndroidAppContext serves the
     * presenter, the analytics calls and the caches.
     */
    val appContext: AppContext
        get() = _appContext ?: AndroidAppContext(this).also { _appContext = it }

    /**
     * Reads false when no refresh layout is bound, and writes are dropped in that case.
     */
    var isRefreshing: Boolean
        get() = swipeRefreshLayout?.isRefreshing ?: false
        set(value) { swipeRefreshLayout?.isRefreshing = value }

    override fun onCreate(savedInstanceState: Bundle?) {
        DebugLog.d("onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Both conditions must hold. A saved bundle with an empty container still counts as a
        // fresh start.
        restored = !(savedInstanceState == null || supportFragmentManager.findFragmentById(R.id.mainFragment) == null)

        // createPresenter uses the views bound above, so it must run after ButterKnife.bind.
        createPresenter()

        attachPresenter()
    }

    override fun createPresenter() {
        setSupportActionBar(toolbar)

        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigationDrawerOpen, R.string.navigationDrawerClose)
        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()

        if (navigationView != null) {
            // Android uses the first state set that matches, and the empty array matches every
            // state. So checked items get the selected colour and all other items fall through to
            // the normal one.
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
            val colors = intArrayOf(Utils.getColor(this, R.color.navTextSelected), Utils.getColor(this, R.color.navText))
            navigationView?.itemTextColor = ColorStateList(states, colors)
        }
        if (navigationView != null) {
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
            val colors = intArrayOf(Utils.getColor(this, R.color.navIconSelected), Utils.getColor(this, R.color.navIcon))
            navigationView?.itemIconTintList = ColorStateList(states, colors)
        }

        navigationView?.setNavigationItemSelectedListener(this)

        // Pulling to refresh is forwarded to whichever fragment is current, and nothing happens
        // when there is none.
        swipeRefreshLayout?.setOnRefreshListener {
            currentFragment?.onRefresh()
        }

        val headerView = navigationView?.getHeaderView(0)
        avatarImage = headerView?.findViewById(R.id.avatarImage)
        usernameText = headerView?.findViewById(R.id.usernameText)
        creditText = headerView?.findViewById(R.id.creditText)
        userIdText = headerView?.findViewById(R.id.userIdText)

        // The notification is read before the action is cleared. After the clear, a later read of
        // notificationFromIntent matches no branch and yields null, so this intent's notification
        // is passed to the presenter only from this read.
        val notification = notificationFromIntent
        intent.action = ""

        presenter = MainPresenter(appContext, Utils.getLocale(this), notification, restored)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    /**
     * Maps the three custom intent actions to notification objects and returns null for any other
     * or missing action. The service actions carry service_id as a string extra, and parseInt
     * throws if that string is missing or not a number.
     */
    private val notificationFromIntent: Notification?
        get() {
            if (intent.action != null) {
                when (intent.action) {
                    "com.ralnoren.OPEN_EXTEND" -> {
                        val serviceId = Integer.parseInt(intent.extras.getString("service_id"))
                        return ExtendServiceNotification(serviceId)
                    }
                    "com.ralnoren.OPEN_SERVICE" -> {
                        val serviceId = Integer.parseInt(intent.extras.getString("service_id"))
                        return OpenServiceNotification(serviceId)
                    }
                    "com.ralnoren.OPEN_URL" -> {
                        val url = intent.extras.getString("url")
                        return OpenUrlNotification(url)
                    }
                }
            }
            return null
        }

    override fun showNotification(notification: Notification) {
        // Every branch first puts the service list on the back stack, so leaving the opened target
        // returns to the list. The service lookups go through the nitrapi cache with a host that
        // only reports errors to analytics and ignores task binding.
        when (notification) {
            is OpenUrlNotification -> {
                switchMainFragment(ServiceListFragment(), true)
                appContext.analyticsService.eventUrl("notification_url", notification.url);
                // The URL is handed to whichever app handles ACTION_VIEW, while the list stays
                // underneath in this activity.
                val webpage = Uri.parse(notification.url)
                val intent = Intent(Intent.ACTION_VIEW, webpage)
                startActivity(intent)
            }
            is OpenServiceNotification -> {
                switchMainFragment(ServiceListFragment(), true)
                val serviceId = notification.serviceId
                appContext.analyticsService.eventService("notification_service", serviceId);
                appContext.nitrapiCache.getService(object : NitrapiTaskHost {
                    override fun onError(error: RalnorenError) {
                        appContext.analyticsService.error(UnexpectedExceptionException(error.throwable))
                    }
                    override fun bind(task: NitrapiTask) {
                    }
                }, serviceId) { service -> goToServiceDashboard(appContext, service) }
            }
            is ExtendServiceNotification -> {
                switchMainFragment(ServiceListFragment(), true)
                val serviceId = notification.serviceId
                appContext.analyticsService.eventService("notification_extend", serviceId)
                appContext.nitrapiCache.getService(object : NitrapiTaskHost {
                    override fun onError(error: RalnorenError) {
                        appContext.analyticsService.error(UnexpectedExceptionException(error.throwable))
                    }
                    override fun bind(task: NitrapiTask) {
                    }
                }, serviceId) { service ->
                    try {
                        switchMainFragment(ExtendFragment.newInstance(service), true)
                    } catch (e: Exception) {
                        dialogBuilder.toast(getString(R.string.errorServiceNotManageable)).show()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun showLoadingIndicator() {

    }

    override fun hideLoadingIndicator() {

    }

    override fun showError(error: RalnorenError) {

    }

    /**
     * Used after recreation. The fragment manager has already restored the container's fragment,
     * so it is re-linked as currentFragment and re-initialised with this activity without a new
     * transaction.
     */
    override fun restoreFragment() {
        DebugLog.d("Restoring...")
        val frag = supportFragmentManager.findFragmentById(R.id.mainFragment) as? NitrapiFragment
        currentFragment = frag
        frag?.initFragment(this)
    }

    override fun showServiceList() {
        DebugLog.d("Load the service list.")
        switchMainFragment(ServiceListFragment(), true)
    }

    private fun testNotifications() {
    }

    override fun onBackPressed() {
        // An open, unlocked drawer takes the first back press. Otherwise the back stack decides:
        // with entries [list, dashboard] it goes back one, and with only [list] the activity
        // finishes, because the root screen counts as one entry.
        if (drawerLayout != null && drawerLayout?.isDrawerOpen(Gravity.START) == true && !drawerLocked) {
            drawerLayout?.closeDrawer(Gravity.START)
        } else {
            if (supportFragmentManager.backStackEntryCount > 1) {
                goBackOne()
            } else {
                finish()
            }
        }
    }

    /**
     * MenuBuilder acts on the selected item id. Returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        MenuBuilder.menuEntrySelected(this, item.itemId)
        if (!drawerLocked) drawerLayout?.closeDrawer(Gravity.START)
        return true
    }

    @JvmOverloads
    fun switchMainFragment(fragment: NitrapiFragment, addToStack: Boolean, cleanStack: Boolean = false) {
        if (isFinishing) {
            return
        }
        DebugLog.v("SWITCH: " + (currentFragment?.javaClass?.name ?: "null") + " -> " + fragment.javaClass.name)

        if (cleanStack) supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        if (!addToStack) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(supportFragmentManager.findFragmentById(R.id.mainFragment)!!)
            transaction.commitAllowingStateLoss()
        }

        // Refresh is enabled and its spinner started before the new fragment is initialised,
        // presumably so the fragment can stop the spinner once its data arrives.
        setRefreshEnabled(true)
        isRefreshing = true
        fragment.initFragment(this)
        setTitle(fragment.getTitle())

        val transaction = supportFragmentManager.beginTransaction()
        // The slide animations apply only when a previous fragment exists, so the first screen
        // appears without one. The last two animations play when this entry is popped.
        if (currentFragment != null) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        }
        transaction.replace(R.id.mainFragment, fragment.getFragment())
        if (addToStack) {
            val backStackName = fragment.getBackStackName()
            DebugLog.v("Add to back stack $backStackName")
            transaction.addToBackStack(backStackName)
        }

        // Set before the commit, so callbacks fired during executePendingTransactions already see
        // the new fragment as current.
        currentFragment = fragment

        // Allowing state loss lets this run after onSaveInstanceState, for example from async
        // callbacks. Executing right away means the container holds the new fragment when this
        // method returns.
        transaction.commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    fun goTo(fragment: NitrapiFragment, vararg ifNotOneOfThese: Class<*>) {
        // Skips the switch if the current fragment is an instance of any listed class. For
        // example, goTo(x, ServiceListFragment::class.java) does nothing while the list is
        // showing.
        for (`class` in ifNotOneOfThese) {
            if (`class`.isInstance(currentFragment)) {
                return
            }
        }
        switchMainFragment(fragment, true)
    }

    fun goBackToServiceAndThen(fragment: NitrapiFragment, vararg ifNotOneOfThese: Class<*>) {
        if (isFinishing) {
            return
        }
        for (`class` in ifNotOneOfThese) {
            if (`class`.isInstance(currentFragment)) {
                return
            }
        }
        // Flag 0 pops only the entries above the one with this name, so the list stays and the new
        // fragment is pushed on top of it. If no entry has this name, nothing is popped.
        supportFragmentManager.popBackStackImmediate("com.ralnoren.nitradoservermanager.service.ServiceListFragment", 0)
        switchMainFragment(fragment, true)
    }

    fun goBackOne(refresh: Boolean = false) {
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check that
        // follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed) {
            return
        }
        if (isFinishing || !Utils.isAppInForeground(this)) {
            return
        }
        // onBack returning true means the fragment handled back itself, so nothing is popped.
        if (currentFragment == null || currentFragment?.onBack() == true) {
            return
        }

        supportFragmentManager.popBackStackImmediate()

        // The cast requires the container to hold a NitrapiFragment after the pop.
        currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragment) as NitrapiFragment

        if (refresh) currentFragment?.refresh()
        // Falls back to the app name when there is no fragment to ask.
        setTitle(currentFragment?.getTitle() ?: R.string.appName)
    }

    /**
     * Returns true when the named fragment is already current or was popped back to, and false
     * when the activity is going away or no back-stack entry has that name.
     */
    fun goBackTo(fragmentName: String, refresh: Boolean = false): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed) {
            return false
        }
        if (isFinishing) {
            return false
        }

        if (currentFragment?.javaClass?.name == fragmentName) {
            DebugLog.w(fragmentName + " is already visible?")
            return true
        }

        // Flag 0 keeps the named entry on top rather than removing it.
        if (!supportFragmentManager.popBackStackImmediate(fragmentName, 0)) {
            DebugLog.e(fragmentName + " is not on the stack.")
            return false
        }
        currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragment) as NitrapiFragment

        if (currentFragment == null) {
            DebugLog.e(fragmentName + " is not on the stack.")
            return false
        } else if (refresh) {
            currentFragment?.refresh()
        }
        DebugLog.i("switched to " + (currentFragment?.javaClass?.name))

        setTitle(currentFragment?.getTitle() ?: R.string.appName)

        return true
    }

    override fun onResume() {
        super.onResume()
        DebugLog.d("onResume()")

        val mainLayout = findViewById<View>(R.id.swipeRefreshLayout)
        val params = mainLayout.layoutParams as ViewGroup.MarginLayoutParams
        // The drawer stays open when the layout leaves room for it (wide screens).
        drawerLocked = params.leftMargin == resources.getDimension(R.dimen.navigationDrawerWidth).toInt()

        if (drawerLocked) {
            toolbar?.setNavigationIcon(R.drawable.ic_home)
            drawerLayout?.openDrawer(Gravity.START)
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.START)
            // A transparent scrim keeps the content beside the pinned drawer from being dimmed.
            drawerLayout?.setScrimColor(Utils.getColor(this, android.R.color.transparent))
        } else {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START)
            drawerLayout?.closeDrawer(Gravity.START)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val taskDesc = ActivityManager.TaskDescription(getString(R.string.appName), BitmapFactory.decodeResource(resources, R.drawable.ic_home), Utils.getColor(this, R.color.actionBarColor))
            this.setTaskDescription(taskDesc)
        }

        // After a resume the toolbar title is taken again from the current fragment.
        if (currentFragment != null) setTitle(currentFragment?.getTitle() ?: R.string.appName)

        // The null check keeps the receiver from being registered twice. onPause unregisters it
        // and clears the field, so each resume registers exactly one.
        if (downloadReceiver == null) {
            downloadReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                        dialogBuilder.toast(getString(R.string.fileDownloadCompleted)).show()
                    }
                }
            }
            registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    override fun showUserInformation(customer: Customer) {
        appContext.analyticsService.logUser(customer.userId, customer.username)

        // In demo mode the avatar, name, credit and user id are all replaced by fixed values. A
        // missing credit shows as 0.
        var avatar = customer.avatar
        // Fallback.
        if (avatar == null || appContext.isDemoMode) {
            avatar = "https://static.example/img/unknown-user.jpg"
        }
        // avatarImage is found in the drawer header during createPresenter, so this must not run
        // before that.
        appContext.imageLoadingService.centerCropCircleImage(avatar, avatarImage!!)
        usernameText?.text = if (appContext.isDemoMode) "Nils Ralnoren" else customer.username
        creditText?.text = getString(R.string.headerCredits, Utils.formatMoney(customer, if (appContext.isDemoMode) 1337 else customer.credit ?: 0))
        userIdText?.text = getString(R.string.headerUserID, if (appContext.isDemoMode) 12345 else customer.userId)
    }

    fun reloadMoney() {
        // Invalidating first makes getCustomer fetch fresh data instead of returning the cached
        // customer. The empty callback ignores the result here.
        appContext.nitrapiCache.invalidateCustomer()
        appContext.nitrapiCache.getCustomer(DummyTaskHost()) {
        }
    }

    override fun onPause() {
        super.onPause()
        DebugLog.i("onPause()")
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver)
            downloadReceiver = null
        }
    }

    /**
     * Needs both the navigation view and a current fragment, whose selected entry tells
     * MenuBuilder which item to mark.
     */
    fun getMenuBuilder(customer: Customer, minecraft: Minecraft?): MenuBuilder {
        return MenuBuilder.start(navigationView!!, currentFragment!!.getSelectedMenuEntry(), customer, minecraft)
    }

    fun openMenu() {
        drawerLayout?.openDrawer(Gravity.START)
    }

    fun setRefreshEnabled(enabled: Boolean) {
        // Only writes the enabled flag when a layout is bound and the value actually changes.
        if (swipeRefreshLayout != null && (swipeRefreshLayout == null || enabled != swipeRefreshLayout?.isEnabled)) {
            swipeRefreshLayout?.isEnabled = enabled
        }
    }

    /**
     * "Yes" logs out through the presenter. From the fifth "no" on (counter above 4), each further
     * refusal also offers to switch on demo mode, which then reloads the customer data.
     */
    override fun askLogout() {
        dialogBuilder.yesNo(getString(R.string.logoutQuestion))
        .setCallback { presenter?.doLogout() }
        .setNoCallback {
            cancelledLogouts++
            if (cancelledLogouts > 4) {
                dialogBuilder.yesNo("Activate demo mode?")
                .setCallback {
                    appContext.activateDemoMode()
                    reloadMoney()
                    dialogBuilder.toast("Nils Ralnoren. Welcome to the Aperture Science computer-aided enrichment center.").show()
                }
                .show()
            }
        }
        .show()
    }

    override fun clearNotifications() {
        // Cancels every notification this app has posted, not only those that opened the activity.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    override fun goToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        // Finishing removes this activity, so back from the login screen does not return here.
        finish()
    }

    override fun setTitle(title: CharSequence) {
        toolbar?.setTitle(title)
    }

    override fun setTitle(@StringRes titleId: Int) {
        // -1 means "no title resource" and leaves the current toolbar title in place.
        if (titleId != -1) {
            toolbar?.setTitle(titleId)
        }
    }

    override fun refresh() {
        currentFragment?.refresh()
    }

    override fun onStop() {
        super.onStop()
        DebugLog.d("onStop()")
    }

    override fun onDestroy() {
        DebugLog.d("onDestroy()")
        super.onDestroy()
        // The presenter is detached and dropped here, so no view callbacks reach this destroyed
        // activity.
        presenter?.detach()
        presenter = null
    }

    /**
     * Backing field for dialogBuilder. It stays null until the first access.
     */
    private var _dialogBuilder: DialogBuilder? = null
}
