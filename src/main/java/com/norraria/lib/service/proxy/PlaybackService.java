/*
 * Plays a queue of remote audio resources as a started service. A PLAY command replaces the static
 * queue and the index. For each track the service asks the web client for a download link, then
 * waits for a DOWNLOAD_LINK bus event for that resource before preparing the player
 * asynchronously. Once prepared it starts, posts START and sends UPDATE events about once a second
 * while playing. Completion or a rejected link moves to the next track, and running past the end
 * posts CLOSE and stops the service. The queue and the enabled flag are static and are read by
 * activities without binding.
 */
package com.norraria.lib.service.proxy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.norraria.lib.model.BusIntent;
import com.norraria.lib.model.ResourceObject;
import com.norraria.lib.web.WebSession;
import com.norraria.util.ALog;

import java.io.IOException;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Prefix for every action and extra name this service uses.
     */
    private static final String A = "norraria.android.audio.";
    private static ArrayList<ResourceObject> queue = new ArrayList<ResourceObject>();
    /**
     * Set when a track is prepared and cleared when the queue runs out or the service is
     * destroyed.
     */
    private static boolean enabled;
    private MediaPlayer player;
    /**
     * Guards each call that needs a prepared player; toggle, seek and tick do nothing while it is
     * false.
     */
    private boolean prepared;
    private int index;
    private int buffered;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Removing itself first keeps at most one tick pending, since run is also called
            // directly from events.
            handler.removeCallbacks(this);
            if (!prepared) return;
            BusIntent u = new BusIntent(A + "UPDATE");
            u.putExtra(A + "IS_PLAYING", player.isPlaying());
            u.putExtra(A + "DURATION", player.getDuration());
            u.putExtra(A + "POSITION", player.getCurrentPosition());
            // Buffered percent scaled to milliseconds: 240000 ms at 25% gives 60000.
            u.putExtra(A + "DOWNLOADED", player.getDuration() * buffered / 100);
            EventBus.getDefault().post(u);
            // Stops rescheduling while paused; the next toggle, seek or buffering update calls run
            // again.
            if (player.isPlaying()) handler.postDelayed(this, 1000);
        }
    };

    public static boolean isEnabled() { return enabled; }
    public static ArrayList<ResourceObject> getQueue() { return queue; }
    public static Intent nextIntent(Context c) { return intent(c, "NEXT"); }
    public static Intent prevIntent(Context c) { return intent(c, "PREV"); }
    public static Intent togglePlayIntent(Context c) { return intent(c, "TOGGLE"); }

    public static Intent playIntent(Context c, ArrayList<ResourceObject> queue, int index) {
        return intent(c, "PLAY").putExtra(A + "QUEUE", queue).putExtra(A + "INDEX", index);
    }

    public static BusIntent seekIntent(Context c, int position) {
        return (BusIntent) new BusIntent(A + "SEEK").putExtra(A + "POSITION", position);
    }

    private static Intent intent(Context c, String a) { return new Intent(c, PlaybackService.class).setAction(A + a); }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String a = intent.getAction();
        ALog.out(a);
        if (a.equals(A + "PLAY")) {
            queue = (ArrayList<ResourceObject>) intent.getSerializableExtra(A + "QUEUE");
            play(intent.getIntExtra(A + "INDEX", 0));
        } else if (a.equals(A + "NEXT")) {
            play(index + 1);
        } else if (a.equals(A + "PREV")) {
            play(index - 1);
        } else if (prepared) {
            if (player.isPlaying()) player.pause();
            else player.start();
            tick.run();
        }
        return START_NOT_STICKY;
    }

    private void play(int i) {
        handler.removeCallbacks(tick);
        prepared = false;
        buffered = 0;
        player.reset();
        // Negative indices clamp to 0, so PREV on the first track restarts it; an index at or past
        // the end stops the service.
        index = Math.max(i, 0);
        if (index < queue.size()) {
            // The link arrives later as a bus event handled in onEventMainThread.
            WebSession.getInstance().getWebServiceClient().getResourceDownloadLink(queue.get(index), true, true);
        } else {
            enabled = false;
            EventBus.getDefault().post(new BusIntent(A + "CLOSE"));
            stopSelf();
        }
    }

    public void onEventMainThread(BusIntent i) {
        // Only a link for the current track's resource ID is used, so a late reply for a skipped
        // track is ignored.
        if (i.getAction().equals("norraria.android.web.DOWNLOAD_LINK") && index < queue.size()
                && queue.get(index).getResourceID().equals(i.getStringExtra("RESOURCE_ID"))) {
            try {
                player.reset();
                player.setDataSource(i.getStringExtra("LINK"));
                player.prepareAsync();
            } catch (IOException e) {
                ALog.out(e.toString());
                // A link the player rejects moves on to the next track.
                play(index + 1);
            }
        } else if (i.getAction().equals(A + "SEEK") && prepared) {
            player.seekTo(i.getIntExtra(A + "POSITION", 0));
            tick.run();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        enabled = true;
        mp.start();
        EventBus.getDefault().post(new BusIntent(A + "START"));
        tick.run();
    }

    @Override
    public void onCompletion(MediaPlayer mp) { play(index + 1); }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        buffered = percent;
        tick.run();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(tick);
        player.release();
        enabled = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
