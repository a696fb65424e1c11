/*
 * Exercises folder creation, moves and deletes, paged listing, thumbnail dropping on change, the
 * licence gate, and full and resumable uploads with download and thumbnail links. Results are read
 * from the children that list() loads into a ResourceObject, from the session, from the sticky
 * BusEvent or from the listener calls in calls.
 */
package com.norraria.lib.web;

import com.norraria.lib.Utils;
import com.norraria.lib.model.*;
import com.norraria.lib.service.Upload;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.Test;

import static org.junit.Assert.*;

/** Folders, paging, the licence check, uploads (with resume) and downloads. */
public class FilesTest extends WebTest {
    @Test
    public void folders() throws Exception {
        login("f");
        ResourceObject r = root(), a, b;
        client.createFolder(r, "A");
        client.createFolder(r, "B");
        done();
        a = list(r, false).get(0);
        // b comes from the children the list() call just loaded, so it needs no second request.
        b = r.getChildrenNoSort().get(1);
        var d = new DeviceObject();
        client.getResourceDetails(d, r, List.of(a), false);
        client.createFolder(a, "C");
        client.moveResources(List.of(b), a);
        done();
        assertEquals(a.getResourceID(), d.getResources().get(0).getResourceID());
        assertEquals(List.of(a), r.getChildrenNoSort());
        // The first listed child of a is expected to be the moved B; deleting it leaves C in both
        // the cached children and a fresh listing.
        client.deleteResource(list(a, false).get(0));
        done();
        assertEquals("[C]", "" + a.getChildrenNoSort());
        assertEquals("[C]", "" + list(a, false));
        assertThrows(WebServiceClient.RequestNotValidException.class, () -> client.getContentsOfResource(new ResourceObject(), false, null));
    }

    @Test
    public void paging() throws Exception {
        login("p");
        var r = root();
        for (int i = 0; i < 202; i++) client.createFolder(r, "f" + i);
        done();
        var c = list(r, false);
        // The thumbnail is set on the last of 202 children; after the first is deleted, a paged
        // reload has 201, and that child moves from index 201 to 200, where its thumbnail must
        // survive.
        c.get(201).setThumbURL("t", 1);
        client.deleteResource(c.get(0));
        done();
        c = list(r, true);
        assertEquals(201, c.size());
        assertEquals("t", c.get(200).getThumbURL());
    }

    @Test
    public void changedPhotoLosesItsThumbnail() throws Exception {
        login("t");
        var r = root();
        upload(r, new byte[1], "p.png");
        list(r, true).get(0).setThumbURL("u", 1);
        // Lets the clock move on so the move below happens strictly after the thumbnail was set.
        Thread.sleep(2);
        // Moves the children into the folder they already sit in, a change that keeps their place
        // yet must clear the thumbnail.
        client.moveResources(new ArrayList<>(r.getChildrenNoSort()), r);
        done();
        assertNull(list(r, true).get(0).getThumbURL());
    }

    @Test
    public void licence() throws Exception {
        login("l");
        var r = root();
        // No licensed() call here, so the upload is cancelled and the download link fails at once,
        // each with an expiry event.
        client.createUpload(new Upload("a", r));
        assertEquals("ExpiredUpload: null", sticky());
        client.getResourceDownloadLink(r, false);
        assertEquals("ExpiredAccess: null", sticky());
        assertTrue(idle());
        assertEquals(List.of("uploadCancelled", "failedToDownloadFile"), calls);
    }

    @Test
    public void transfer() throws Exception {
        login("u");
        licensed();
        client.getDevicesList();
        done();
        var d = session.getDevices().get(0);
        ResourceObject r = d.getRoot(), x, y;
        // g is a copy of f under a .png name, so both uploads carry identical bytes.
        File f = new File(FileProxy.getUploadsFolder(), "a"), g = new File(f + ".png"), dl = FileProxy.getDownloadsFolder();
        ImageIO.write(new BufferedImage(40, 20, 1), "png", f);
        Files.copy(f.toPath(), g.toPath());
        var b = Files.readAllBytes(f.toPath());
        var u = new Upload(f.getPath(), r);
        client.createUpload(u);
        waitFor(() -> calls.contains("uploadCompleted"));
        int n = Collections.frequency(calls, "uploadProgressed");
        // Same bytes as the first upload, so it is expected to complete without adding to the
        // uploadProgressed count n.
        client.createUpload(new Upload(g.getPath(), r));
        waitFor(() -> Collections.frequency(calls, "uploadCompleted") > 1);
        assertTrue(n > 0 && n == Collections.frequency(calls, "uploadProgressed"));
        x = list(r, false).get(0);
        y = r.getChildrenNoSort().get(1);
        client.getDeviceUsage(null);
        client.getDeviceUsage(d);
        client.getResourceDownloadLink(x, false);
        client.getResourceDownloadLink(y, false);
        client.getResourceThumbnailLink(x);
        client.getThumbnailMultiLink(new ArrayList<>(List.of(y)));
        done();
        assertEquals(2 * b.length, session.getUsedSpace());
        assertEquals(2 * b.length, d.getUsed());
        assertArrayEquals(b, Files.readAllBytes(new File(dl, x.getResourceID() + "_a").toPath()));
        assertEquals(320, ImageIO.read(new File(dl, y.getResourceID() + "_a.png")).getWidth());
        assertTrue(calls.contains("receivedDownloadProgressForFile"));
        assertTrue(x.getThumbURL().endsWith("=100") && y.getThumbURL() != null);
        // With quota zero, completing another upload of the same data is expected to fail for
        // space, posting OutOfSpace and calling uploadFailed.
        server.quota = 0;
        client.getS3Credentials();
        done();
        var v = new Upload(g.getPath(), r);
        v.setChecksum(u.getChecksum());
        v.setFileSize(b.length);
        client.completeUpload(v);
        done();
        assertEquals("OutOfSpace: null", sticky());
        assertTrue(calls.contains("uploadFailed"));
    }

    @Test
    public void resume() throws Exception {
        login("r");
        licensed();
        var r = root();
        File f = new File(FileProxy.getUploadsFolder(), "r");
        Files.write(f.toPath(), "ABCD".getBytes());
        var u = new Upload(f.getPath(), r);
        // The file holds only the four bytes ABCD while the upload declares ten and the checksum
        // of all ten, so the first attempt fails; once the file is rewritten with all ten bytes
        // the same Upload resumes and completes.
        u.setFileSize(10);
        u.setChecksum(Utils.md5("ABCD456789"));
        client.getResumableUploadURL(u);
        waitFor(() -> calls.contains("uploadFailed"));
        Files.write(f.toPath(), "0123456789".getBytes());
        client.uploadDataToResumableUpload(u);
        waitFor(() -> calls.contains("uploadCompleted"));
        assertEquals(10, list(r, false).get(0).getSize());
    }
}
