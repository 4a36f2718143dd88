package com.aliyun.log.module;

import com.alivc.conan.log.AlivcLog;

/**
 * What each module logger sets up for one trace: the log, and the folder of its files. Both stay
 * null when no log could be made.
 */
public class BaseLogger {
    public AlivcLog alivcLog;
    public String logFilePath;
}
