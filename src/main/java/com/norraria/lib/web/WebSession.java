/*
 * Holds the app's web-service state in one lazily created instance. This state covers identity
 * values kept in default shared preferences (base URL, secret, username, partner ID, device ID and
 * device name), account and device data filled in by the flow requests, and the client that runs
 * those requests. Alerts, account problems and updates are posted as sticky BusEvents, and the
 * display methods show each one in an activity and then remove it from the bus. The sync folder is
 * fetched once for all concurrent callers: getSyncFolder queues listeners, the first one triggers
 * the roots request, and the result comes back through setRoots. The session is also the client's
 * listener, logging transfer events and showing a toast when an upload fails.
 */
package com.norraria.lib.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.norraria.GridApplication;
import com.norraria.lib.R;
import com.norraria.lib.activity.JDIFragmentActivity;
import com.norraria.lib.model.BusEvent;
import com.norraria.lib.model.DeviceObject;
import com.norraria.lib.model.RemoteResource;
import com.norraria.lib.model.ResourceObject;
import com.norraria.lib.service.Upload;
import com.norraria.lib.web.webmodel.BackupHistoryEntry;
import com.norraria.lib.web.webmodel.S3Credentials;
import com.norraria.lib.web.webmodel.ShareObject;
import com.norraria.util.ALog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

public class WebSession implements WebServiceClientListener {

    public interface SyncFolderListener {
        void gotSyncFolder(ResourceObject resource);

        void failedToGetSyncFolder();
    }

    private static WebSession instance;

    /**
     * Created in getInstance with this session and registered with it as listener; no other code
     * path assigns it.
     */
    private WebServiceClient client;
    /**
     * Time in milliseconds of the last error shown. It stays 0 until updateErrorMessageFrequency
     * runs, so the first error passes the 10-second check.
     */
    private long lastErrorShown;
    /**
     * Epoch milliseconds; left at 0 until setLicenceExpiry runs, which makes isLicenceExpired
     * true.
     */
    private long licenceExpiry;
    private long usedSpace;
    private long quota;
    /**
     * Cached sync root. While it is null, getSyncFolder queues listeners and fetches the roots.
     */
    private ResourceObject syncFolder;
    private ResourceObject deviceRoot;
    /**
     * A non-empty list means getRoots has been called and setRoots has not answered yet.
     */
    private List<SyncFolderListener> syncFolderListeners = new ArrayList<SyncFolderListener>();
    private List<DeviceObject> devices;
    private S3Credentials s3Credentials;
    private String backupID;
    private List<BackupHistoryEntry> backupHistory;
    private List<ShareObject> shares;
    private List<ShareObject> sharedToList;
    private List<String> shareMembers;

    /**
     * Synchronized so two threads cannot each create an instance. The client is built after the
     * session exists so it can receive that instance both as its session and as its listener.
     */
    public static synchronized WebSession getInstance() {
        if (instance == null) {
            instance = new WebSession();
            instance.client = new WebServiceClient(instance);
            instance.client.setListener(instance);
        }
        return instance;
    }

    public WebServiceClient getWebServiceClient() {
        return client;
    }

