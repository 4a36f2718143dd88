/*
 * Sets up a log client for the crop submodule: it gets an AlivcLog from AlivcLogFactory, tags it
 * with the trace id, stores its files in a per-trace folder under the app cache, and frees it
 * through a listener.
 */
package com.aliyun.log.module;

import android.content.Context;

import com.alivc.conan.log.AlivcLog;
import com.alivc.conan.log.AlivcLogListener;

import java.io.File;

public class CropLogger extends BaseLogger {

    public CropLogger(Context context, String traceId) {
        alivcLog = AlivcLogFactory.create(context);
        // With no client from the factory, construction ends here and logFilePath is left unset.
        if (alivcLog == null) return;
        alivcLog.setTraceId(traceId);
        // Trace id abc, for example, yields <cacheDir>/crop/abc, so each trace writes to its own
        // folder.
        logFilePath = context.getCacheDir() + File.separator + "crop" + File.separator + traceId;
        alivcLog.setFilePath(logFilePath);
        alivcLog.setSubModuleName("crop");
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
