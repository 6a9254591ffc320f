package io.seldenix.smooch_plugin;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int Smooch_settings_showMenuOptions = 0x7f030000;

    }

    public static final class color {
        private color() {}

        public static int seldenix_default_color = 0x7f060096;
        public static int seldenix_yellow = 0x7f060097;
        public static int white = 0x7f0600a2;
        public static int black = 0x7f06004e;
        public static int Smooch_accent = 0x7f060000;
        public static int Smooch_accentDark = 0x7f060001;
        public static int Smooch_accentFailure = 0x7f060003;
        public static int Smooch_accentLight = 0x7f060004;

    }

    public static final class drawable {
        private drawable() {}


        public static int ic_comment_dots = 0x7f080087;
        public static int ic_hand_paper = 0x7f080088;
        public static int ic_arrow_back = 0x7f08007e;

    }

    public static final class id {
        private id() {}

        public static int layout_help = 0x7f0900a3;
        public static int text_help = 0x7f090124;
        public static int help = 0x7f090092;
        public static int progress_help = 0x7f0900c3;
        public static int smooch_activity_fragment_container = 0x7f0900e9;
        public static int toolbar = 0x7f09012a;
        public static int drawer_layout = 0x7f090083;
        public static int back = 0x7f090054;

    }

    public static final class layout {
        private layout() {}

        public static int smooch_activity_conversation = 0x7f0c0049;

    }

    public static final class plurals {
        private plurals() {}

        public static int Smooch_unreadMessagesText = 0x7f0f0002;

    }

    public static final class style {
        private style() {}

        public static int Theme_CustomizeSmooch = 0x7f120133;
        public static int AppTheme = 0x7f120005;

    }

    public static final class string {
        private string() {}

        public static int Smooch_welcome = 0x7f110052;
        public static int help = 0x7f1100b1;
        public static int Smooch_startOfConversation = 0x7f11004d;
        public static int notification_channel_id = 0x7f1100b4;
        public static int notification_channel_name = 0x7f1100b5;
        public static int Smooch_messageHint = 0x7f11002c;
        public static int Smooch_activityConversation = 0x7f110000;
        public static int Smooch_relativeTimeMinute = 0x7f110037;
        public static int Smooch_sendingMessage = 0x7f11003c;
        public static int Smooch_relativeTimeDay = 0x7f110034;
        public static int Smooch_conversationLoadingText = 0x7f11001a;
        public static int Smooch_send = 0x7f11003a;
        public static int Smooch_sendPhoto = 0x7f11003b;
        public static int Smooch_messageStatusDelivered = 0x7f11002d;
        public static int Smooch_relativeTimeJustNow = 0x7f110036;
        public static int Smooch_chooseOption = 0x7f11000b;
        public static int Smooch_takePhoto = 0x7f11004e;
        public static int Smooch_chooseFromLibrary = 0x7f11000a;
        public static int Smooch_relativeTimeHour = 0x7f110035;

    }

}
