package com.aliyun.log.module;

import android.content.Context;

import com.alivc.conan.log.AlivcLog;

public class AlivcLogFactory {

    /**
     * Makes a new log for the context. A null context gives null, and the logger is left without a
     * log.
     */
    public static AlivcLog create(Context context) {
        if (context == null) {
            return null;
        }
        return new AlivcLog();
    }
}
