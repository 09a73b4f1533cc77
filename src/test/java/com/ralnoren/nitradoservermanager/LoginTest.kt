package com.ralnoren.nitradoservermanager

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.ralnoren.nitradoservermanager.login.LoginActivity
import com.ralnoren.nitradoservermanager.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTestBase() {
    @Test
    fun withoutTokenTheSignInButtonIsEnabled() {
        val login = start(LoginActivity::class.java)
        waitFor { login.findViewById<Button>(R.id.retryButton).isEnabled }
    }
}
