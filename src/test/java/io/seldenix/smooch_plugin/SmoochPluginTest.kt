/*
 * Drives the smooch_plugin channel under Robolectric: each test gets a set-up MainActivity whose
 * engine holds the plug-in, sends calls through the engine's Dart executor and compares the reply
 * text and the calls the plug-in made back to Dart. Chat screens that show opens are built from
 * the main activity's started intent and torn down after each test; other tests work the delegate,
 * the push service, language preferences and stored auth directly.
 */
package io.seldenix.smooch_plugin

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import io.seldenix.smooch_plugin.data.SmoochAuth
import io.seldenix.smooch_plugin.notification.FirebaseMessaging
import io.seldenix.smooch_plugin.util.LangPreference
import io.seldenix.smooch_plugin.util.SmoochUtil
import io.seldenix.smooch_plugin.view.ChatActivity
import io.smooch.core.ConversationEvent
import io.smooch.core.InitializationStatus
import io.smooch.core.LoginResult
import io.smooch.core.LogoutResult
import io.smooch.core.Message
import io.smooch.core.MessageAction
import io.smooch.core.PaymentStatus
import io.smooch.core.Smooch
import io.smooch.core.SmoochConnectionStatus
import io.smooch.core.User
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask
import seldenix.io.flutterappflavor.MainActivity
import java.io.File
import java.util.Locale
import seldenix.io.flutterappflavor.R as AppR

