/*
 * Prepares a recorder-submodule AlivcLog obtained from AlivcLogFactory, giving it the trace id, a
 * file path under the cache directory, its submodule name and an SDK version, and a listener whose
 * upload-finished and error callbacks destroy it.
 */
package com.aliyun.log.module;

import android.content.Context;

import com.alivc.conan.log.AlivcLog;
import com.alivc.conan.log.AlivcLogListener;

import java.io.File;

public class RecorderLogger extends BaseLogger {

    public RecorderLogger(Context context, String traceId) {
        alivcLog = AlivcLogFactory.create(context);
        // Configuration runs only when the factory returns a client.
        if (alivcLog == null) return;
        alivcLog.setTraceId(traceId);
        // The path is also kept in the inherited logFilePath; trace id r7 gives
        // <cacheDir>/recorder/r7.
        logFilePath = context.getCacheDir() + File.separator + "recorder" + File.separator + traceId;
        alivcLog.setFilePath(logFilePath);
        alivcLog.setSubModuleName("recorder");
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
