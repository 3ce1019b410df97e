/*
 * Turns system audio broadcasts into commands for this app's playback service. Each case builds an
 * intent with an action string, limits it to this app's package with setPackage and starts it with
 * startService, so no other app's service receives it.
 */
package com.galvolia.whitelabel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class MusicIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        if (intent == null) return;

        // Pause playback when audio output is about to switch to the speaker (e.g. headphones unplugged)
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        {
            ctx.startService(new Intent("com.galvolia.discovermenow.action.PAUSE").setPackage(ctx.getPackageName()));
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
        {
            // A media-button broadcast without extras or without a key event is dropped silently.
            Bundle b = intent.getExtras();
            if (b == null) return;
            KeyEvent key = (KeyEvent) b.get(Intent.EXTRA_KEY_EVENT);
            if (key == null) return;
            // Only the press is acted on, so one press and release sends one command. Acting on
            // both would toggle playback twice and cancel out.
            if (key.getAction() != KeyEvent.ACTION_DOWN) return;
            // Key codes not listed here, such as next or previous, are ignored.
            switch (key.getKeyCode())
            {
                // The single button on a wired headset acts the same as play/pause.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    ctx.startService(new Intent("com.galvolia.discovermenow.action.TOGGLE_PLAYBACK").setPackage(ctx.getPackageName()));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    ctx.startService(new Intent("com.galvolia.discovermenow.action.PLAY").setPackage(ctx.getPackageName()));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    ctx.startService(new Intent("com.galvolia.discovermenow.action.PAUSE").setPackage(ctx.getPackageName()));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    ctx.startService(new Intent("com.galvolia.discovermenow.action.STOP").setPackage(ctx.getPackageName()));
                    break;
            }
        }
    }
}
