/*
 * Robolectric screen tests covering sharing files into UploadActivity, browsing and playing audio
 * from FolderResourceActivity through PlaybackService, reseller skinning, sticky bus events and
 * transition animations. Each test folds its observations into one string or list, so a single
 * assertion reports all of them.
 */
package com.norraria.lib.activity;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.*;
import android.support.v7.widget.Toolbar;
import android.net.Uri;
import android.widget.*;
import com.norraria.AppTest;
import com.norraria.lib.R;
import com.norraria.lib.model.*;
import com.norraria.lib.service.proxy.PlaybackService;
import de.greenrobot.event.EventBus;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import static org.robolectric.shadows.ShadowMediaPlayer.*;
import static android.content.Intent.*;
import static com.norraria.lib.R.drawable.*;
import static com.norraria.lib.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The app's screens, run by Robolectric against the stand-in. */
public class ScreensTest extends AppTest {
    /**
     * Action prefix of the playback BusIntents: onEvent counts SEEK, and the test posts UPDATE
     * with IS_PLAYING, POSITION and DURATION extras.
     */
    String A = "norraria.android.audio.";
    Application app = RuntimeEnvironment.getApplication();
    int seeks;
    PlaybackService svc;
    ShadowMediaPlayer mp;

    <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }
    Activity share(Uri u) { return start(UploadActivity.class, new Intent(ACTION_SEND).putExtra(EXTRA_STREAM, u)); }
    void tap(Activity a, int l, int i) { shadowOf((ListView) a.findViewById(l)).performItemClick(i); }
    /**
     * Resource ID the play button's drawable came from, which tells play from pause.
     */
    int icon(Activity a) { return shadowOf(((ImageButton) a.findViewById(music_player_btn_play)).getDrawable()).getCreatedFromResId(); }
    /**
     * Formats a for-result launch as its request code, folder extra and paths extra.
     */
    String x(ShadowActivity.IntentForResult r) { return r.requestCode + " " + r.intent.getSerializableExtra("folder") + r.intent.getSerializableExtra("paths"); }

    @Test
    public void share() throws Exception {
        File d = app.getCacheDir(), f = new File(d, "x"), c = new File(FileProxy.getUploadsFolder(), "x");
        new File(d, "a").mkdir();
        start(UploadActivity.class, new Intent(ACTION_SEND).putExtra(EXTRA_TEXT, "t"));
        toast(R.string.sorry_upload_is_not_supported_for_this_file);
        Files.writeString(f.toPath(), "x");
        // The encoded slash climbs out of a through ..; this URI gets the retry toast, and no x
        // appears in the files dir.
        share(Uri.parse("file://" + d + "/a/..%2Fx"));
        toast(R.string.upload_error_please_try_again);
        assertFalse(new File(app.getFilesDir(), "x").exists());
        share(Uri.fromFile(f));
        toast(R.string.upload_error_please_try_again_later);
        login("a@x.com");
        Files.writeString(f.toPath(), "hi");
        var a = shadowOf(share(Uri.fromFile(f)));
        waitFor(() -> a.peekNextStartedActivityForResult() != null);
        // After login the data is copied to c, and an activity starts for result with code 121,
        // the Sync folder and paths [c].
        assertEquals("121 Sync[" + c + "]hi", x(a.getNextStartedActivityForResult()) + Files.readString(c.toPath()));
    }

    public void onEvent(BusIntent i) { if (i.getAction().equals(A + "SEEK")) seeks++; }

    void press(Activity a, int id) {
        if (id > 0) a.findViewById(id).performClick();
        // Robolectric only records startService, so the intent is handed to the service by hand;
        // an id of 0 skips the click.
        svc.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    DataSource src(ResourceObject r) { return DataSource.toDataSource(session.getBaseURL() + "data/" + r.getResourceID()); }
    void plays(ResourceObject r) throws Exception { waitFor(() -> src(r).equals(mp.getDataSource()) && mp.isReallyPlaying()); }

    @Test
    public void pickerAndPlayer() throws Exception {
        login("b@x.com");
        var s = sync();
        client.createFolder(s, "D");
        // One-byte files; the taps below rely on folder D at position 0, an audio file at 2 and
        // c.txt at 3.
        upload(s, new byte[1], "a.mp3", "b.mp3", "c.txt");
        var a = start(FolderResourceActivity.class, new Intent().putExtra("folder", s).putExtra("paths", new ArrayList<>(List.of("/p"))));
        waitFor(this::idle);
        var k = s.getChildrenNoSort();
        tap(a, resource_list, 0);
        var r = shadowOf(a).getNextStartedActivityForResult();
        // Tapping the text file downloads it as <ID>_c.txt into the downloads folder.
        tap(a, resource_list, 3);
        waitFor(() -> new File(FileProxy.getDownloadsFolder(), k.get(3).getResourceID() + "_c.txt").exists());
        // Every child gets a 5000 ms duration and no preparation delay.
        for (var o : k) addMediaInfo(src(o), new MediaInfo(5000, 0));
        setCreateListener((p, h) -> mp = h);
        svc = Robolectric.buildService(PlaybackService.class).create().get();
        var v = a.findViewById(micro_music_player);
        var b = (SeekBar) a.findViewById(music_player_seek);
        int g = v.getVisibility();
        tap(a, resource_list, 2);
        press(a, 0);
        plays(k.get(2));
        // The micro player goes from GONE (8) to VISIBLE (0), the seek bar spans 5000 ms, and the
        // button shows pause.
        assertEquals("121 D[/p] 8 0 5000 " + audio_btn_pause, x(r) + " " + g + " " + v.getVisibility() + " " + b.getMax() + " " + icon(a));
        a.findViewById(music_player_btn_edit).performClick();
        var c = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        var m = c.get();
        tap(m, queue_list, 1);
        press(m, 0);
        plays(k.get(2));
        // The queue holds only the two audio files, and queue item 1 is the track already playing.
        assertEquals(2, ((ListView) m.findViewById(queue_list)).getCount());
        press(a, music_player_btn_play);
        b.setProgress(1234);
        a.onStopTrackingTouch(b);
        // Pausing, then releasing the seek bar at 1234, moves the player there and shows the play
        // icon.
        waitFor(() -> mp.getCurrentPositionRaw() == 1234 && icon(a) == audio_btn_play);
        press(a, music_player_btn_next);
        var q = EventBus.getDefault();
        q.register(this);
        // From registration to the assertion these calls yield three SEEK events; the 201 ms sleep
        // separates the last user change from the earlier ones.
        for (int i = 0; i < 3; i++) a.onProgressChanged(b, i, i < 2);
        a.onStopTrackingTouch(b);
        Thread.sleep(201);
        a.onProgressChanged(b, 4, true);
        b.setProgress(5);
        q.post(new BusIntent(A + "UPDATE").putExtra(A + "IS_PLAYING", false).putExtra(A + "POSITION", 7));
        int i = icon(a);
        q.post(new BusIntent(A + "UPDATE").putExtra(A + "DURATION", 8));
        // POSITION 7 leaves progress at 5, IS_PLAYING false shows play, and a DURATION-only update
        // keeps max at 5000 yet shows pause.
        assertEquals("3 5000 5 " + audio_btn_play + audio_btn_pause, seeks + " " + b.getMax() + " " + b.getProgress() + " " + i + icon(a));
        session.setLicenceExpiry(0);
        // Result 123 from the opened folder becomes a's own result code.
        shadowOf(a).receiveResult(r.intent, 123, null);
        c.pause();
        int n = ShadowDialog.getShownDialogs().size();
        a.findViewById(upload_here).performClick();
        n -= ShadowDialog.getShownDialogs().size();
        start(MusicPlayerActivity.class, null);
        // At the end the micro player is hidden again, the service has stopped itself, the latest
        // dialog shows the expired-licence upload message, and the upload_here click leaves the
        // shown-dialog count unchanged.
        assertEquals(g + "true123" + app.getString(R.string.account_expired_upload) + 0, v.getVisibility() + "" + shadowOf(svc).isStoppedBySelf()
                + shadowOf(a).getResultCode() + dialog() + n);
    }

    int color(Object d) { return d instanceof GradientDrawable g ? g.getColors()[0] : 0; }

    @Test
    public void skin() throws Exception {
        var s = "";
        for (int k = 0; k < 2; k++) {
            var a = start(MusicPlayerActivity.class, null);
            var l = (BitmapDrawable) ((Toolbar) a.findViewById(action_bar)).getLogo();
            s += color(a.findViewById(micro_music_player_content).getBackground()) + " " + color(getField(a.findViewById(action_bar_container), "mBackground")) + " "
                    + (l == null ? null : l.getBitmap().sameAs(((BitmapDrawable) com.norraria.lib.web.SkinManager.getBrandIcon(a)).getBitmap())) + " ";
            client.getResellerSettings("partner-1");
            waitFor(this::idle);
        }
        // Before the reseller settings load there is no color and no logo; afterwards both bars
        // share one color and the logo is the brand icon.
        assertEquals("0 0 null -14776091 -14776091 true ", s);
    }

    @Test
    public void events() throws Exception {
        var b = EventBus.getDefault();
        session.requestUpdateDialog("9.1");
        var e = b.getStickyEvent(BusEvent.class);
        // Building the activity shows the sticky update dialog, marks the event consumed and
        // clears the sticky slot.
        var c = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        String s = dialog() + e.isConsumed() + b.getStickyEvent(BusEvent.class);
        session.requestAlertDialog("T", "M");
        s += dialog();
        c.pause().resume();
        b.postSticky(e);
        // Posting the consumed event again after resume shows nothing new, which leaves the update
        // dialog and the T/M alert as the only two dialogs.
        assertEquals(app.getString(R.string.update_available_message, "9.1") + "truenullM2", s + ShadowDialog.getShownDialogs().size());
    }

    /**
     * Runs one call on a fresh activity and returns the enter animation it set, or -1 if it set
     * none.
     */
    int anim(java.util.function.Consumer<JDIFragmentActivity> c) {
        var a = start(MusicPlayerActivity.class, null);
        c.accept(a);
        return shadowOf(a).getPendingTransitionEnterAnimationResourceId();
    }

    @Test
    public void transitions() {
        var i = new Intent();
        int l = R.anim.activity_slide_left_enter;
        // Plain start calls slide in from the left, finish() slides to the right, and
        // finish(false) and the DefaultAnim variants set no animation.
        assertEquals(List.of(l, l, R.anim.activity_slide_right_enter, -1, -1, -1), List.of(anim(a -> a.startActivity(i)), anim(a -> a.startActivityForResult(i, 1)),
                anim(a -> a.finish()), anim(a -> a.finish(false)), anim(a -> a.startActivityDefaultAnim(i)), anim(a -> a.startActivityForResultDefaultAnim(i, 1))));
        assertEquals(List.of(), ShadowLog.getLogsForTag("Settings"));
    }
}
