/*
 * Base activity that skins the action bar and a mini music player with the reseller brand
 * gradient. It wires the player's buttons and seek bar to PlaybackService intents and reacts to
 * EventBus traffic. It registers sticky on EventBus in onResume and unregisters in onPause, so
 * events arrive only while it is in the foreground. BusEvent values become WebSession dialogs,
 * while BusIntent audio actions update the play icon, seek bar and player visibility. Subclasses
 * tune the player through two boolean hooks, and activity starts and finishes get slide
 * transitions.
 */
package com.norraria.lib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.norraria.lib.FontUtils;
import com.norraria.lib.R;
import com.norraria.lib.model.BusEvent;
import com.norraria.lib.model.BusIntent;
import com.norraria.lib.service.proxy.PlaybackService;
import com.norraria.lib.web.SkinManager;
import com.norraria.lib.web.WebSession;
import com.norraria.util.ALog;

import de.greenrobot.event.EventBus;

public class JDIFragmentActivity extends ActionBarActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Maximum seek posts per second while dragging, so posts are at least 1000 / 5 = 200 ms apart.
     */
    private static final int SEEK_THROTTLE = 5; // 200 = 5 per second
    private LinearLayout mMicroPlayer;
    private ImageButton mPlayButton;
    private SeekBar seek;

    /**
     * Time in ms of the last seek posted during a drag; starting at 0 lets the first drag event
     * through.
     */
    private long lastSeekSent = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerSticky in onResume, so a paused activity receives no events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skinActionBar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after a subclass's onCreate has set its content view. A layout
        // without micro_music_player leaves mMicroPlayer null, which also makes
        // updatePlaybackControl do nothing.
        if (shouldAllowMusicControl()) {
            mMicroPlayer = (LinearLayout) findViewById(R.id.micro_music_player);
            if (mMicroPlayer != null) {
                ALog.out();
                // Once the container exists, the seek bar and the play, next and prev buttons are
                // expected in the layout; only the edit button is optional.
                seek = (SeekBar) findViewById(R.id.music_player_seek);
                seek.setOnSeekBarChangeListener(this);

                mPlayButton = (ImageButton) findViewById(R.id.music_player_btn_play);
                findViewById(R.id.music_player_btn_next).setOnClickListener(this);
                findViewById(R.id.music_player_btn_play).setOnClickListener(this);
                findViewById(R.id.music_player_btn_prev).setOnClickListener(this);
                ImageButton edit = (ImageButton) findViewById(R.id.music_player_btn_edit);
                if (edit != null) {
                    edit.setOnClickListener(this);

                    // When the edit button isn't meant to edit, it still keeps its click listener
                    // and opens MusicPlayerActivity, but shows the queue icon.
                    if (!shouldShowMusicQueueEditButton()) {
                        edit.setImageResource(R.drawable.audio_btn_queue);
                    }
                }

                if (SkinManager.enableResellerSkin(this)) {
                    int topColor = SkinManager.getBrandColor(this);
                    int bottomColor = 0xFF999999;
                    // multiply the brand colour with grey for the gradient's bottom
                    int r = Color.red(topColor) * Color.red(bottomColor) / 0xFF;
                    int g = Color.green(topColor) * Color.green(bottomColor) / 0xFF;
                    int b = Color.blue(topColor) * Color.blue(bottomColor) / 0xFF;
                    bottomColor = Color.argb(255, r, g, b);

                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, new int[] { topColor, bottomColor });
                    LinearLayout sub = (LinearLayout) findViewById(R.id.micro_music_player_content);
                    if (sub != null) {
                        ALog.out();
                        sub.setBackgroundDrawable(gd);
                    }
                }
            }
        }
        // The font is applied to the whole window, whether or not music control is allowed.
        FontUtils.setRobotoFont(this, getWindow().getDecorView());
    }

    /**
     * Hook for subclasses; returning false skips the player setup and makes clicks and visibility
     * updates do nothing.
     */
    protected boolean shouldAllowMusicControl() {
        return true; // Default to true
    }
    /**
     * Hook for subclasses; false swaps the edit button to the queue icon.
     */
    protected boolean shouldShowMusicQueueEditButton() {
        return false; // default to false
    }

    public void skinActionBar() {
        if (SkinManager.enableResellerSkin(this)) {
            int topColor = SkinManager.getBrandColor(this);
            ALog.out("" + topColor);
            int bottomColor = 0xFF999999;
            // multiply the brand colour with grey for the gradient's bottom
            int r = Color.red(topColor) * Color.red(bottomColor) / 0xFF;
            int g = Color.green(topColor) * Color.green(bottomColor) / 0xFF;
            int b = Color.blue(topColor) * Color.blue(bottomColor) / 0xFF;
            bottomColor = Color.argb(255, r, g, b);

            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[] { topColor, bottomColor });

            // The bar gets the gradient, the stacked bar gets the flat brand colour, and both logo
            // and icon get the brand icon.
            getSupportActionBar().setBackgroundDrawable(gd);
            getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(topColor));
            getSupportActionBar().setLogo(SkinManager.getBrandIcon(this));
            getSupportActionBar().setIcon(SkinManager.getBrandIcon(this));
            ALog.out();
        }
    }


    /**
     * Register for EventBus calls here
     */
    @Override
    protected void onResume() {
        super.onResume();
        // With sticky registration, the latest sticky event of each type is delivered at once, so
        // something posted while paused is still handled here.
        EventBus.getDefault().registerSticky(this);

        // report the app install to Facebook
        String appId = getString(R.string.facebook_app_id);
        // An empty app id string skips publishing the install.
        if (appId != null && appId.length() > 0) {
            com.facebook.Settings.publishInstallAsync(this, appId);
        }

        // Player visibility is rechecked on every resume, since PlaybackService may have started
        // or stopped while this activity was unregistered.
        updatePlaybackControl();
    }

    /**
     * Consumed events are ignored, which matters because sticky events can be redelivered on each
     * resume. Otherwise, Alert and EnableBackup share the alert dialog, Update gets the update
     * dialog, and every other type gets the account dialog.
     */
    public void onEvent(BusEvent event) {
        ALog.out("received " + event);
        if (!event.isConsumed()) {
            if (event.getEventType() == BusEvent.BusEventType.Alert
                    || event.getEventType() == BusEvent.BusEventType.EnableBackup) {
                WebSession.getInstance().displayAlertDialog(this, event);
            } else if (event.getEventType() == BusEvent.BusEventType.Update) {
                WebSession.getInstance().displayUpdateDialog(this, event);
            }
            else {
                WebSession.getInstance().displayAccountDialog(this, event);
            }
        }
    }

    /**
     * Delivered on the main thread, so views can be changed directly.
     */
    public void onEventMainThread(BusIntent i) {
        if (i.getAction().equals("norraria.android.audio.UPDATE")) {
            if (mPlayButton != null) {
                // A missing IS_PLAYING extra counts as playing and shows the pause icon.
                mPlayButton.setImageResource(i.getExtras().getBoolean("norraria.android.audio.IS_PLAYING", true)?
                        R.drawable.audio_btn_pause : R.drawable.audio_btn_play);
            }
            if (seek != null) {
                int duration = i.getExtras().getInt("norraria.android.audio.DURATION", -1);
                int position = i.getExtras().getInt("norraria.android.audio.POSITION", -1);
                // Without both duration and position, the seek bar is left as it was, though the
                // play icon has already been updated.
                if (duration < 0 || position < 0) return;

                // The downloaded amount is optional and is drawn as secondary progress only when
                // present.
                int buffered = i.getExtras().getInt("norraria.android.audio.DOWNLOADED", -1);

                seek.setMax(duration);
                seek.setProgress(position);
                if (buffered >= 0) {
                    seek.setSecondaryProgress(buffered);
                }
            }
        } else if (i.getAction().equals("norraria.android.audio.START")) {
            // START and CLOSE both just re-evaluate whether the player should be visible.
            updatePlaybackControl();
        } else if (i.getAction().equals("norraria.android.audio.CLOSE")) {
            updatePlaybackControl();
        }
    }

    public void updatePlaybackControl() {
        if (shouldAllowMusicControl() && mMicroPlayer != null) {
            // The player is shown only while PlaybackService reports it is enabled; otherwise it
            // is GONE and takes no space.
            mMicroPlayer.setVisibility(PlaybackService.isEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (shouldAllowMusicControl()) {
            if (v.getId() == R.id.music_player_btn_next) {
                startService(PlaybackService.nextIntent(this));
            } else if (v.getId() == R.id.music_player_btn_play) {
                startService(PlaybackService.togglePlayIntent(this));
            } else if (v.getId() == R.id.music_player_btn_prev) {
                startService(PlaybackService.prevIntent(this));
            } else if (v.getId() == R.id.music_player_btn_edit) {
                ActivityOptionsCompat opt = ActivityOptionsCompat.makeCustomAnimation(
                        this, R.anim.slide_up_in, R.anim.dummy);
                ActivityCompat.startActivity(this, new Intent(this, MusicPlayerActivity.class), opt.toBundle());
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress changed... are we from the user?
        if (fromUser && (System.currentTimeMillis() - lastSeekSent > (1000 / SEEK_THROTTLE))) {
            lastSeekSent = System.currentTimeMillis();
            EventBus.getDefault().post(PlaybackService.seekIntent(this, progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the final position is always posted without throttling, so a drag ending
        // inside a 200 ms window still reaches the service.
        EventBus.getDefault().post(PlaybackService.seekIntent(this, seekBar.getProgress()));
    }

    /**
     * true goes through the overridden finish with its slide-right transition; false calls
     * super.finish and skips it.
     */
    public void finish(boolean animate) {
        if (animate) finish();
        else super.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Closing slides right, mirroring the slide-left used when starting activities.
        overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }

    public void startActivityDefaultAnim(Intent intent) {
        // Calls super to bypass the slide transition; a requestCode of -1 means no result is
        // delivered, just like a plain start.
        super.startActivityForResult(intent, -1);
    }

    public void startActivityForResultDefaultAnim(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        // Activities started from fragments get the same slide-left transition.
        overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }
}
