/*
 * Checks that ScriptHost wraps its key and ext as JSON with stype 3, nesting ext when it parses as
 * JSON and quoting it when it does not.
 */
package com.boxplayer;

import androidx.base.ScriptHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScriptHostTest {

    @Test
    public void buildsScriptValuesForSite() {
        ScriptHost site = new ScriptHost("demo", "{\"a\":1}");
        assertEquals("{\"stype\":3,\"skey\":\"demo\",\"ext\":{\"a\":1}}", site.extension.toString());
        assertEquals("{\"stype\":3,\"skey\":\"demo\",\"ext\":\"plain\"}", new ScriptHost("demo", "plain").extension.toString());
        // Empty pieces before and between slashes stay; the trailing one is dropped.
        assertEquals("[\"\",\"a\",\"\",\"b\"]", site.value("/a//b/", 1).toString());
    }
}
