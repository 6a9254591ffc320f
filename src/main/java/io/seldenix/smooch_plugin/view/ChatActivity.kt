/*
 * Hosts the Smooch conversation screen, themed with the accent color, with a help button and
 * upload menu that are shown or hidden according to intent extras. Callers go through the
 * companion's start, which packs those extras; onCreate reads them, colors the bars and send
 * button, registers a local minimize receiver and may send an opening message. onResume and
 * onPause flip a static flag that the receiver checks, so a minimize broadcast only closes the
 * screen while it is in the foreground. The base context and all resource lookups are routed
 * through LangPreference and a Res wrapper before anything else runs.
 */
package io.seldenix.smooch_plugin.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.seldenix.smooch_plugin.R
import io.seldenix.smooch_plugin.data.SmoochAccessory
import io.seldenix.smooch_plugin.databinding.SmoochActivityConversationBinding
import io.seldenix.smooch_plugin.util.LangPreference
import io.seldenix.smooch_plugin.util.Res
import io.seldenix.smooch_plugin.util.SmoochUtil
import io.smooch.core.Message
import io.smooch.core.Smooch
import io.smooch.ui.ConversationActivity

/**
 * Intent extra keys, actions and the chat color preference. The sender and this activity must use
 * identical strings.
 */
const val SMOOCH_ACCESSORY = "SMOOCH_ACCESSORY"

const val SEND_START = "SEND_START"

const val SHARED_PREFERENCES = "SmoochPluginSeldenix"

const val CHAT_COLOR = "ChatColor"

const val ACTION_MINIMIZE_SMOOCH = "ACTION_MINIMIZE_SMOOCH"

const val EXTRA_UPLOAD_ALLOWED = "upload_allowed"

const val ACTION_UNKNOWN = "ACTION_UNKNOWN"

class ChatActivity : ConversationActivity() {

    companion object {
        /**
         * Static, so shared by every instance: set true in onResume, false in onPause, and read by
         * the broadcast receiver to decide whether to close the screen.
         */
        var isChatbotResumed: Boolean = false

        @JvmStatic
        fun start(activity: Activity, shouldSendStart: Boolean, smoochAccessory: SmoochAccessory?, uploadAllowed: Boolean) {
            val intent = Intent(activity, ChatActivity::class.java).apply {
                putExtra(SEND_START, shouldSendStart)
                smoochAccessory?.let { putExtra(SMOOCH_ACCESSORY, it) }
                putExtra(EXTRA_UPLOAD_ALLOWED, uploadAllowed)
            }

            activity.startActivity(intent)
        }
    }

    private val tag = "ChatActivity"

    private lateinit var binding: SmoochActivityConversationBinding