    public static Context getSessionContext() {
        return GridApplication.getGlobalContext();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getSessionContext());
    }

    public String getBaseURL() {
        // A stored web_service_url preference overrides the URL from resources.
        return prefs().getString("web_service_url", getSessionContext().getString(R.string.web_service_url));
    }

    public void persistSecret(String secret) {
        // commit writes to storage on the calling thread before returning.
        prefs().edit().putString("secret", secret).commit();
    }

    public String getSecret() {
        return prefs().getString("secret", "");
    }

    public void setUsername(String username) {
        prefs().edit().putString("username", username).commit();
    }

    public String getUsername() {
        return prefs().getString("username", "");
    }

    public static String getPartnerID() {
        // Returns null, not a default, when no partner ID has been stored.
        return prefs().getString("partner_id", null);
    }

    public void setPartnerID(String partnerID) {
        prefs().edit().putString("partner_id", partnerID).commit();
    }

    public static String getUDID() {
        String udid = prefs().getString("udid", null);
        // Generated once: the first call stores a random UUID, and later calls return that stored
        // value for as long as the preferences keep it.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs().edit().putString("udid", udid).commit();
        }
        return udid;
    }

    public String getDeviceNameOverride() {
        return prefs().getString("device_name", null);
    }

    public void setDeviceNameOverride(String name) {
        prefs().edit().putString("device_name", name).commit();
    }

    public String getVersion() {
        try {
            Context c = getSessionContext();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A null version never equals the server's string, so ApplicationVersionFlowRequest
            // then requests the update dialog.
            return null;
        }
    }

    public void requestAlertDialog(String title, String message) {
        // Sticky posting keeps the event on the bus until showDialog removes it, so an activity
        // that subscribes later still receives it.
        EventBus.getDefault().postSticky(new BusEvent(BusEvent.BusEventType.Alert, title, message));
    }

    public void requestAccountDialog(BusEvent.BusEventType type, String message) {
        // The type alone picks the text in displayAccountDialog; the message passed here is not
        // read there.
        EventBus.getDefault().postSticky(new BusEvent(type, null, message));
    }

    public void requestUpdateDialog(String version) {
        // The version travels as the event's message and is formatted into the update text by
        // displayUpdateDialog.
        EventBus.getDefault().postSticky(new BusEvent(BusEvent.BusEventType.Update, null, version));
    }

    private void showDialog(JDIFragmentActivity activity, BusEvent event, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
        // Marking the event consumed and removing it from the sticky store keeps it from being
        // shown again.
        event.setConsumed(true);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void displayAlertDialog(JDIFragmentActivity activity, BusEvent event) {
        showDialog(activity, event, event.getTitle(), event.getMessage());
    }

    public void displayUpdateDialog(JDIFragmentActivity activity, BusEvent event) {
        showDialog(activity, event, activity.getString(R.string.update_available),
                activity.getString(R.string.update_available_message, event.getMessage()));
    }

    public void displayAccountDialog(JDIFragmentActivity activity, BusEvent event) {
        // Out of space is the default, so any type other than the two expired types shows that
        // text.
        int message = R.string.account_out_of_space;
        if (event.getEventType() == BusEvent.BusEventType.ExpiredAccess) {
            message = R.string.account_expired_access;
        } else if (event.getEventType() == BusEvent.BusEventType.ExpiredUpload) {
            message = R.string.account_expired_upload;
        }
        showDialog(activity, event, activity.getString(R.string.account), activity.getString(message));
    }

    public boolean shouldShowErrorMessage() {
        // Limits errors to one per 10 seconds. After updateErrorMessageFrequency at time t, this
        // returns false at t + 10000 and true at t + 10001.
        return System.currentTimeMillis() - lastErrorShown > 10000;
    }

    public void updateErrorMessageFrequency() {
        lastErrorShown = System.currentTimeMillis();
    }

    public boolean isLicenceExpired() {
        // The boundary counts as expired: an expiry equal to the current time returns true.
        return licenceExpiry <= System.currentTimeMillis();
    }

    public void setLicenceExpiry(long licenceExpiry) {
        this.licenceExpiry = licenceExpiry;
    }

    public void getSyncFolder(SyncFolderListener listener) {
        // A cached folder is delivered synchronously on the caller's thread.
        if (syncFolder != null) {
            listener.gotSyncFolder(syncFolder);
            return;
        }
        syncFolderListeners.add(listener);
        // Only the first waiter starts getRoots; later callers join the pending request.
        if (syncFolderListeners.size() == 1) {
            client.getRoots();
        }
    }

    /** Keeps the roots (null after a failure) and answers every listener waiting for the sync folder. */
    public void setRoots(ResourceObject sync, ResourceObject device) {
        syncFolder = sync;
        deviceRoot = device;
        // Copying and clearing before notifying means a listener that calls getSyncFolder from its
        // callback is either answered from the new cache or starts a fresh request, instead of
        // changing the list being iterated.
        List<SyncFolderListener> waiting = new ArrayList<SyncFolderListener>(syncFolderListeners);
        syncFolderListeners.clear();
        for (SyncFolderListener l : waiting) {
            if (sync != null) l.gotSyncFolder(sync);
            else l.failedToGetSyncFolder();
        }
    }

    public ResourceObject getDeviceRoot() { return deviceRoot; }
    public long getUsedSpace() { return usedSpace; }
    public long getQuota() { return quota; }
    public void setUsage(long used, long quota) { usedSpace = used; this.quota = quota; }
    public List<DeviceObject> getDevices() { return devices; }
    public void setDevices(List<DeviceObject> devices) { this.devices = devices; }
    public S3Credentials getS3Credentials() { return s3Credentials; }
    public void setS3Credentials(S3Credentials credentials) { s3Credentials = credentials; }
    public String getBackupID() { return backupID; }
    public void setBackupID(String backupID) { this.backupID = backupID; }
    public List<BackupHistoryEntry> getBackupHistory() { return backupHistory; }
    public void setBackupHistory(List<BackupHistoryEntry> history) { backupHistory = history; }
    public List<ShareObject> getShares() { return shares; }
    public void setShares(List<ShareObject> shares) { this.shares = shares; }
    public List<ShareObject> getSharedToList() { return sharedToList; }
    public void setSharedToList(List<ShareObject> list) { sharedToList = list; }
    public List<String> getShareMembers() { return shareMembers; }
    public void setShareMembers(List<String> members) { shareMembers = members; }

    @Override
    public void uploadFailed(Upload upload, boolean outOfSpace) {
        ALog.out(upload.getLocalPath());
        Toast.makeText(getSessionContext(), R.string.upload_error_please_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void uploadProgressed(Upload upload, float progress) {
        ALog.out(upload.getLocalPath() + " " + progress);
    }

    @Override
    public void uploadCancelled(Upload upload) {
        ALog.out(upload.getLocalPath());
    }

    @Override
    public void uploadCompleted(Upload upload) {
        ALog.out(upload.getLocalPath());
    }

    @Override
    public void failedToDownloadFile(RemoteResource resource, boolean cancelled) {
        ALog.out(resource.getResourceID());
    }

    @Override
    public void receivedDownloadProgressForFile(String filePath, float progress) {
        ALog.out(filePath + " " + progress);
    }
}
