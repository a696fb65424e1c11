/*
 * Checks that ThumbnailCache serves a thumbnail from the network, then from memory, then from disk
 * once the server stops, and shows only the placeholder after a purge. load() notes the
 * ImageView's width right after the call and again after the AsyncTask pool completes another
 * task.
 */
package com.norraria.util;

import android.graphics.drawable.*;
import android.os.AsyncTask;
import android.widget.ImageView;
import com.norraria.AppTest;
import com.norraria.lib.model.FileProxy;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import static com.norraria.lib.R.drawable.audio_btn_play;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** ThumbnailCache on stand-in PNGs; w(): placeholder -32, from memory -w, faded in +w. */
public class ThumbnailCacheTest extends AppTest {
	static int w(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof TransitionDrawable t ? ((BitmapDrawable) t.getDrawable(1)).getBitmap().getWidth() : -((BitmapDrawable) d).getBitmap().getWidth();
	}

	String load(Runnable r, ImageView v) throws Exception {
		var x = (java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long n = x.getCompletedTaskCount();
		r.run();
		int a = w(v);
		waitFor(() -> x.getCompletedTaskCount() > n);
		waitFor(() -> true);
		return a + " " + w(v);
	}

	@Test
	public void caches() throws Exception {
		login("t@x.com");
		var s = sync();
		var o = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 20, 1), "png", o);
		upload(s, o.toByteArray(), "p.png");
		client.getContentsOfResource(s, false, ok -> client.getResourceThumbnailLink(s.getChildrenNoSort().get(0)));
		waitFor(this::idle);
		// a differs from u only in asking for height 5.
		String u = s.getChildrenNoSort().get(0).getThumbURL(), a = u.replace("h=100", "h=5");
		var c = getApplication();
		ThumbnailCache t = ThumbnailCache.open(c, FileProxy.getCacheRoot()), d;
		ImageView v = new ImageView(c), v2 = new ImageView(c);
		assertEquals("-32 100", load(() -> t.load(u, audio_btn_play, v), v));
		// u is already in memory from the first load, so v2 shows it at once, and the earlier
		// request for a does not replace it when its task ends.
		assertEquals("-100 -100", load(() -> { t.load(a, audio_btn_play, v2); t.load(u, audio_btn_play, v2); }, v2));
		server.stop();
		d = ThumbnailCache.open(c, FileProxy.getCacheRoot());
		// With the server stopped, a fresh cache on the same root must find u on disk.
		assertEquals("-32 100", load(() -> d.load(u, audio_btn_play, v), v));
		d.purge(u);
		// After the purge nothing is left to load, so the placeholder stays.
		assertEquals("-32 -32", load(() -> d.load(u, audio_btn_play, v), v));
	}
}
