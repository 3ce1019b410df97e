/*
 * Plays a single audio stream from a started service in response to four command actions.
 * onStartCommand maps each action to pause, play, toggle or stop. play builds the MediaPlayer
 * lazily, so the first play prepares the stream asynchronously, and the prepared listener then
 * starts it. The player and prepared fields are shared between these paths. onDestroy, reached
 * after STOP calls stopSelf, releases the player.
 */
package com.galvolia.whitelabel;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.galvolia.discovermenow.R;

import java.io.IOException;

public class MusicService extends Service
{
    private MediaPlayer player;
    /**
     * Set only by the prepared listener, so a play that arrives while preparation is still running
     * does not call start on an unprepared player.
     */
    private boolean prepared;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        if ("com.galvolia.discovermenow.action.TOGGLE_PLAYBACK".equals(action))
        {
            // Toggle pauses while playing; otherwise play either begins the first stream or
            // resumes a paused one.
            if (player != null && player.isPlaying()) player.pause();
            else play();
        }
        else if ("com.galvolia.discovermenow.action.PLAY".equals(action))
        {
            play();
        }
        else if ("com.galvolia.discovermenow.action.PAUSE".equals(action))
        {
            if (player != null && player.isPlaying()) player.pause();
        }
        else if ("com.galvolia.discovermenow.action.STOP".equals(action))
        {
            stopSelf();
        }
        // The service is not recreated after being killed, so onStartCommand is not rerun with a
        // null intent.
        return START_NOT_STICKY;
    }

    // Streams stream_url on the first play, and resumes the player once it is prepared.
    private void play()
    {
        if (player == null)
        {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    prepared = true;
                    mp.start();
                }
            });
            try
            {
                player.setDataSource(getString(R.string.stream_url));
            }
            catch (IOException e)
            {
                // Clearing player lets a later play build a new player and try the data source
                // again.
                player.release();
                player = null;
                return;
            }
            // This returns at once and playback begins in onPrepared, so a second play before then
            // matches neither branch and does nothing.
            player.prepareAsync();
        }
        else if (prepared && !player.isPlaying())
        {
            player.start();
        }
    }

    @Override
    public void onDestroy()
    {
        if (player != null) player.release();
        // A later play then builds a fresh player instead of touching the released one.
        player = null;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }
}