@RunWith(RobolectricTestRunner::class)
class SmoochPluginTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set up through resume for each test, so the plug-in starts registered and attached to this
     * activity.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val dart get() = main.get().flutterEngine!!.dartExecutor
    private val chats = mutableListOf<ActivityController<ChatActivity>>()
    private val properties = hashMapOf<String, Any>("skrTk" to "token-1", "userEmail" to "ana@example.com", "userId" to 7)

    @After
    fun closeChats() = chats.forEach { it.pause().stop().destroy() }

    /**
     * Idles the main looper before reading the reply as text such as "success 0", so work the call
     * posted there has run.
     */
    private fun call(method: String, arguments: Any? = null): String {
        val reply = dart.call("smooch_plugin", method, arguments)
        shadowOf(Looper.getMainLooper()).idle()
        return reply.toString()
    }

    private fun init(chatColor: String? = null) = call("init", hashMapOf("appId" to "app-1", "userId" to "user-1",
        "smoochToken" to "jwt-1", "properties" to properties, "chatColor" to chatColor))

    /**
     * Expects "success 0", then sets up the ChatActivity from the intent the main activity
     * started; nextStartedActivity consumes that intent, so each show needs its own.
     */
    private fun show(vararg arguments: Pair<String, Any>): ChatActivity {
        assertEquals("success 0", call("show", hashMapOf(*arguments)))
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main.get()).nextStartedActivity)
            .also { chats += it }.setup().get()
    }

    /**
     * Depth first, each view before its descendants; a view that is not a ViewGroup yields only
     * itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { (0 until it.childCount).flatMap { i -> views(it.getChildAt(i)) } } ?: emptyList())

    private fun <T : View> ChatActivity.find(id: Int): T = findViewById<T>(id)!!

    private fun color(view: View) = (view.background as ColorDrawable).color

    @Test
    fun theEngineRegistersThePluginUntilTheActivityEnds() {
        assertEquals("success -1", call("minimize"))
        // Destroying the activity makes the engine detach and drop its plug-ins, so the same call
        // then comes back "not implemented".
        main.pause().stop().destroy()
        assertEquals("not implemented", call("minimize"))
    }

    @Test
    fun initLogsInAndSetsUpTheChat() {
        assertEquals("success 0", init("#FF00796B"))

        // No integrationId was passed, so the stored auth repeats appId "app-1" in its fourth
        // field.
        assertEquals(SmoochAuth("app-1", "user-1", "jwt-1", "app-1"), SmoochUtil.getAuth(app))
        assertEquals(properties, User.getCurrentUser().metadata)
        assertEquals("#FF00796B", app.getSharedPreferences("SmoochPluginSeldenix", 0).getString("ChatColor", null))
        // A logout made outside the channel still reaches Dart through the delegate that init
        // installed.
        Smooch.logout {}
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("invokeMethod smooch_plugin logoutComplete true"), dart.received())

        // With no activity attached, init answers -1 instead of 0.
        main.get().flutterEngine!!.detachFromActivity()
        assertEquals("success -1", init())
    }

    @Test
    fun initAndShowRejectMissingArgumentsAndInitTakesAGivenIntegrationId() {
        assertEquals("error ERROR Invalid arguments.", call("init", hashMapOf("appId" to "app-1", "userId" to "user-1")))
        // A blank lang counts as missing: show errors and starts no activity.
        assertEquals("error ERROR Invalid arguments.", call("show", hashMapOf("lang" to " ")))
        assertNull(shadowOf(main.get()).nextStartedActivity)

        // A given integrationId replaces the appId fallback.
        assertEquals("success 0", call("init", hashMapOf("appId" to "app-1", "userId" to "user-1", "smoochToken" to "jwt-1", "integrationId" to "int-9")))
        assertEquals("int-9", Smooch.getSettings().integrationId)
    }

    @Test
    fun showStoresTheLanguageAndOpensTheChatScreen() {
        // No init came first, so show works without a logged-in user.
        assertEquals("success 0", call("show", hashMapOf("lang" to "es", "sendStart" to true, "uploadAllowed" to true,
            "accessory" to hashMapOf("title" to "Help", "flow_name" to "help"))))

        assertEquals("es", LangPreference.getUserLang(app))
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("SEND_START", false))
        assertTrue(started.getBooleanExtra("upload_allowed", false))
        assertTrue(started.hasExtra("SMOOCH_ACCESSORY"))
    }

    @Test
    fun logoutClearsTheStoredAuthAndAnswersMinusOneWhenNobodyIsLoggedIn() {
        // -1 when nobody is logged in; after init, 0 and the stored auth is gone.
        assertEquals("success -1", call("logout"))
        init()
        assertEquals("success 0", call("logout"))
        assertNull(SmoochUtil.getAuth(app))
    }

    @Test
    fun minimizeClosesAResumedChatScreen() {
        val chat = show("lang" to "en")
        assertEquals("success 0", call("minimize"))
        assertTrue(chat.isFinishing)
    }

    @Test
    fun minimizeAnswersMinusOneWithoutAChatScreenAndLeavesAPausedOneOpen() {
        assertEquals("success -1", call("minimize"))
        val chat = show("lang" to "en")
        chats[0].pause()
        // A paused screen still gets 0 but stays open, so 0 does not prove a screen closed.
        assertEquals("success 0", call("minimize"))
        assertFalse(chat.isFinishing)
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        assertEquals("not implemented", call("share"))
    }

    @Test
    fun theChatScreenShowsTheConversationInTheStoredLanguageAndColour() {
        init("#FF00796B")
        val chat = show("lang" to "es", "sendStart" to true, "accessory" to hashMapOf("title" to "Help"))
        val send = chat.find<ImageButton>(AppR.id.Smooch_btnSend)
        val green = Color.parseColor("#FF00796B")

        // Spanish maps to es-MX; other tests give en-US for "en" and pt-BR for "pt".
        assertEquals(Locale("es", "MX"), chat.resources.configuration.locales[0])
        // The stored chatColor reaches the toolbar, status bar and the send button's background
        // and tint.
        assertEquals(green, color(chat.find(R.id.toolbar)))
        assertEquals(green, chat.window.statusBarColor)
        assertEquals(green, color(send))
        assertEquals(green, send.imageTintList!!.defaultColor)
        assertEquals(View.VISIBLE, chat.find<View>(R.id.help).visibility)
        // The accessory title is "Help" yet the label reads "Ayuda", so the label comes in the
        // stored language, not from the title.
        assertEquals("Ayuda", chat.find<TextView>(R.id.text_help).text)

        // The help button sends "ajuda" after the "iniciar" that sendStart made the screen send;
        // the typed "hola" follows.
        chat.find<View>(R.id.help).performClick()
        // A function, so the views are listed again after sending adds message views.
        val shown = { views(chat.find(R.id.smooch_activity_fragment_container)) }
        shown().filterIsInstance<EditText>().single().setText("hola")
        send.performClick()
        assertEquals(listOf("iniciar", "ajuda", "hola"), Smooch.getConversation().messages.map { it.text })
        // Of the three, only "hola" is displayed; the command words stay off the screen.
        assertEquals(listOf("hola"), shown().filter { it is TextView && it !is EditText }.map { (it as TextView).text.toString() })

        chat.find<View>(R.id.back).performClick()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun withoutAccessoryOrUploadOrChatColourTheChatScreenHidesThoseParts() {
        init()
        val closed = show("lang" to "en")
        // No accessory hides help, no uploadAllowed hides the menu button, and no chatColor leaves
        // the toolbar Smooch_accent.
        assertEquals(View.GONE, closed.find<View>(R.id.help).visibility)
        assertEquals(View.GONE, closed.find<View>(AppR.id.Smooch_btnMenu).visibility)
        assertEquals(app.getColor(R.color.Smooch_accent), color(closed.find(R.id.toolbar)))
        assertEquals(Locale("en", "US"), closed.resources.configuration.locales[0])

        val open = show("lang" to "pt", "uploadAllowed" to true)
        assertEquals(View.VISIBLE, open.find<View>(AppR.id.Smooch_btnMenu).visibility)
        assertEquals(Locale("pt", "BR"), open.resources.configuration.locales[0])
    }

    @Test
    fun smoochEventsReachDartThroughTheDelegate() {
        init()
        // Each callback becomes one invokeMethod, in call order: results by enum name, shown,
        // hidden and a successful logout as true, a null event type as "unknown".
        Smooch.getConversationDelegate().apply {
            onInitializationStatusChanged(InitializationStatus.SUCCESS)
            onLoginComplete(LoginResult.ERROR)
            onLogoutComplete(LogoutResult.SUCCESS)
            onSmoochShown()
            onSmoochHidden()
            onSmoochConnectionStatusChanged(SmoochConnectionStatus.CONNECTED)
            onConversationEventReceived(ConversationEvent("typing:start"))
            onConversationEventReceived(ConversationEvent(null))
            onPaymentProcessed(MessageAction("buy", "app://pay"), PaymentStatus.ERROR)
            onUnreadCountChanged(Smooch.getConversation(), 3)
        }
        assertEquals(listOf("initializationStatusChanged SUCCESS", "loginComplete ERROR", "logoutComplete true",
            "smoochShown true", "smoochHidden true", "smoochConnectionStatusChanged CONNECTED",
            "conversationEventReceived typing:start", "conversationEventReceived unknown", "paymentProcessed ERROR",
            "updateChatUnreadCount 3").map { "invokeMethod smooch_plugin $it" }, dart.received())
    }

    @Test
    fun onlyPostbacksAndTermsActionsTriggerAndLinksGoToDart() {
        init()
        val delegate = Smooch.getConversationDelegate()
        // Postbacks and replies whose URI names VIAAPP_Terms go ahead; link and webview actions
        // are declined and their URI is sent to Dart as handleMessageAction, while another reply
        // is declined without reaching Dart.
        assertTrue(delegate.shouldTriggerAction(MessageAction("postback", "app://next")))
        assertFalse(delegate.shouldTriggerAction(MessageAction("Link", "https://example.com/a")))
        assertFalse(delegate.shouldTriggerAction(MessageAction("webview", "https://example.com/b")))
        assertTrue(delegate.shouldTriggerAction(MessageAction("reply", "app://VIAAPP_Terms")))
        assertFalse(delegate.shouldTriggerAction(MessageAction("reply", "app://other")))
        assertEquals(listOf("https://example.com/a", "https://example.com/b").map { "invokeMethod smooch_plugin handleMessageAction $it" },
            dart.received())
    }

    @Test
    fun commandWordsAndTokensAreKeptOffTheScreen() {
        init()
        // "ajuda", "iniciar", "session" and both token texts are hidden while "Ajuda" stays, so
        // command words match case-sensitively; a null text stays displayed.
        listOf("ajuda", "iniciar", "session", "my token: 1", "token2:2", "Ajuda", "hello", null)
            .forEach { Smooch.getConversation().sendMessage(Message(it)) }
        assertEquals(listOf("Ajuda", "hello", null), Smooch.getConversation().displayedMessages.map { it.text })
    }

    @Test
    fun aChatPushPostsANotificationWithTheAvatar() {
        // The avatar is a 40 by 30 PNG, so the large icon's size shows that file was loaded into
        // it.
        push("name" to "Ana", "text" to "Olá", "avatarUrl" to avatar())

        val notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.notification_channel_id), notification.channelId)
        assertEquals(R.drawable.ic_comment_dots, notification.smallIcon.resId)
        val icon = notification.getLargeIcon().bitmap
        assertEquals(listOf(40, 30), listOf(icon.width, icon.height))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("android.intent.action.START_SMOOCH", tap.action)
    }

    @Test
    fun noChatNotificationWhileTheChatIsOpenOrWithoutAllItsParts() {
        val avatar = avatar()
        // Each push lacks a part, names a missing avatar file, or comes while the chat screen is
        // resumed; none gives a notification.
        push("text" to "Olá", "avatarUrl" to avatar)
        push("name" to "Ana", "avatarUrl" to avatar)
        push("name" to "Ana", "text" to "Olá")
        push("name" to "Ana", "text" to "Olá", "avatarUrl" to "file:///nowhere/avatar.png")
        // A static flag, reset in finally even if the push throws.
        ChatActivity.isChatbotResumed = true
        try {
            push("name" to "Ana", "text" to "Olá", "avatarUrl" to avatar)
        } finally {
            ChatActivity.isChatbotResumed = false
        }
        assertTrue(notifications.allNotifications.isEmpty())
    }

    /**
     * A 40 by 30 PNG in the cache folder, returned as a file: URI; PNG is lossless, so quality 100
     * changes nothing.
     */
    private fun avatar() = File(app.cacheDir, "avatar.png").apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.toURI().toString()

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun push(vararg message: Pair<String, String>) {
        // Each AsyncTask then runs its background work at once on the calling thread, so it is
        // done before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // The pairs become one JSON object under the "message" data key: name Ana and text Olá
        // give {"name":"Ana","text":"Olá"}.
        Robolectric.setupService(FirebaseMessaging::class.java)
            .onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", JSONObject(mapOf(*message)).toString()).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theUserLanguageWinsOverTheCompanyLanguage() {
        // A set user language wins; setting it to null falls back to the company language, which
        // setUserLang leaves alone.
        LangPreference.setCompanyLang(app, "pt")
        assertEquals("pt", LangPreference.getLang(app))
        LangPreference.setUserLang(app, "es")
        assertEquals("es", LangPreference.getLang(app))
        assertEquals("pt", LangPreference.getCompanyLang(app))
        LangPreference.setUserLang(app, null)
        assertEquals("pt", LangPreference.getLang(app))
        // An unsupported language such as "fr" gives en-US.
        assertEquals(Locale("en", "US"), LangPreference.updateResources(app, "fr").resources.configuration.locales[0])
    }

    @Test
    fun storedAuthRoundTripsWithItsUserProperties() {
        val props = hashMapOf<String, Any>("skrTk" to "tk", "userEmail" to "ana@example.com", "userName" to "Ana",
            "userId" to 7, "companyId" to 9, "refreshToken" to "rt", "tokenExpirationDate" to 123L)
        init()
        SmoochUtil.setAuth(app, SmoochAuth("app", "user", "jwt", "int", props))
        // Read back, it equals the same auth built without properties.
        assertEquals(SmoochAuth("app", "user", "jwt", "int"), SmoochUtil.getAuth(app))

        // Once the metadata is cleared, addDelegates restores the stored properties plus
        // seldenixToken copied from skrTk, here "tk".
        User.getCurrentUser().metadata.clear()
        SmoochUtil.addDelegates(app)
        assertEquals(props + ("seldenixToken" to "tk"), User.getCurrentUser().metadata)
    }

    @Test
    fun storedAuthIsClearedByNullAndRefusedWithABlankField() {
        SmoochUtil.setAuth(app, SmoochAuth("app", "user", "jwt", "int"))
        SmoochUtil.setAuth(app, null)
        assertNull(SmoochUtil.getAuth(app))
        // A blank token leaves no stored auth.
        SmoochUtil.setAuth(app, SmoochAuth("app", "user", " ", "int"))
        assertNull(SmoochUtil.getAuth(app))
    }
}
