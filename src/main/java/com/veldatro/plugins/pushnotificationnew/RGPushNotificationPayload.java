/*
 * Gson-mapped model of the push payload JSON, whose public fields match JSON keys by name.
 * parsePayload reads JSON into it and toJsonString writes it back. That output is what the
 * builders put in the "message" extras, which are parsed again when a notification is opened. Keys
 * absent from the JSON leave Java defaults: pnid 0, booleans false, strings null.
 */
package com.veldatro.plugins.pushnotificationnew;

import com.google.gson.Gson;
import com.veldatro.plugins.pushnotification.RGPushNotification;

public class RGPushNotificationPayload {
    /**
     * Sent as the pid in the open acknowledgement; a negative value suppresses it.
     */
    public int pnid;
    public String url;
    public String pushData;
    public String title;
    public String message;
    public String pnIconLargeUrl;
    public String pnIconSmallUrl;
    public String imageUrl;
    public String pushClicked;
    public boolean canShare;
    public String msgToShare;
    public String linkToShare;

    /**
     * When true, opening the notification skips the server acknowledgement.
     */
    public boolean isLocalNotification;
    public boolean isOpenedFromPush;

    /**
     * Gson returns null for null or empty input, which this method passes on to the caller.
     * Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here.
     */
    public static RGPushNotificationPayload parsePayload(String jsonData) {

        Gson gson = new Gson();
        RGPushNotificationPayload payload = gson.fromJson(jsonData, RGPushNotificationPayload.class);

        if (payload == null)
            RGPushNotification.showLog("RGPushNotificationPayload.parsePayload()->>Error in parsing Json String, returning null");
        return payload;

    }

    /**
     * Gson omits null fields by default, so unset strings are left out of the JSON rather than
     * written as null.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Readable dump for logging only; its output is not JSON and parsePayload cannot read it back.
     */
    @Override
    public String toString() {
        return "RGPushNotificationPayload{" +
                "pnid='" + pnid + '\'' +
                ", url='" + url + '\'' +
                ", pushData='" + pushData + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", iconLargeUrl='" + pnIconLargeUrl + '\'' +
                ", isonSmallUrl='" + pnIconSmallUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", pushClicked='" + pushClicked + '\'' +
                ", canShare='" + canShare + '\'' +
                ", msgToShare='" + msgToShare + '\'' +
                ", linkToShare='" + linkToShare + '\'' +
                ", isLocalNotification=" + isLocalNotification +
                ", isOpenedFromPush=" + isOpenedFromPush +
                '}';
    }
}
