/*
 * Downloads an avatar image in the background, crops it to a circle, and then posts a notification
 * that uses the image as its large icon. The title and message come from the constructor. Tapping
 * the notification relaunches the app's launch activity with a custom action. If the image cannot
 * be fetched or decoded, the result is null and no notification is posted at all.
 */
package io.seldenix.smooch_plugin.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import io.seldenix.smooch_plugin.R
import java.net.URL

class NotificationTask(private val context: Context, private val title: String, private val message: String):
    AsyncTask<String, Void, Bitmap?>() {

    private val tag = "NotificationTask"
    /**
     * The channel id must match in both the builder and the channel created on newer Android
     * versions.
     */
    private val channelId = context.getString(R.string.notification_channel_id)
    private val  channelName = context.getString(R.string.notification_channel_name)
    private val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    override fun doInBackground(vararg params: String?): Bitmap? {
        // Only the first parameter is used, and a null URL yields a null result.
        params[0]?.let {
            try {
                // use closes the stream even on failure; decodeStream gives null for data it
                // cannot decode, which ends in the final null return.
                val remoteBitmap = URL(it).openStream().use { inputStream -> BitmapFactory.decodeStream(inputStream) }
                remoteBitmap?.let { bmp ->
                    try {
                        // ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay
                        // transparent.
                        val newBitmap = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
                        val rect = Rect(0, 0, bmp.width, bmp.height)
                        val paint = Paint()
                        paint.isAntiAlias = true
                        val canvas = Canvas(newBitmap)
                        canvas.drawARGB(0, 0, 0, 0)
                        val cx = bmp.width / 2f
                        val cy = bmp.height / 2f
                        // The radius is half the width; a 200×200 image gives a circle centred at
                        // (100,100) with radius 100, touching every edge.
                        canvas.drawCircle(cx, cy, cx, paint)
                        // The mode must be set after the circle is drawn: SRC_IN keeps avatar
                        // pixels only where the circle already made the canvas opaque.
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                        canvas.drawBitmap(bmp, rect, rect, paint);
                        // The source is no longer needed once it has been drawn into newBitmap.
                        bmp.recycle()

                        return newBitmap
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // Fall back to the unclipped image
                        return bmp
                    }
                }
            } catch (ex: Exception) {
                // Network and I/O errors are printed and swallowed, leaving a null result.
                ex.printStackTrace()
            }
        }
        return null
    }

    private fun setupNotificationIntent(): PendingIntent? {
        // This is null when the package has no launchable activity, and then no tap action is set.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)

        if (launchIntent != null) {
            launchIntent.action = "android.intent.action.START_SMOOCH"
            // Request code 0 with FLAG_ONE_SHOT means the intent can be sent only once.
            return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT)
        }

        Log.e(tag, "Could not find package: ${context.packageManager}");
        return null;
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)

        // With no image, the method only logs, and the let block below is skipped.
        result ?: run {
            Log.e(tag, "Failed to retrieve notification image.");
        }

        result?.let { bmp ->
            Log.d(tag, "Creating notification...");

            val notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_comment_dots)
                .setLargeIcon(bmp)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(notificationSound)

            // Without an intent, the notification is still posted but does nothing when tapped.
            val notificationIntent  = setupNotificationIntent()
            notificationIntent?.let { intent ->
                notificationBuilder.setContentIntent(intent)
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.let {
                // Notification channels exist only from Android 8.0; on those versions the channel
                // must exist before notify, or the notification is not shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                    channel.description = message;
                    channel.enableLights(true);
                    channel.lightColor = Color.GREEN;
                    it.createNotificationChannel(channel);
                }

                // The fixed id 0 makes each new notification replace the previous one instead of
                // stacking.
                it.notify(0, notificationBuilder.build())
            } ?: run {
                Log.e(tag, "Failed to get notification service.");
            }
        }
    }
}
