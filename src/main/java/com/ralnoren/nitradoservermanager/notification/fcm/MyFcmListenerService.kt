package com.ralnoren.nitradoservermanager.notification.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.main.MainActivity
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

class MyFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val message = remoteMessage.data
        val notification: RemoteMessage.Notification? = remoteMessage.notification


        val pushIntent = Intent(this, MainActivity::class.java)
        pushIntent.action = notification?.clickAction
        pushIntent.run {
            // Every data payload entry is copied as an extra under its own key.
            for (key in message.keys) {
                pushIntent.putExtra(key, message[key])
            }
        }


        // If MainActivity is already in the task, the activities above it are closed instead of
        // stacking a new copy.
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Each message takes its own id, also as the request code, so its PendingIntent keeps its
        // own extras. FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        val id = nextId.incrementAndGet()
        val contentIntent = PendingIntent.getActivity(
                this, id, pushIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_home)
                .setContentTitle(notification?.title)
                .setContentText(notification?.body)
                .setTicker(notification?.body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent)

        if (notification?.color != null) {
            // The payload color must be a string parseColor accepts, such as #rrggbb; otherwise it
            // throws.
            notificationBuilder.color = Color.parseColor(notification.color)
        } else {
            notificationBuilder.color = Color.parseColor("#ffd744")
        }

        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        nm.notify(id, notificationBuilder.build())
    }

    companion object {
        // Starts at the epoch seconds cut to Int, so ids differ from those of an earlier run; two
        // messages in the same second still get two notifications.
        private val nextId = AtomicInteger((Calendar.getInstance().timeInMillis / 1000).toInt())
    }
}
