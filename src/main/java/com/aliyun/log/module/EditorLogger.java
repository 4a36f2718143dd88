/*
 * Creates the editor submodule's log client from AlivcLogFactory and gives it the trace id, a
 * cache-based file path, the submodule name and an SDK version string, then registers a listener
 * that destroys the client when uploads finish or an error occurs.
 */
package com.aliyun.log.module;

import android.content.Context;

import com.alivc.conan.log.AlivcLog;
import com.alivc.conan.log.AlivcLogListener;

import java.io.File;

public class EditorLogger extends BaseLogger {

    public EditorLogger(Context context, String traceId) {
        alivcLog = AlivcLogFactory.create(context);
        // A null client from the factory skips all setup, so nothing is configured or attached.
        if (alivcLog == null) return;
        alivcLog.setTraceId(traceId);
        // Each trace gets its own folder: trace id t1 maps to <cacheDir>/editor/t1.
        logFilePath = context.getCacheDir() + File.separator + "editor" + File.separator+ traceId;
        alivcLog.setFilePath(logFilePath);
        alivcLog.setSubModuleName("editor");
        alivcLog.setSDKVersion("3.25.1");
        alivcLog.setAlivcLogListener(new AlivcLogListener() {
            @Override
            public void onAlivcLogInitComplete(AlivcLog alivcLog) {

            }

            @Override
            public void onAlivcLogCreateLogFileSuccess(AlivcLog alivcLog, String s) {

            }

            @Override
            public void onAlivcLogUploadLogFileSuccess(AlivcLog alivcLog, String s, String s1) {

            }

            @Override
            public void onAlivcLogUploadLogFilesFinish(AlivcLog alivcLog) {
                alivcLog.destory();

            }

            @Override
            public void onLogErrorOccur(AlivcLog alivcLog, int i) {
                alivcLog.destory();
            }

            @Override
            public void onStsWillExpireSoon(AlivcLog alivcLog, long l) {

            }

            @Override
            public void onStsExpired(AlivcLog alivcLog) {

            }
        });
    }
}
