package com.veldatro.plugins.util;

public final class R
{
    private R()
    {
    }

    public static final class style
    {
        private style()
        {
        }

        public static int RGPluginsTheme_Transparent = 0x7f14019f;
    }

    public static final class string
    {
        private string()
        {
        }

        public static int build_piracy_popup_msg = 0x7f130071;
        public static int rg_iap_verification_dialog_msg = 0x7f130213;
        public static int rg_iap_verification_dialog_title = 0x7f130214;
        public static int rg_retry = 0x7f130228;
    }

    public static final class xml
    {
        private xml()
        {
        }

        public static int provider_paths = 0x7f160008;
    }
}
