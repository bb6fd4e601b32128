package com.veldatro.plugins.pushnotification;

public interface KeyConstants {
    String PREF_NAME = "rg_push_notification_pref";
    String PREF_PUSH_PAYLOAD = "push_payload";

    // Manifest meta-data of the app that ships the plug-in
    String META_PUSH_NOTIFICATION_URL = "rg_push_notification_url";
    String META_GAME_ID = "rg_game_id";
}
