package com.taobao.android.libqueen;

/**
 * Holds the engine that a native object belongs to and the native object itself. A handle greater
 * than zero is a live object; 0 means none. Loading this class loads the engine's library, so the
 * natives of every subclass bind.
 */
public class BaseHandle {
    static {
        System.loadLibrary("queen");
    }

    protected long engineHandle = 0;
    protected long nativeHandle = 0;

    public boolean isValid() {
        return nativeHandle > 0;
    }

    /**
     * Throws when no load has succeeded, so no native call gets a dead handle.
     */
    public void checkValid() {
        if (!isValid()) {
            throw new IllegalStateException("native object is not loaded or already released");
        }
    }

    /**
     * Forgets the native object; subclasses free it first. The engine handle stays, so the object
     * can be loaded again.
     */
    public void release() {
        nativeHandle = 0;
    }
}
