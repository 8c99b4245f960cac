package com.weltenix.smsshare2.util;

public class Constants2 {
    /**
     * Public and non-final, so any code can reassign it at runtime.
     */
    public static String uploadUrl = "https://uploads.example/files/uploads";
}
