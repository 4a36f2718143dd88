package com.alivc.conan.log;

import java.io.File;

/**
 * Stand-in for the log SDK, which is not served by a registry here. It keeps what the module
 * loggers give it, makes the folder for its log files, and uploads nothing.
 */
public class AlivcLog {
    private String traceId;
    private String filePath;
    private String subModuleName;
    private String sdkVersion;
    private AlivcLogListener listener;

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * The log files of this log go into this folder, which is made here.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        new File(filePath).mkdirs();
    }

    public void setSubModuleName(String subModuleName) {
        this.subModuleName = subModuleName;
    }

    public void setSDKVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAlivcLogListener(AlivcLogListener listener) {
        this.listener = listener;
    }

    /**
     * Ends this log: no listener is called after it.
     */
    public void destory() {
        listener = null;
    }
}
