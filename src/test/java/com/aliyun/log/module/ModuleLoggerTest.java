/*
 * Checks that each module logger makes its own folder under the cache folder, named by module and
 * then trace id, and keeps that path. A logger built with a null context keeps neither a log nor a
 * path.
 */
package com.aliyun.log.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoggerTest {

    @Test
    public void eachModuleLogsIntoItsOwnTraceFolder() {
        Context context = RuntimeEnvironment.getApplication();
        BaseLogger[] loggers = {new CropLogger(context, "t1"), new EditorLogger(context, "t1"),
                new RecorderLogger(context, "t1"), new SvideoPlayerLogger(context, "t1")};
        // These names are in the same order as the loggers, so index i pairs each logger with its
        // expected folder, for example recorder/t1.
        String[] modules = {"crop", "editor", "recorder", "svideo_player"};
        for (int i = 0; i < loggers.length; i++) {
            File folder = new File(context.getCacheDir(), modules[i] + File.separator + "t1");
            assertEquals(folder.getPath(), loggers[i].logFilePath);
            assertTrue(folder.isDirectory());
        }
    }

    @Test
    public void nullContextLeavesNoLog() {
        CropLogger logger = new CropLogger(null, "t1");
        assertNull(logger.alivcLog);
        assertNull(logger.logFilePath);
    }
}
