/*
 * Checks which service intent the broadcast receiver starts for each incoming broadcast, without
 * running the service. Each helper sends the broadcast, idles the main looper so the receiver
 * runs, and pops the next started service intent. A null result means nothing was started.
 */
package com.galvolia.whitelabel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MusicIntentReceiverTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    // Sends the broadcast to the application and returns the service intent that the receiver started.
    private Intent broadcast(Intent intent)
    {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    private Intent press(int action, int keyCode)
    {
        return broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    @Test
    public void headphonesUnpluggedPausesTheAppsService()
    {
        Intent started = broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Unplugging maps to the plain PAUSE command and not to a toggle, so playback that is
        // already paused stays paused.
        assertEquals("com.galvolia.discovermenow.action.PAUSE", started.getAction());
        // The intent is addressed to the app's own package.
        assertEquals("com.galvolia.discovermenow", started.getPackage());
        // One broadcast starts exactly one service intent.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void mediaButtonsStartTheirCommands()
    {
        String prefix = "com.galvolia.discovermenow.action.";
        // The headset hook and the play/pause key both map to the same toggle.
        assertEquals(prefix + "TOGGLE_PLAYBACK", press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK).getAction());
        assertEquals(prefix + "TOGGLE_PLAYBACK", press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE).getAction());
        assertEquals(prefix + "PLAY", press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY).getAction());
        assertEquals(prefix + "PAUSE", press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE).getAction());
        assertEquals(prefix + "STOP", press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP).getAction());
    }

    @Test
    public void keyUpAndMissingExtrasStartNothing()
    {
        // Only ACTION_DOWN is acted on, so a full press that sends down and up starts one command;
        // a media-button broadcast with no key event starts nothing.
        assertNull(press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertNull(broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)));
    }
}
