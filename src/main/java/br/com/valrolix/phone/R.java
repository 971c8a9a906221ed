package br.com.valrolix.phone;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int valrolix_icon = 0x7f010000;
        public static final int valrolix_logo = 0x7f010001;
        public static final int button_mic = 0x7f010002;
        public static final int button_speaker = 0x7f010003;
        public static final int button_voicemail = 0x7f010004;
        public static final int main_calls = 0x7f010005;
        public static final int main_contacts = 0x7f010006;
        public static final int main_menu = 0x7f010007;
        public static final int main_phone = 0x7f010008;

        private drawable() {
        }
    }

    public static final class raw {
        public static final int hangup = 0x7f020000;
        public static final int msgin = 0x7f020001;
        public static final int msgout = 0x7f020002;
        public static final int ringing = 0x7f020003;
        public static final int ringing2 = 0x7f020004;
        public static final int ringtone = 0x7f020005;

        private raw() {
        }
    }

    public static final class style {
        public static final int ValrolixTheme = 0x7f030000;

        private style() {
        }
    }
}