    /**
     * Lazy so it is built on first use, after attachBaseContext has installed the
     * language-adjusted context; it calls super.getResources() because getResources below returns
     * this wrapper and would otherwise recurse.
     */
    private val res by lazy {
        Res(super.getResources(), this)
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; between onPause and onDestroy
     * broadcasts still arrive but are ignored because the flag is false.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(tag, "Broadcast received: ${intent?.action ?: ACTION_UNKNOWN}")
            // Check if this is the minimize broadcast and if chatbot is resumed
            if (isChatbotResumed && intent?.action == ACTION_MINIMIZE_SMOOCH) {
                // Call onBackPressed to replicate the minimizing functionality
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    /**
     * Every getResources call on this activity, including getIdentifier and getString here, is
     * answered by the Res wrapper.
     */
    override fun getResources(): Resources {
        return res
    }

    /**
     * Finds the menu button in Smooch UI and sets its visibility
     * based on whether file uploads are allowed
     */
    private fun resolveUploadButtonVisibility() {
        intent?.let { intent ->
            try {
                // The menu button is part of the Smooch UI and is looked up by the name Smooch_btnMenu
                val menuButtonId = resources.getIdentifier("Smooch_btnMenu", "id", packageName)
                val menuButton = binding.smoochActivityFragmentContainer.findViewById<View>(menuButtonId)
                // A missing extra defaults to false, so the menu button is hidden unless uploads
                // were explicitly allowed; a null button lookup leaves visibility untouched.
                val uploadAllowed = intent.getBooleanExtra(EXTRA_UPLOAD_ALLOWED, false)

                menuButton?.visibility = if (uploadAllowed) VISIBLE else GONE
            } catch (e: Exception) {
                Log.e(tag, "Error finding menu button: ${e.message}")
            }
        }
    }

    override fun attachBaseContext(baseContext: Context?) {
        // A null base context is passed straight through without any language adjustment.
        baseContext?.let {
            super.attachBaseContext(LangPreference.updateResources(baseContext, LangPreference.getLang(baseContext)))
        } ?: super.attachBaseContext(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SmoochActivityConversationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The same accent color is applied to the navigation bar, status bar and toolbar so they
        // match.
        window?.navigationBarColor = ContextCompat.getColor(this, R.color.Smooch_accent)
        window?.statusBarColor = ContextCompat.getColor(this, R.color.Smooch_accent)
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.Smooch_accent))

        // Set send button color
        try {
            // Sets the send button background here; onResume later tints its icon with the same
            // accent color.
            val sendBtnId = resources.getIdentifier("Smooch_btnSend", "id", packageName)
            binding.smoochActivityFragmentContainer.findViewById<AppCompatImageButton>(sendBtnId)?.apply {
                setBackgroundColor(ContextCompat.getColor(this@ChatActivity, R.color.Smooch_accent))
            }
        } catch (e: Exception) {
            Log.e(tag, "Error finding send button: ${e.message}")
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter(ACTION_MINIMIZE_SMOOCH))

        intent?.let { intent ->
            if (intent.getBooleanExtra(SEND_START, false)) {
                Smooch.getConversation()?.sendMessage(Message("iniciar"))
            }

            // Each tap sends a fixed help message through the current conversation; nothing is
            // sent if there is no conversation.
            binding.help.setOnClickListener {
                Smooch.getConversation()?.sendMessage(Message("ajuda"))
                Log.d(tag, "Smooch Help Action Android.")
            }

            // Help is offered only when an accessory extra was supplied.
            if (intent.getSerializableExtra(SMOOCH_ACCESSORY) != null) {
                binding.textHelp.text = getString(R.string.help)
                binding.help.visibility = VISIBLE
            } else {
                binding.help.visibility = GONE
            }
        }

        binding.back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        logSmoochStatus()

        supportActionBar?.setDisplayHomeAsUpEnabled(false)

    }

    override fun onPostResume() {
        super.onPostResume()

        // Set the upload button visibility
        resolveUploadButtonVisibility()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    override fun onResume() {
        super.onResume()

        Log.d(tag, "isChatbotResumed = true")
        isChatbotResumed = true

        // Delegates are re-added on each resume, not once in onCreate.
        SmoochUtil.addDelegates(this)

        try {
            // Reads the color through the wrapper directly, with no theme.
            val color = ResourcesCompat.getColor(res, R.color.Smooch_accent, null)

            // Tint the send button with the accent color
            val btnId = resources.getIdentifier("Smooch_btnSend", "id", packageName)
            binding.smoochActivityFragmentContainer.findViewById<AppCompatImageButton>(btnId)?.apply {
                imageTintList = ColorStateList.valueOf(color)
            }
        } catch (e: Exception) {
            Log.e(tag, "Error setting send button color: ${e.message}")
        }
    }

    override fun onPause() {
        super.onPause()

        Log.d(tag, "isChatbotResumed = false")
        isChatbotResumed = false
    }

    private fun setHelpStatus(isLoading: Boolean) {
        binding.layoutHelp.apply {
            // While loading, the help layout is hidden and not clickable and the progress
            // indicator shows; otherwise the two are swapped back.
            if (isLoading) {
                isClickable = false
                visibility = GONE

                binding.progressHelp.visibility = VISIBLE
            } else {
                isClickable = true
                visibility = VISIBLE

                binding.progressHelp.visibility = GONE
            }
        }
    }

    private fun displayDebugInfo() {
        SmoochUtil.getAuth(this)
    }

    private fun logSmoochStatus() {
        // Any status that is null is logged as "unknown" instead of failing.
        Log.d(
            tag, "Smooch status => " +
                    "Connection: ${Smooch.getSmoochConnectionStatus()?.name ?: "unknown"} " +
                    "Init: ${Smooch.getInitializationStatus()?.name ?: "unknown"} " +
                    "Login: ${Smooch.getLastLoginResult()?.name ?: "unknown"}"
        )
    }

}
