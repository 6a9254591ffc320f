// Stand-in for the Smooch SDK's Smooch (not served): init, login and logout kept in memory, with no
// network. Answers come on the main looper, as the SDK's do, and the conversation delegate is told
// of each result and of the chat screen shown and hidden.
package io.smooch.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class Smooch {
    private static Application application;
    private static InitializationStatus initializationStatus = InitializationStatus.UNKNOWN;
    private static Settings settings;
    private static LoginResult lastLoginResult;
    private static Conversation conversation;
    private static ConversationDelegate conversationDelegate;
    static MessageModifierDelegate messageModifierDelegate;

    private Smooch() {
    }

    public static void init(Application app) {
        start(app);
    }

    /** Succeeds, with status 200, for a non-blank integration id. */
    public static void init(Application app, Settings settings, SmoochCallback callback) {
        start(app);
        boolean ok = settings != null && !isBlank(settings.getIntegrationId());
        Smooch.settings = ok ? settings : null;
        initializationStatus = ok ? InitializationStatus.SUCCESS : InitializationStatus.ERROR;
        InitializationStatus status = initializationStatus;
        answer(callback, ok ? 200 : 400, ok ? null : "Invalid integration id",
                delegate -> delegate.onInitializationStatusChanged(status));
    }

    /** Succeeds, with status 200 and a new conversation, after a successful init for a non-blank user and jwt. */
    public static void login(String userId, String jwt, SmoochCallback callback) {
        boolean ok = initializationStatus == InitializationStatus.SUCCESS && !isBlank(userId) && !isBlank(jwt);
        lastLoginResult = ok ? LoginResult.SUCCESS : LoginResult.ERROR;
        conversation = ok ? new Conversation() : null;
        LoginResult result = lastLoginResult;
        answer(callback, ok ? 200 : 401, ok ? null : "Login refused", delegate -> delegate.onLoginComplete(result));
    }

    /** Ends the login and its conversation with status 200; with nobody logged in it answers 400. */
    public static void logout(SmoochCallback callback) {
        boolean ok = lastLoginResult == LoginResult.SUCCESS;
        if (ok) {
            lastLoginResult = null;
            conversation = null;
            User.current = new User();
        }
        answer(callback, ok ? 200 : 400, ok ? null : "Nobody is logged in",
                delegate -> delegate.onLogoutComplete(ok ? LogoutResult.SUCCESS : LogoutResult.ERROR));
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static LoginResult getLastLoginResult() {
        return lastLoginResult;
    }

    public static Conversation getConversation() {
        return conversation;
    }

    public static SmoochConnectionStatus getSmoochConnectionStatus() {
        return conversation != null ? SmoochConnectionStatus.CONNECTED : SmoochConnectionStatus.DISCONNECTED;
    }

    public static ConversationDelegate getConversationDelegate() {
        return conversationDelegate;
    }

    public static void setConversationDelegate(ConversationDelegate delegate) {
        conversationDelegate = delegate;
    }

    public static void setMessageModifierDelegate(MessageModifierDelegate delegate) {
        messageModifierDelegate = delegate;
    }

    /** Told by the chat screen stand-in when it is shown and hidden. */
    public static void conversationShown(boolean shown) {
        if (conversationDelegate != null) {
            if (shown) {
                conversationDelegate.onSmoochShown();
            } else {
                conversationDelegate.onSmoochHidden();
            }
        }
    }

    /** A new Application is a new process: nothing of the last one's state is kept. */
    private static void start(Application app) {
        if (app != application) {
            application = app;
            initializationStatus = InitializationStatus.UNKNOWN;
            settings = null;
            lastLoginResult = null;
            conversation = null;
            conversationDelegate = null;
            messageModifierDelegate = null;
            User.current = new User();
        }
    }

    private static void answer(SmoochCallback callback, int status, String error, Consumer<ConversationDelegate> tell) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (conversationDelegate != null) {
                tell.accept(conversationDelegate);
            }
            if (callback != null) {
                callback.run(new SmoochCallback.Response(status, error));
            }
        });
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
