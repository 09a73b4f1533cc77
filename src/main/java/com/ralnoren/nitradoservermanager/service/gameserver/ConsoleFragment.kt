/*
 * Shows a game server's live console and lets the user send commands to it, as the view half of
 * ConsolePresenter. The presenter is built from the service id in the fragment arguments and then
 * attached to this view. It pushes log text back through setText and appendText. Pressing the send
 * button or the keyboard's done key passes the typed command to the presenter. The presenter is
 * detached and dropped in onDestroy, after which every presenter?. call does nothing.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick
import butterknife.OnEditorAction

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

class ConsoleFragment : BaseFragment(R.layout.fragment_console), ConsoleView {
    @BindView(R.id.scrollView)
    @JvmField
    var scrollView: ScrollView? = null

    @BindView(R.id.logText)
    @JvmField
    var logText: TextView? = null

    @BindView(R.id.commandText)
    @JvmField
    var commandText: EditText? = null

    @BindView(R.id.sendCommandButton)
    @JvmField
    var sendCommandButton: Button? = null

    private var presenter: ConsolePresenter? = null


    override fun createPresenter() {
        // When argServiceId() yields null, the presenter gets -1 as its service id.
        presenter = ConsolePresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        // Turning off state saving stops the TextView from restoring old log text, so the log
        // holds only what the presenter sends after attaching.
        logText?.setSaveEnabled(false)
        presenter?.attach(this)
        activity?.setRefreshEnabled(false)
    }

    override fun showNoWebsocketsError() {
        logText?.setText(R.string.errorNoWebsockets)
        // Disabling both inputs means no command can be entered or sent while websockets are off.
        commandText?.setEnabled(false)
        sendCommandButton?.setEnabled(false)
    }

    /**
     * Replaces the whole log, then scrolls the ScrollView to the bottom so the newest line stays
     * in view.
     */
    override fun setText(message: String) {
        if (null != logText) {
            logText?.setText(message)

            activity?.runOnUiThread({

                scrollView?.let {
                    it.fullScroll(View.FOCUS_DOWN)
                }
            })
        }
    }

    /**
     * Rebuilds the log as old text + "\n" + message and hands it to setText; "a" then "b" gives
     * "a\nb", while an empty log gives "\nb".
     */
    override fun appendText(message: String) {
        if (null != logText) {
            val text = logText?.getText().toString() + "\n" + message
            setText(text)
        }
    }

    /**
     * Every editor action returns true and so is consumed, but only IME_ACTION_DONE sends the
     * command.
     */
    @OnEditorAction(R.id.commandText)
    internal fun commandText(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendCommandButton()
        }

        return true
    }

    @OnClick(R.id.sendCommandButton)
    fun sendCommandButton() {
        // The raw text goes to the presenter unchecked; the input is cleared only when the
        // presenter calls clearCommandText.
        presenter?.onSendButtonClicked(commandText?.getText().toString())
    }

    override fun clearCommandText() {
        commandText?.setText("")
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching before dropping the reference keeps later presenter callbacks from reaching a
        // destroyed view.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navConsole
    }

    override fun getTitle(): Int {
        return R.string.navConsole
    }


    companion object {
        /**
         * The service id travels in the arguments bundle, which is where createPresenter reads it
         * back.
         */
        fun newInstance(serviceId: Int): ConsoleFragment {
            val fragment = ConsoleFragment()
            fragment.setArguments(ArgumentBuilder.serviceArgument(serviceId))
            return fragment
        }
    }
}
