/*
 * Drives the service the way the system would, through the application's broadcast receiver. Each
 * broadcast is delivered, and the service intent the receiver starts is taken from the shadow
 * application. That intent is handed to a single ServiceController that lives across calls. Before
 * each test, the shadow MediaPlayer is told about the stream URL and the player the service
 * creates is captured. This setup must run before the first broadcast, because play creates its
 * player then.
 */
package com.galvolia.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.galvolia.discovermenow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<? extends Service> service;
    private MediaPlayer player;

    @Before
    public void knowTheStream()
    {
        // Media info for the stream URL, with a zero preparation delay, so prepareAsync completes
        // as soon as the main looper is idled.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getString(R.string.stream_url)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Keeps the MediaPlayer the service creates so the tests can check its state.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    // Sends the broadcast to the application and carries the intent that the receiver started
    // to the service that the manifest declares for it.
    private void broadcast(Intent intent) throws Exception
    {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        if (service == null)
        {
            // On the first call, the package manager finds the manifest-declared service for the
            // intent, and that class is built, created and started with start id 1.
            ResolveInfo info = app.getPackageManager().resolveService(started, 0);
            service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), started)
                    .create().startCommand(0, 1);
        }
        else
        {
            // Later calls reuse the running instance, as the system would deliver onStartCommand
            // to a service that is already running.
            service.withIntent(started).startCommand(0, 2);
        }
        // Idling again runs the queued preparation, so onPrepared has started playback before the
        // test asserts.
        ShadowLooper.idleMainLooper();
    }

    private void press(int keyCode) throws Exception
    {
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void playUnplugAndToggle() throws Exception
    {
        // PLAY creates and prepares the player; the noisy broadcast maps to PAUSE; PLAY_PAUSE
        // toggles, and because the player is prepared and not playing it resumes; HEADSETHOOK
        // toggles it back to paused.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.isPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(player.isPlaying());
    }

    @Test
    public void stopEndsTheServiceAndReleasesThePlayer() throws Exception
    {
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.isPlaying());
        // With no player yet, the earlier toggle took the play path. STOP only calls stopSelf, so
        // the release is checked after the explicit destroy, which leaves the player in END.
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
