package com.teltalio.customer.jpush;

public final class R {

    public static final class string {

        public static final int app_name = 2131099746;

        public static final int error_network = 2131099815;

        public static final int setting_su = 2131100098;

        public static final int error_alias_empty = 2131099814;

        public static final int error_tag_empty = 2131099820;

        public static final int error_tag_gs_empty = 2131099821;

        public static final int logining = 2131099903;

        public static final int hello = 2131099844;

        public static final int alias_hint = 2131099744;

        public static final int tag_hint = 2131100136;

        public static final int style_hint = 2131100111;

        public static final int error_style_empty = 2131099819;

    }

    public static final class layout {
        public static final int cutom_notification = 2130903232;


    }

    public static final class style {
        public static final int push_alias = 2131231151;
        public static final int push_style = 2131231152;
        public static final int push_tag = 2131231153;

        public static final int MyDialogStyle = 2131230926;
    }
}
