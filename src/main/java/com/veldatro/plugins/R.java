package com.veldatro.plugins;

public final class R
{
    private R()
    {
    }

    public static final class drawable
    {
        private drawable()
        {
        }

        public static int rg_push_large_icon = 0x7f080350;
        public static int rg_push_small_icon = 0x7f080352;
    }

    public static final class string
    {
        private string()
        {
        }

        public static int app_settings_popup_message = 0x7f130024;
        public static int app_settings_popup_title = 0x7f130025;
        public static int build_piracy_popup_msg = 0x7f130071;
        public static int education_popup_message = 0x7f1300d2;
        public static int education_popup_title = 0x7f1300d3;
        public static int rg_app_settings = 0x7f130212;
        public static int rg_perm_desc_access_coarse_location = 0x7f130215;
        public static int rg_perm_desc_access_fine_location = 0x7f130216;
        public static int rg_perm_desc_access_location = 0x7f130217;
        public static int rg_perm_desc_bluetooth = 0x7f130218;
        public static int rg_perm_desc_camera = 0x7f130219;
        public static int rg_perm_desc_get_accounts = 0x7f13021a;
        public static int rg_perm_desc_read_phone_state = 0x7f13021b;
        public static int rg_perm_desc_record_audio = 0x7f13021c;
        public static int rg_perm_desc_write_external_storage = 0x7f13021d;
        public static int rg_perm_name_access_coarse_location = 0x7f13021e;
        public static int rg_perm_name_access_fine_location = 0x7f13021f;
        public static int rg_perm_name_access_location = 0x7f130220;
        public static int rg_perm_name_bluetooth = 0x7f130221;
        public static int rg_perm_name_camera = 0x7f130222;
        public static int rg_perm_name_get_accounts = 0x7f130223;
        public static int rg_perm_name_read_phone_state = 0x7f130224;
        public static int rg_perm_name_record_audio = 0x7f130225;
        public static int rg_perm_name_write_external_storage = 0x7f130226;
        public static int rg_quit = 0x7f130227;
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
