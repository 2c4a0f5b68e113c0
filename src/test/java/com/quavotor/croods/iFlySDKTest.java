/*
 * Drives iFlySDK_IAT_Run with text encoded as UTF-8 audio bytes and checks both its return code
 * and the single line it sends to Unity.
 */
package com.quavotor.croods;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

public class iFlySDKTest extends AppTestCase {

    @Before
    public void startSdks() {
        Tools.RunSDKInit();
        idle();
    }

    private static int dictate(String heard) {
        byte[] audio = heard.getBytes(StandardCharsets.UTF_8);
        return iFlySDK.iFlySDK_IAT_Run(audio, audio.length);
    }

    @Test
    public void dictationSendsTheWholeTextToUnity() {
        assertEquals(0, dictate("你好 世界"));
        // The two words come back as separate results and are joined without the space between
        // them.
        assertEquals("UnitySendMessage App.OnIatSuccMessage 你好世界\n", unity());
    }

    @Test
    public void dictationFailures() {
        assertEquals(0, dictate(" "));
        assertEquals("UnitySendMessage App.OnIatFailMessage 10118\n", unity());
        assertEquals(-1, iFlySDK.iFlySDK_IAT_Run(null, 0));
    }
}
