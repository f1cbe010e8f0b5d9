package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Stand-in for the HTTP download library (not served here); ANRequest does the download.
 */
public class AndroidNetworking {
    public static ANRequest download(String url, String dirPath, String fileName) {
        return new ANRequest(url, dirPath, fileName);
    }
}
