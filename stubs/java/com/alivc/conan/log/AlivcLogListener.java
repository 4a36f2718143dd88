package com.alivc.conan.log;

/**
 * Stand-in for the log SDK's listener, which is not served by a registry here: the callbacks that
 * the module loggers implement.
 */
public interface AlivcLogListener {
    void onAlivcLogInitComplete(AlivcLog alivcLog);

    void onAlivcLogCreateLogFileSuccess(AlivcLog alivcLog, String s);

    void onAlivcLogUploadLogFileSuccess(AlivcLog alivcLog, String s, String s1);

    void onAlivcLogUploadLogFilesFinish(AlivcLog alivcLog);

    void onLogErrorOccur(AlivcLog alivcLog, int i);

    void onStsWillExpireSoon(AlivcLog alivcLog, long l);

    void onStsExpired(AlivcLog alivcLog);
}
