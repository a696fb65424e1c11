/*
 * Builds and queues every server call the app makes: account login and signup, devices, licences
 * and usage, folder listings, file create, move and delete, shares, backups, thumbnails, downloads
 * and uploads. Each public method puts a payload into a RequestWrapper, wraps that in a flow
 * request and passes it to addRequestToQueue. At most eight requests at the head of the shared
 * queue run at once, and a finished request is removed so the next one can start. Requests reach
 * the single listener through the callbacks below. An upload runs in stages: signature and
 * checksum, data check, file create, transfer to cloud storage, then a complete call.
 */
package com.norraria.lib.web;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.norraria.GridApplication;
import com.norraria.lib.R;
import com.norraria.lib.Utils;
import com.norraria.lib.activity.JDIFragmentActivity;
import com.norraria.lib.model.BaseResourceObject;
import com.norraria.lib.model.BusEvent;
import com.norraria.lib.model.DeviceObject;
import com.norraria.lib.model.FileProxy;
import com.norraria.lib.model.RemoteResource;
import com.norraria.lib.model.ResourceObject;
import com.norraria.lib.model.ViewableFile;
import com.norraria.lib.service.Upload;
import com.norraria.lib.web.flow.AWSCredsFlowRequest;
import com.norraria.lib.web.flow.AccountLicenceFlowRequest;
import com.norraria.lib.web.flow.AccountUsageFlowRequest;
import com.norraria.lib.web.flow.ApplicationVersionFlowRequest;
import com.norraria.lib.web.flow.AuthFlowRequest;
import com.norraria.lib.web.flow.BackupCompleteRequest;
import com.norraria.lib.web.flow.BackupHistoryRequest;
import com.norraria.lib.web.flow.BackupInitiateRequest;
import com.norraria.lib.web.flow.CreateFolderFlowRequest;
import com.norraria.lib.web.flow.CreateRootFlowRequest;
import com.norraria.lib.web.flow.DataCheckFlowRequest;
import com.norraria.lib.web.flow.DeviceInfoFlowRequest;
import com.norraria.lib.web.flow.DeviceLicenceFlowRequest;
import com.norraria.lib.web.flow.DevicePollFlowRequest;
import com.norraria.lib.web.flow.DeviceUpdateRequest;
import com.norraria.lib.web.flow.DeviceUsageFlowRequest;
import com.norraria.lib.web.flow.DevicesFlowRequest;
import com.norraria.lib.web.flow.DownloadFlowRequest;
import com.norraria.lib.web.flow.DownloadLinkFlowRequest;
import com.norraria.lib.web.flow.FileCreateFlowRequest;
import com.norraria.lib.web.flow.FileRemoveFlowRequest;
import com.norraria.lib.web.flow.GoogleUploadCompleteFlowRequest;
import com.norraria.lib.web.flow.LoginValidateFlowRequest;
import com.norraria.lib.web.flow.PagedResourceListFlowRequest;
import com.norraria.lib.web.flow.ResellerSkinFlowRequest;
import com.norraria.lib.web.flow.ResourceDataFlowRequest;
import com.norraria.lib.web.flow.ResourceListFlowRequest;
import com.norraria.lib.web.flow.ResourceMoveFlowRequest;
import com.norraria.lib.web.flow.SignupFlowRequest;
import com.norraria.lib.web.flow.StartUploadFlowRequest;
import com.norraria.lib.web.flow.ThumbnailLinkFlowRequest;
import com.norraria.lib.web.flow.ThumbnailLinkMultiRequest;
import com.norraria.lib.web.flow.UploadCompleteFlowRequest;
import com.norraria.lib.web.flow.sharing.ShareListRequest;
import com.norraria.lib.web.flow.sharing.ShareMemberRemoveRequest;
import com.norraria.lib.web.flow.sharing.ShareMembersIndexRequest;
import com.norraria.lib.web.flow.sharing.ShareRemoveRequest;
import com.norraria.lib.web.flow.sharing.ShareUpdateRequest;
import com.norraria.lib.web.flow.sharing.SharedToListRequest;
import com.norraria.lib.web.webmodel.ApplicationVersionPayload;
import com.norraria.lib.web.webmodel.AuthPayload;
import com.norraria.lib.web.webmodel.AuthRequestPayload;
import com.norraria.lib.web.webmodel.BackupCompletePayload;
import com.norraria.lib.web.webmodel.BackupHistoryPayload;
import com.norraria.lib.web.webmodel.BackupInitiatePayload;
import com.norraria.lib.web.webmodel.CreateFileRequestPayload;
import com.norraria.lib.web.webmodel.CreateFolderRequestPayload;
import com.norraria.lib.web.webmodel.DataCheckRequestPayload;
import com.norraria.lib.web.webmodel.DeleteFileRequestPayload;
import com.norraria.lib.web.webmodel.DeviceInfoRequestPayload;
import com.norraria.lib.web.webmodel.DevicePollPayload;
import com.norraria.lib.web.webmodel.DeviceUpdatePayload;
import com.norraria.lib.web.webmodel.DevicesRequestPayload;
import com.norraria.lib.web.webmodel.DownloadLinkRequestPayload;
import com.norraria.lib.web.webmodel.GoogleUploadCompleteRequestPayload;
import com.norraria.lib.web.webmodel.LoginValidateRequestPayload;
import com.norraria.lib.web.webmodel.PagedResourceListRequestPayload;
import com.norraria.lib.web.webmodel.RequestWrapper;
import com.norraria.lib.web.webmodel.ResellerSkinRequestPayload;
import com.norraria.lib.web.webmodel.ResourceDataRequestPayload;
import com.norraria.lib.web.webmodel.ResourceListRequestPayload;
import com.norraria.lib.web.webmodel.ResourceMoveRequestPayload;
import com.norraria.lib.web.webmodel.ShareMemberRemovePayload;
import com.norraria.lib.web.webmodel.ShareObject;
import com.norraria.lib.web.webmodel.ShareUpdateRequestPayload;
import com.norraria.lib.web.webmodel.SignupRequestPayload;
import com.norraria.lib.web.webmodel.StartUploadRequestPayload;
import com.norraria.lib.web.webmodel.ThumbnailLinkRequestPayload;
import com.norraria.lib.web.webmodel.UploadCompleteRequestPayload;
import com.norraria.lib.web.webmodel.responses.flow.ShareRemovePayload;
import com.norraria.util.ALog;
import com.norraria.util.ThumbnailCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import rdiff.RDiff;

/**
 * Acts as the parent of every request it queues. Through BaseHttpRequestListener it learns when a
 * request starts, succeeds, fails or completes, and it passes download progress on. Through
 * UploadRequestListener, upload requests can ask it to create the file record or to send the file
 * bytes. The queue, the request counter, the listener and the lazily built upload handler are
 * shared by all calls on one instance.
 */
public class WebServiceClient implements BaseHttpRequest.BaseHttpRequestListener, UploadRequestListener { 

    /**
     * Three-way choice for a share's password protection. On sends the protected flag as true, Off
     * sends it as false, and Keep also sends false but tells ShareUpdateRequest to leave the
     * current protection as it is.
     */
    public enum WebSetting {
        Off, On, Keep
    }

    /**
     * Thrown before anything is queued when a request's arguments cannot make a valid call. It is
     * an inner, non-static class, so creating one needs an enclosing WebServiceClient.
     */
    public class RequestNotValidException extends Exception {

        private static final long serialVersionUID = 1L;
        /**
         * Holds the text toString reports. The default is replaced by whatever the constructor
         * receives.
         */
        private String errorMessage = "Unspecified error";

        public RequestNotValidException(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        /**
         * Gives the stored error text rather than the usual class name and message, so printing or
         * logging the exception shows only that text.
         */
        @Override
        public String toString() {
            return errorMessage;
        }
    }

    /**
     * Message codes for the upload handler. A worker thread posts one of these in Message.what,
     * with the Upload as Message.obj, and handleMessage dispatches on the code.
     */
    private static final int HANDLER_KEY_SUCCESS = 0;

    private static final int HANDLER_KEY_FAILURE = 1;

    private static final int HANDLER_KEY_PROGRESS = 2;

    private static final int HANDLER_KEY_CANCELLED = 3;

    private static final int HANDLER_KEY_RETRY = 4;

    /**
     * Limit used by bumpQueue. Only queue entries at positions one to eight are started, so at
     * most eight requests are in flight at once.
     */
    private static final int MAX_CONCURRENT_CONNECTIONS = 8;

    /**
     * Mixed into the credential hash for login and partner lookup, ahead of the username and the
     * MD5 of the password.
     */
    private static final String APP_SECRET ="YOUR_APP_SECRET";

    /**
     * Sent as the application key with login and partner lookup, and used as the prefix of the
     * signup verifier string.
     */
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Created on first use by getGCSHandler. The no-argument Handler constructor binds to the
     * Looper of the thread that creates it, so upload results posted from worker threads run on
     * that thread.
     */
    private Handler gcsHandler;

    /**
     * The only receiver of results. Requests get it from requestStarted,
     * requestSucceededWithResult and requestFailedWithError, and upload and download events here
     * are sent to it directly.
     */
    private WebServiceClientListener listener;

    /**
     * Source of request IDs. It starts at 0 and goes up by one for each queued request, so IDs
     * follow the order of queuing.
     */
    private int requestCounter = 0;

    /**
     * Holds waiting and running requests in the order they were queued. Entries leave only through
     * requestDidComplete. clear cancels entries but does not remove them.
     */
    LinkedList<BaseHttpRequest> requestQueue;

    private WebSession session;

    /**
     * The client starts with an empty queue and no listener, so setListener must be called before
     * any result can be delivered.
     */
    public WebServiceClient(WebSession session) {
        this.session = session;
        this.requestQueue = new LinkedList<BaseHttpRequest>();
    }

    /**
     * Builds the handler once, on the first call, on whatever thread makes that call. Every
     * upload-stage message comes back through it. SUCCESS sends the complete call, RETRY asks for
     * a new resumable URL, and the other codes go to the listener. A message whose obj is null is
     * dropped.
     */
    private Handler getGCSHandler() {
        if (this.gcsHandler == null) {
            this.gcsHandler = new Handler() {
                public void handleMessage(Message msg) {
                    Upload upload = (Upload) msg.obj;
                    if (upload != null) {
                        if (msg.what == HANDLER_KEY_SUCCESS) {
                            completeGCSUpload(upload);
                        } else if (msg.what == HANDLER_KEY_FAILURE) {
                            getListener().uploadFailed(upload, false);
                        } else if (msg.what == HANDLER_KEY_PROGRESS) {
                            getListener().uploadProgressed(upload, upload.getProgress());
                        } else if (msg.what == HANDLER_KEY_CANCELLED) {
                            getListener().uploadCancelled(upload);
                        } else if (msg.what == HANDLER_KEY_RETRY) {
                            // A status of 400 or more on the resume probe means the stored session
                            // URL can no longer be used. A new StartUploadFlowRequest is sent, and
                            // it can restart the transfer from the beginning.
                            getResumableUploadURL(upload);
                        }
                    }
                }
            };
        }
        return this.gcsHandler;
    }

    public WebServiceClientListener getListener() {
        return listener;
    }

    public void setListener(WebServiceClientListener listener) {
        this.listener = listener;
    }

    public WebSession getWebSession() {
        return session;
    }

    /**
     * A null message falls back to the generic error text. A non-null message is shown as an alert
     * only when the session's frequency check allows it, or when forceDisplay is true, so forced
     * errors skip that check.
     */
    public void displayRequestError(String message, boolean forceDisplay, JDIFragmentActivity displayContext) {
        ALog.out();
        if (message == null) {
            displayGenericRequestError(displayContext);
        }
        else {
            // Recording the display after it is shown lets shouldShowErrorMessage hold back
            // further errors that arrive soon after.
            if (getWebSession().shouldShowErrorMessage() || forceDisplay) {
                WebSession.getInstance().requestAlertDialog(WebSession.getSessionContext().getString(R.string.error), message);
                getWebSession().updateErrorMessageFrequency();
            }
        }

    }

    /**
     * Asks the session to show the account dialog for the out-of-space event, with no extra data.
     * This dialog is not throttled.
     */
    public void displayOutOfSpaceError() {
        ALog.out();
        WebSession.getInstance().requestAccountDialog(BusEvent.BusEventType.OutOfSpace, null);
    }

    /**
     * Shows a short toast and not a dialog, and it is throttled by the same frequency check as the
     * other request errors.
     */
    public void displayNetworkError() {
        ALog.out();
        if (getWebSession().shouldShowErrorMessage()) {
            Toast.makeText(WebSession.getSessionContext(), R.string.network_unavailable_please_try_again_later, Toast.LENGTH_SHORT).show();
            getWebSession().updateErrorMessageFrequency();
        }
    }

    /**
     * Alert dialog with a fixed message, shown only if the frequency check allows. The
     * displayContext argument is not used for the display.
     */
    public void displayGenericRequestError(JDIFragmentActivity displayContext) {
        ALog.out();
        if (getWebSession().shouldShowErrorMessage()) {
            WebSession.getInstance().requestAlertDialog(WebSession.getSessionContext().getString(R.string.error), WebSession.getSessionContext().getString(R.string.there_was_an_error_with_the_request_please_try_again_));
            getWebSession().updateErrorMessageFrequency();
        }
    }

    /**
     * Cancels every queued request, whether it is running or still waiting. Nothing is removed
     * from the queue here, so removal depends on each cancelled request reporting completion.
     */
    public void clear() {
        for (BaseHttpRequest request : requestQueue) {
            request.cancel();
        }
    }

    /**
     * Clears the stored session secret, makes and stores a new one, then sends it in the auth
     * payload. Only a login made after that reset carries the new identifier. The device is
     * registered under a platform type of blackberry or android.
     */
    public void loginWithCreds(String username, String password) {
        ALog.out();
        WebSession.getInstance().persistSecret(null);
        String sessionIdent = SessionIdentifierGenerator.nextSessionId();
        WebSession.getInstance().persistSecret(sessionIdent);

        // The password never travels in plain form. The hash is MD5(APP_SECRET + username +
        // MD5(password)), the same formula getPartnerID uses.
        AuthRequestPayload reqPayload  = new AuthRequestPayload(username, Utils.md5(APP_SECRET + username + Utils.md5(password)), APP_KEY, sessionIdent);
        reqPayload.setPartner_id(WebSession.getPartnerID());
        String deviceName = Build.MODEL;
        // Long model names are cut before they are sent. For example, a 40-character model name
        // becomes its first 33 characters, while a name of 34 characters or fewer is left as is.
        if (deviceName.length() > 34) {
            deviceName = deviceName.substring(0, 33);
        }
        if (isBlackberryAndroidRuntime()) {
            reqPayload.setNewDevice(reqPayload.new DevicePayload(deviceName, "blackberry", WebSession.getUDID(), "blanketyblank", WebSession.getInstance().getVersion()));
        }
        else {
            reqPayload.setNewDevice(reqPayload.new DevicePayload(deviceName, "android", WebSession.getUDID(), "blanketyblank", WebSession.getInstance().getVersion()));
        }
        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);
        // Login has no prior credentials, so the auth block goes out with empty strings and 0.
        payload.setAuth(new AuthPayload("", "", 0));

        AuthFlowRequest request = new AuthFlowRequest(getWebSession(), this, false, payload, username);
        addRequestToQueue(request);
    } 

    private static boolean checkedBB = false;

    private static boolean blackberry = false;

    /**
     * The os.name property is read only on the first call. The result is cached in two static
     * fields, so later calls return the same answer without reading it again.
     */
    public static boolean isBlackberryAndroidRuntime() {
        if (!checkedBB) {
            String os = System.getProperty("os.name");
            blackberry = os != null && os.equals("qnx");
            checkedBB = true;
        }
        return blackberry;
    }

    public static boolean isKindleDevice() {
        return Build.MODEL != null && Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    /**
     * Signup proves the request came from this app by sending the MD5 of a formatted string. With
     * name N, user U and password P, the string is APP_KEY-1:N#U=P. The default locale, for
     * example en_US, goes along so the account can be localised.
     */
    public void signupWithCreds(String username, String password, String name) {
        String verifier = String.format("%s-%s:%s#%s=%s", APP_KEY, 1, name, username, password);
        String localeString = Locale.getDefault().toString();
        SignupRequestPayload reqPayload  = new SignupRequestPayload(username, Utils.md5(verifier), WebSession.getPartnerID(), password, name, localeString);

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);
        AuthPayload auth = new AuthPayload("", "", 1);
        payload.setAuth(auth);

        SignupFlowRequest request = new SignupFlowRequest(getWebSession(), this, false, payload, username, password, name);
        addRequestToQueue(request);
    }

    /**
     * A null device asks for usage across the whole account with an empty wrapper. Any other
     * device sends its computer ID and gets usage for that device only.
     */
    public void getDeviceUsage(DeviceObject device) {
        if (device == null) {
            RequestWrapper payload = new RequestWrapper();

            AccountUsageFlowRequest request = new AccountUsageFlowRequest(getWebSession(), this, false, payload);
            addRequestToQueue(request);
        }
        else {
            DeviceInfoRequestPayload payload = new DeviceInfoRequestPayload();
            payload.setDevice_id(device.getComputerID());

            RequestWrapper wrapper = new RequestWrapper();
            wrapper.setPayload(payload);

            DeviceUsageFlowRequest request = new DeviceUsageFlowRequest(getWebSession(), this, false, wrapper, device);
            addRequestToQueue(request);
        }
    }

    /**
     * Sends the same payload as getRecentEvents. Only the last constructor argument differs: false
     * here, true there, and that flag controls what DeviceInfoFlowRequest asks for.
     */
    public void getDeviceInfo(DeviceObject device) {
        DeviceInfoRequestPayload reqPayload  = new DeviceInfoRequestPayload();
        reqPayload.setDevice_id(device.getComputerID());

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);

        DeviceInfoFlowRequest request = new DeviceInfoFlowRequest(getWebSession(), this, false, payload, device, false);
        addRequestToQueue(request);
    }

    public void getRecentEvents(DeviceObject device) {
        DeviceInfoRequestPayload reqPayload  = new DeviceInfoRequestPayload();
        reqPayload.setDevice_id(device.getComputerID());

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);

        DeviceInfoFlowRequest request = new DeviceInfoFlowRequest(getWebSession(), this, false, payload, device, true);
        addRequestToQueue(request);
    }

    /**
     * Creates one folder under one parent. The request sets the dataset to sync if the parent is
     * inside the sync area and to backup otherwise, and the path is derived from the parent. The
     * paths and folders lists can hold more entries, but this method always sends exactly one of
     * each.
     */
    public void createFolder(ResourceObject parent, String folderName) {
        CreateFolderRequestPayload reqPayload = new CreateFolderRequestPayload();

        List<CreateFolderRequestPayload.Path> paths = new ArrayList<CreateFolderRequestPayload.Path>();
        CreateFolderRequestPayload.Path p = reqPayload.new Path();

        if (parent.isWithinSync()) {
            reqPayload.setDataset("sync");
        }
        else {
            reqPayload.setDataset("backup");
        }

        ALog.out(parent.toString());
        String rootPath = ResourceObject.getDerivedPath(parent);
        ALog.out(rootPath);

        // A parent with no derived path, such as a top-level root, is sent as an empty path string
        // rather than null.
        if (rootPath != null) {
            p.setPath(rootPath);
        }
        else {
            p.setPath("");
        }
        List<CreateFolderRequestPayload.Folder> folders = new ArrayList<CreateFolderRequestPayload.Folder>();
        CreateFolderRequestPayload.Folder f = reqPayload.new Folder();
        f.setFolder_name(folderName);

        folders.add(f);
        p.setFolders(folders);
        paths.add(p);
        reqPayload.setPaths(paths);

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);

        // The parent's resource ID goes to the request so the result can be tied back to that
        // parent.
        CreateFolderFlowRequest request = new CreateFolderFlowRequest(getWebSession(), this, false, payload, parent.getResourceID());
        addRequestToQueue(request);
    }

    /**
     * Starts the upload pipeline. An expired licence ends it at once with a cancel event.
     * Otherwise the file size is recorded, an rdiff signature and an MD5 checksum are computed,
     * and a data check for the upload's data key is queued. Later stages continue through the
     * UploadRequestListener callbacks.
     */
    public void createUpload(final Upload upload) {
        ALog.out(upload.getLocalPath());

        // On an expired licence the listener is null-checked before the cancel call, unlike the
        // later cancel paths in this method.
        if (getWebSession().isLicenceExpired()) { 
            getWebSession().requestAccountDialog(BusEvent.BusEventType.ExpiredUpload, null);
            if (listener != null) {
                listener.uploadCancelled(upload);
            }
        }
        else {
            // In this case, we first need to grab a signature for the file...
            RDiff rdiff = new RDiff();
            File f = new File(upload.getLocalPath());
            // The size comes from the local file now and later goes into the file-create and
            // complete payloads. A missing file gives a length of 0.
            upload.setFileSize(f.length());
            // Cancellation is checked here, before the signature pass, and again after the
            // checksum. A cancel that arrives during either long step is honoured before any
            // request is queued.
            if (upload.isCancelled()) {
                getListener().uploadCancelled(upload);
            }
            else {
                // Signature work finishes through this listener, so the rest of the pipeline runs
                // in these callbacks and not in createUpload itself.
                rdiff.getSignatureForFile(f, new RDiff.SignatureListener() {
                    @Override
                    public void signatureError() {
                        if (getListener() != null) {
                            getListener().uploadFailed(upload, false);
                        }
                    }

                    @Override
                    public void gotSignature(String sigHash) {
                        FileInputStream fis;
                        try {
                            File f = new File(upload.getLocalPath());
                            fis = new FileInputStream(f);
                            // Reads the whole file a second time to get the MD5 checksum that
                            // file-create and upload-complete send later.
                            String checksum = Utils.MD5fromInputStream(fis);
                            if (upload.isCancelled()) {
                                getListener().uploadCancelled(upload);
                            }
                            else {
                                ALog.out("starting upload "+upload.getLocalPath() + " md5:"+checksum + "  hash:"+sigHash);
                                upload.setChecksum(checksum);
                                upload.setSigHash(sigHash);
                                DataCheckRequestPayload reqPayload = new DataCheckRequestPayload(upload.getDataKey());
                                RequestWrapper payload = new RequestWrapper();
                                payload.setPayload(reqPayload);

                                DataCheckFlowRequest request = new DataCheckFlowRequest(getWebSession(), WebServiceClient.this, false, payload, upload);
                                // Making this client the upload listener lets the data check call
                                // back into uploadCreateFileForUpload or
                                // uploadDataToResumableUpload.
                                request.setUploadListener(WebServiceClient.this);
                                addRequestToQueue(request);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (getListener() != null) {
                                getListener().uploadFailed(upload, false);
                            }
                        }

                    }
                });
            }
        }
    }  

    /**
     * Removes one file or folder. The folder flag is true only for ResourceTypeFolder. The dataset
     * is sync inside the sync area and backup otherwise.
     */
    public void deleteResource(ResourceObject resource) {
        DeleteFileRequestPayload filePayload = new DeleteFileRequestPayload(resource.getResourceID(), 
        		resource.getResourceType() == BaseResourceObject.ResourceType.ResourceTypeFolder);

        if (resource.isWithinSync()) {
            filePayload.setDataset("sync");
        }
        else {
            filePayload.setDataset("backup");
        }

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(filePayload);

        FileRemoveFlowRequest request = new FileRemoveFlowRequest(getWebSession(), this, false, payload, resource);
        addRequestToQueue(request);
    }
    
    /**
     * Registers the uploaded file with the server before its bytes are sent, using the name,
     * parent, size, checksum and signature hash gathered in createUpload. Uploads whose
     * destination is a device use the backup dataset, and the others use sync.
     */
    private void createFile(Upload upload) {
        // create File
        CreateFileRequestPayload filePayload = new CreateFileRequestPayload(upload.isDestinationIsDevice() ? "backup" : "sync", new ArrayList<CreateFileRequestPayload.File>());
        // A single file entry is sent, under the fixed key given as the first argument.
        filePayload.getFiles().add(filePayload.new File("a1", upload.getResourceName(), upload.getParentResourceID(), upload.getFileSize(), upload.getChecksum(), upload.getSigHash()));

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(filePayload);

        FileCreateFlowRequest request = new FileCreateFlowRequest(getWebSession(), this, false, payload, upload);
        addRequestToQueue(request);
    }

    /**
     * Confirms an upload made with the uploadCredentials bucket. It sends the data key, bucket,
     * size and checksum, and this client acts as the upload listener for the reply.
     */
    public void completeUpload(Upload upload) {

        UploadCompleteRequestPayload filePayload = new UploadCompleteRequestPayload(new ArrayList<UploadCompleteRequestPayload.Upload>());
        filePayload.setDataset(upload.isDestinationIsDevice() ? "backup" : "sync");
        filePayload.getUploads().add(filePayload.new Upload(upload.getDataKey(), upload.getUploadCredentials().getUpload_bucket(), upload.getFileSize(), upload.getChecksum()));

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(filePayload);

        UploadCompleteFlowRequest request = new UploadCompleteFlowRequest(getWebSession(), this, false, payload, upload);
        request.setUploadListener(this);
        addRequestToQueue(request);
    }

    /**
     * Final step of a cloud storage upload, reached only from the handler's SUCCESS message. It
     * sends the upload key and bucket from the Google credentials together with the data key, size
     * and checksum.
     */
    public void completeGCSUpload(Upload upload) {
        GoogleUploadCompleteRequestPayload filePayload = new GoogleUploadCompleteRequestPayload(new ArrayList<GoogleUploadCompleteRequestPayload.Upload>());
        filePayload.setDataset(upload.isDestinationIsDevice() ? "backup" : "sync");
        GoogleUploadCompleteRequestPayload.Upload ul = filePayload.new Upload(upload.getDataKey(), upload.getGoogleCredentials().getUpload_key(), upload.getGoogleCredentials().getBucket(), upload.getFileSize(), upload.getChecksum());
        filePayload.getUploads().add(ul);

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(filePayload);

        GoogleUploadCompleteFlowRequest request = new GoogleUploadCompleteFlowRequest(getWebSession(), this, false, payload, upload);
        request.setUploadListener(this);
        addRequestToQueue(request);
    }

    /**
     * Asks for every device, with the flag set so each device's root resources are included in the
     * reply.
     */
    public void getDevicesList() {
        DevicesRequestPayload payload = new DevicesRequestPayload();
        payload.setInclude_roots(true);

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        DevicesFlowRequest request = new DevicesFlowRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);
    }

    /**
     * Account-wide licence query with an empty wrapper. getDeviceLicences sends an empty wrapper
     * too and passes the device only to the request object.
     */
    public void getAccountLicences() {
        RequestWrapper wrapper = new RequestWrapper();

        AccountLicenceFlowRequest request = new AccountLicenceFlowRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);
    }

    public void getDeviceLicences(DeviceObject device) {
        RequestWrapper wrapper = new RequestWrapper();

        DeviceLicenceFlowRequest request = new DeviceLicenceFlowRequest(getWebSession(), this, false, wrapper, device);
        addRequestToQueue(request);
    }

    /**
     * Loads the children of a folder and reports success or failure to the callback. The unpaged
     * path makes one list request. The paged path fetches 200 items at a time until a short page
     * arrives, then merges the results into the resource on a background task.
     */
    public void getContentsOfResource(ResourceObject resource, boolean paged, final ResourceListFlowRequest.FolderListCallback callback) throws RequestNotValidException {
        // A null resource, a null ID or an empty ID is rejected before any request is made.
        if (resource == null || resource.getResourceID() == null || resource.getResourceID().length() == 0) {
            throw new RequestNotValidException("Resource not specified");
        }

        if (paged) {
            final ArrayList<ResourceObject> filesList = new ArrayList<ResourceObject>();
            // Page size is 200. For example, 450 children take three requests returning 200, 200
            // and 50. Exactly 400 children also take three, because the third request returns 0
            // items and that count is below the limit.
            recursePageRequest(resource, null, filesList, 200, new PagedResourceListFlowRequest.PagedFolderListCallback() {
                @Override
                public void gotFolderList(List<ResourceObject> files, final ResourceObject root) {
                    // A null list means some page request failed. Items gathered from earlier
                    // pages are thrown away and the caller gets false.
                    if (files == null) {
                        callback.gotFolderList(false);
                    }
                    else {
                        PagedResourcesProcess task = new PagedResourcesProcess(new ResourceListFlowRequest.FolderListCallback() {
                            @Override
                            public void gotFolderList(boolean success) {
                                callback.gotFolderList(success);
                            }
                        }, root);
                        // Merging runs on an AsyncTask so the thumbnail cache and the child
                        // matching stay off the calling thread. onPostExecute then changes the
                        // tree on the main thread.
                        task.execute(new List[]{files});
                    }
                }
            });
        }
        else {
            // Unpaged listing asks for all children with details in one request. The callback is
            // attached to the request, which calls it when the response arrives.
            ResourceListRequestPayload payload = new ResourceListRequestPayload();
            payload.setInclude_detail(true);
            payload.setFolder_id(resource.getResourceID());

            RequestWrapper wrapper = new RequestWrapper();
            wrapper.setPayload(payload);

            ResourceListFlowRequest request = new ResourceListFlowRequest(getWebSession(), this, false, wrapper, resource);
            request.setCallback(callback);
            addRequestToQueue(request);
        }
    }

    /**
     * Queues one page request and calls itself from that request's callback until a page has fewer
     * than limit items. All pages share the same files list, so results build up across calls. The
     * final callback gets the full list and root, or null and null if any page fails.
     */
    private void recursePageRequest(final ResourceObject root, ResourceObject startFrom, final List<ResourceObject> files, final int limit, final PagedResourceListFlowRequest.PagedFolderListCallback callback) {
        ALog.out("got "+files.size() + " so far");
        PagedResourceListRequestPayload payload = new PagedResourceListRequestPayload();
        // The first page has no start point. Each later page starts from the ID of the last item
        // in the page before it.
        if (startFrom != null) {
            payload.setStart_from(startFrom.getResourceID());
        }
        payload.setLimit(limit);
        payload.setInclude_detail(true);
        payload.setFolder_id(root.getResourceID());

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        PagedResourceListFlowRequest request = new PagedResourceListFlowRequest(getWebSession(), this, false, wrapper, root);
        request.setCallback(new PagedResourceListFlowRequest.PagedFolderListCallback() {
            @Override
            public void gotFolderList(List<ResourceObject> filesList, ResourceObject root) {
                if (filesList != null) {
                    files.addAll(filesList);
                    // A page shorter than the limit means the folder is exhausted, so the combined
                    // list is handed on.
                    if (filesList.size() < limit) {
                        callback.gotFolderList(files, root);
                    }
                    else {
                        // A full page means more may follow. The next request starts after this
                        // page's last resource and reuses the same list and limit.
                        recursePageRequest(root, filesList.get(filesList.size()-1), files, limit, callback);
                    }
                }
                else {
                    callback.gotFolderList(null, null);
                }
            }
        });
        addRequestToQueue(request);
    }

    /**
     * Reconciles a freshly fetched child list with the children already held in memory. Static, so
     * it holds no reference to the client. doInBackground filters and merges, and onPostExecute
     * swaps the children in.
     */
    private static class PagedResourcesProcess extends AsyncTask<List<ResourceObject>, Object, List<ResourceObject>> {
        private ResourceListFlowRequest.FolderListCallback callback;
        private ResourceObject mRoot;

        private PagedResourcesProcess(ResourceListFlowRequest.FolderListCallback callback, ResourceObject root) {
            this.callback = callback;
            this.mRoot = root;
        }

        @Override
        protected List<ResourceObject> doInBackground(List<ResourceObject>... params) {
        	ALog.out();
            List<ResourceObject> files = params[0];
            ArrayList<ResourceObject> cleanedFiles = new ArrayList<ResourceObject>();
            // The cache is opened once per run and used only to purge stale photo thumbnails.
            ThumbnailCache cache = ThumbnailCache.open(GridApplication.getGlobalContext(), FileProxy.getCacheRoot());

            for (ResourceObject resource : files) {
                if (resource.getState().equalsIgnoreCase("active")) { 
                    cleanedFiles.add(resource);
                }
            }

            List<ResourceObject> existingChildren = new ArrayList<ResourceObject>(mRoot.getChildrenNoSort());
            
            for (ResourceObject resource : cleanedFiles) {
                // Matches an incoming resource against the copy of the existing children. A null
                // result means the resource is new, so it gets no copied state.
                ResourceObject existingResource = Utils.objectIfContained(resource, existingChildren);
                if (existingResource != null) {
                    if (resource.fileType() == ViewableFile.ViewableFileType.ViewFileTypePhoto) {
                        // A photo whose new modified time is strictly after the old one has a
                        // stale thumbnail, so the cached image is purged and the URL cleared. If
                        // either time is null or the times are equal, the thumbnail is kept.
                        if (resource.getModified() != null && existingResource.getModified() != null && resource.getModified().after(existingResource.getModified())) {
                            ALog.out(resource.getResourceID());
                            String thumb = existingResource.getThumbURL();
                            if (thumb != null) {
                                ALog.out(resource.getResourceID());
                                cache.purge(thumb);
                                existingResource.setThumbURL(null, 0);
                            }
                        }
                    }
                    // Copying state from the existing object carries local information across the
                    // refresh. It runs after the thumbnail reset, so the cleared thumbnail URL is
                    // what gets copied.
                    resource.duplicateStateFrom(existingResource);
                }
                resource.setParent(mRoot);
            }
            return cleanedFiles;
        }

        @Override 
        protected void onPostExecute(List<ResourceObject> resourceObjects) {
            ALog.out();
            if (mRoot != null) {
                // Clearing and then adding means children that are no longer active, or no longer
                // present, disappear from the root.
                mRoot.getChildrenNoSort().clear();
                for (ResourceObject resourceObject : resourceObjects) {
                    mRoot.addChild(resourceObject);
                }

                mRoot.setLastUpdated(System.currentTimeMillis());
                if (callback != null) {
                    callback.gotFolderList(true);
                }
            }
            else {
                if (callback != null) {
                    callback.gotFolderList(false);
                }
                
            }
        }
    }

    /**
     * Sends only the IDs of the given resources in one data request, tied to the device. The
     * parentResource and ignoreState arguments are not put into the payload.
     */
    public void getResourceDetails(DeviceObject device, ResourceObject parentResource, List<BaseResourceObject> resources, boolean ignoreState) {
        List<String> ids = new ArrayList<String>();
        for (BaseResourceObject obj : resources) {
            ids.add(obj.getResourceID());
        }

        ResourceDataRequestPayload payload = new ResourceDataRequestPayload();
        payload.setResource_ids(ids);

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        ResourceDataFlowRequest request = new ResourceDataFlowRequest(getWebSession(), this, false, wrapper, device);
        addRequestToQueue(request);
    }

    /**
     * The payload is built from the resources and the destination, and both also go to the request
     * so the move can be applied locally when it succeeds.
     */
    public void moveResources(List<ResourceObject> resources, ResourceObject destination) {
        ResourceMoveRequestPayload payload = new ResourceMoveRequestPayload(resources, destination);

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        ResourceMoveFlowRequest request = new ResourceMoveFlowRequest(getWebSession(), this, false, wrapper, resources, destination);
        addRequestToQueue(request);
    }

    /**
     * Reports the app's current version through a device poll request.
     */
    public void postVersionUpdate() {
        DevicePollPayload payload = new DevicePollPayload();
        payload.setApp_version(WebSession.getInstance().getVersion());

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        DevicePollFlowRequest request = new DevicePollFlowRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);
    }

    /**
     * The three share queries below, members, own shares and shares made to this user, take no
     * arguments and send an empty wrapper.
     */
    public void getMemberIndex() {
        RequestWrapper wrapper = new RequestWrapper();
        ShareMembersIndexRequest request = new ShareMembersIndexRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);
    }

    public void getShares() {
        RequestWrapper wrapper = new RequestWrapper();

        ShareListRequest request = new ShareListRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);
    }

    public void getSharedToList() {
        RequestWrapper wrapper = new RequestWrapper();

        SharedToListRequest request = new SharedToListRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);
    }

    /**
     * Removes a whole share, identified by its share key. The share object goes with the request
     * so the reply can be matched to it.
     */
    public void removeShare(ShareObject share) {
        ShareRemovePayload payload = new ShareRemovePayload(share.getShare_key());

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        ShareRemoveRequest request = new ShareRemoveRequest(getWebSession(), this, false, wrapper, share);
        addRequestToQueue(request);
    }

    /**
     * A single method both creates and updates a share. Creation happens only when shareID is null
     * and a resource is given. Every other combination is sent as an update. Protection is sent as
     * On or not On, and Keep is passed to the request on its own.
     */
    public void updateOrCreateShare(String shareID, ResourceObject resource, boolean pub, boolean priv, 
            WebSetting protect, String password, List<String> members, boolean sendNotifications) {
        // A null resource sends null for both ID and name. A null or empty members list sends null
        // members, so the loop below adds nothing. Otherwise each address becomes a member with
        // the same notification flag.
        ShareUpdateRequestPayload payload = new ShareUpdateRequestPayload(resource != null ? resource.getResourceID() : null, 
                resource != null ? resource.readableName() : null, password, shareID, priv, pub, protect == WebSetting.On, members != null && members.size() > 0 ? new ArrayList<ShareUpdateRequestPayload.ShareMember>() : null);
        if (payload.getMembers() != null) {
            for (String member : members) {
                payload.getMembers().add(payload.new ShareMember(member, sendNotifications));
            }
        }

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        // The two branches differ only in the creation flag. For example, a new share on a folder
        // with shareID null is sent with true.
        if (shareID == null && resource != null) {
            ShareUpdateRequest request = new ShareUpdateRequest(getWebSession(), this, false, wrapper, true, protect == WebSetting.Keep);
            addRequestToQueue(request);
        }
        else {
            ShareUpdateRequest request = new ShareUpdateRequest(getWebSession(), this, false, wrapper, false, protect == WebSetting.Keep);
            addRequestToQueue(request);
        } 
    }

    /**
     * The member address goes to the request as well, so the reply can be linked to the member
     * that was removed.
     */
    public void removeMemberFromShare(ShareObject share, String memberEmail) {
        ShareMemberRemovePayload payload = new ShareMemberRemovePayload(share.getShare_key(), memberEmail);

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        ShareMemberRemoveRequest request = new ShareMemberRemoveRequest(getWebSession(), this, false, wrapper, memberEmail);
        addRequestToQueue(request);
    }

    /**
     * No request is sent while the session already holds a backup ID, so a second call cannot
     * start a parallel backup before the first finishes.
     */
    public void initiateBackup() {
        if (getWebSession().getBackupID() == null) {
            BackupInitiatePayload payload = new BackupInitiatePayload();

            RequestWrapper wrapper = new RequestWrapper();
            wrapper.setPayload(payload);

            BackupInitiateRequest request = new BackupInitiateRequest(getWebSession(), this, false, wrapper);
            addRequestToQueue(request);
        }
    }

    /**
     * A null backup ID is ignored. newFiles is sent with the ID as the count for that backup.
     */
    public void completeBackup(String backupID, int newFiles) {
        if (backupID != null) {
            BackupCompletePayload payload = new BackupCompletePayload(backupID, newFiles);

            RequestWrapper wrapper = new RequestWrapper();
            wrapper.setPayload(payload);

            BackupCompleteRequest request = new BackupCompleteRequest(getWebSession(), this, false, wrapper);
            addRequestToQueue(request);
        }
    }

    /**
     * The history request is made for the given device ID.
     */
    public void getBackupHistory(String deviceID) {
        BackupHistoryPayload payload = new BackupHistoryPayload(deviceID);

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.setPayload(payload);

        BackupHistoryRequest request = new BackupHistoryRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);
    }

    /**
     * Skipped when a reseller skin is enabled. Otherwise it asks for the latest android version
     * for this partner.
     */
    public void getApplicationVersion() {
        if (!SkinManager.enableResellerSkin(GridApplication.getGlobalContext())) {
            ApplicationVersionPayload payload = new ApplicationVersionPayload();
            payload.setApplication("android");
            payload.setPartner_id(WebSession.getPartnerID());

            RequestWrapper wrapper = new RequestWrapper();
            wrapper.setPayload(payload);

            ApplicationVersionFlowRequest request = new ApplicationVersionFlowRequest(getWebSession(), this, false, wrapper);
            addRequestToQueue(request);
        }
    }

    /**
     * Sends a root request with an empty wrapper.
     */
    public void getRoots() {
        ALog.out();
        RequestWrapper wrapper = new RequestWrapper();

        CreateRootFlowRequest request = new CreateRootFlowRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);
    }

    /**
     * Same as asking for a download link with linkOnly false and streaming false.
     */
    public void getResource(ResourceObject resource) {
        getResourceDownloadLink(resource, false);
    }

    /**
     * Credential request with an empty wrapper. The upload key and bucket used later come from the
     * Upload's own credential objects.
     */
    public void getS3Credentials() {
        RequestWrapper wrapper = new RequestWrapper();

        AWSCredsFlowRequest request = new AWSCredsFlowRequest(getWebSession(), this, false, wrapper);
        addRequestToQueue(request);    
    }

    /**
     * Asks for a new resumable session for the upload's data key. It is used the first time and
     * again whenever the resume probe returns 400 or more.
     */
    public void getResumableUploadURL(Upload upload) {
        StartUploadRequestPayload reqPayload = new StartUploadRequestPayload(upload.getDataKey());

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);

        StartUploadFlowRequest request = new StartUploadFlowRequest(getWebSession(), this, false, payload, upload);
        request.setUploadListener(this);
        addRequestToQueue(request);  
    }

    @Override
    public void uploadDataToResumableUpload(Upload upload) {
        if (upload.getGoogleCredentials() == null || upload.getGoogleCredentials().getUpload_url() == null) {
            getResumableUploadURL(upload);
        }
        else {
            uploadDataToGoogle(upload); 
        }

    }

    /**
     * Runs the transfer on a new thread. If the credentials are marked resumable, the server is
     * first asked how much it already holds. Then the file is PUT from that offset, and a single
     * result message is posted to the handler.
     */
    private void uploadDataToGoogle(final Upload upload) {
        // create the handler on the calling thread before the worker thread uses it
        getGCSHandler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A start offset of 0 means the whole file is sent. Only a 308 reply with a Range
                // header that can be parsed moves it forward. Exceptions during the probe leave it
                // at 0.
                long startOffset = 0L;
                if (upload.getGoogleCredentials() != null) {
                    // The first attempt on a fresh URL skips the probe. The flag is set to true
                    // just before the main PUT, so any later call for the same upload probes
                    // first.
                    if (upload.getGoogleCredentials().isResumable()) {
                        // check existing status...
                        ALog.out("trying for upload resume");
                        HttpPut req = new HttpPut(upload.getGoogleCredentials().getUpload_url());
                        req.setHeader("Content-Range", String.format("bytes */%d", upload.getFileSize()));
                        try {
                            StringEntity dummyEntity = new StringEntity("");
                            req.setEntity(dummyEntity);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Each PUT gets its own client, with 30 second connect and read timeouts,
                        // and it is shut down in the finally block.
                        DefaultHttpClient client = (DefaultHttpClient) WebMethodHttpClient.newInstance(true);
                        HttpParams httpParameters = new BasicHttpParams();
                        int timeoutConnection = 30000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        // Set the default socket timeout (SO_TIMEOUT) 
                        // in milliseconds which is the timeout for waiting for data.
                        int timeoutSocket = 30000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                        client.setParams(httpParameters);
                        ALog.out(upload.getGoogleCredentials().getUpload_url());

                        ALog.out("Request Headers");
                        ALog.out("-------------------------------------------");
                        Header[] headers = req.getAllHeaders();
                        for(int i = 0; i < headers.length; i++) {   
                            Header header = headers[i];
                            ALog.out(header.getName() +  "=" + header.getValue());
                        }
                        ALog.out("-------------------------------------------");

                        try {
                            ALog.out();
                            HttpResponse response = client.execute(req);
                            ALog.out();
                            int statusCode = response.getStatusLine().getStatusCode();
                            ALog.out("Status Code: " + statusCode);
                            ALog.out("Status Code: " + response.getStatusLine().getReasonPhrase());
                            ALog.out("Response Headers");
                            ALog.out("-------------------------------------------");
                            Header[] respheaders = response.getAllHeaders();
                            for(int j = 0; j < respheaders.length; j++) {   
                                Header header = respheaders[j];
                                ALog.out(header.getName() +  "=" + header.getValue());
                            }
                            ALog.out("-------------------------------------------");

                            // A 200 or 201 on the probe means the server already has the whole
                            // file, so the handler goes straight to the complete call.
                            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
                                // possible already succeeded in resuming
                                Message m = getGCSHandler().obtainMessage(HANDLER_KEY_SUCCESS);
                                m.obj = upload;
                                getGCSHandler().sendMessage(m);
                                return;
                            }
                            else if (statusCode >= 400) {
                                // need to start over
                                Message m = getGCSHandler().obtainMessage(HANDLER_KEY_RETRY);
                                m.obj = upload;
                                getGCSHandler().sendMessage(m);
                                return;
                            }
                            else if (statusCode == 308) {
                                // A 308 means the server received part of the file. The Range
                                // header carries the last byte held, and the transfer resumes one
                                // byte after it.
                                Header h = response.getFirstHeader("Range");
                                if (h != null) {
                                    String offset = h.getValue();
                                    // Splitting on the dash and taking the last part gives the end
                                    // byte. For example, bytes=0-524287 gives 524287 and a start
                                    // offset of 524288. A number that cannot be parsed leaves the
                                    // offset at 0.
                                    String[] contents = offset.split("-");
                                    if (contents.length > 0) {
                                        try {
                                            startOffset = Long.parseLong(contents[contents.length-1]) + 1;

                                        } catch (NumberFormatException nfe) {
                                            // do nothing.
                                        }
                                    }
                                }
                            }
                        } catch (ClientProtocolException e) {
                            ALog.out(e.getMessage());
                            e.printStackTrace();
                        } catch (IOException e) {
                            ALog.out(e.toString());
                            e.printStackTrace();
                        } finally {
                            // Shutting down the manager frees the probe's connection before the
                            // separate transfer client is built.
                            client.getConnectionManager().shutdown();
                        }
                    }
                }
                ALog.out("starting upload");
                // Sends the file body through the progress-reporting entity, starting at the
                // offset. Each progress callback adds the bytes sent to the upload and posts a
                // PROGRESS message.
                HttpPut req = new HttpPut(upload.getGoogleCredentials().getUpload_url());
                ProgressiveFileEntity entity = new ProgressiveFileEntity(new File(upload.getLocalPath()),  
                        "", new UploadProgressListener() {
                    @Override
                    public void uploadProgressed(long bytesTransferred) {
                        upload.addUploadedBytes(bytesTransferred);
                        Message m = getGCSHandler().obtainMessage(HANDLER_KEY_PROGRESS);
                        m.obj = upload;
                        getGCSHandler().sendMessage(m);
                    }
                }, startOffset);
                req.setEntity(entity);
                // On a resume, the bytes the server already holds are counted as uploaded before
                // sending, so progress carries on from where it stopped. The Content-Range gives
                // the remaining span. For example, offset 524288 of a 1000000-byte file gives
                // bytes 524288-999999/1000000.
                if (startOffset > 0) {
                    upload.addUploadedBytes(startOffset);
                    req.setHeader("Content-Range", String.format("bytes %d-%d/%d", startOffset, upload.getFileSize() - 1, upload.getFileSize()));
                }

                DefaultHttpClient client = (DefaultHttpClient) WebMethodHttpClient.newInstance(true);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT) 
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                client.setParams(httpParameters);
                ALog.out(upload.getGoogleCredentials().getUpload_url());

                try {
                    // From this point on, later attempts for the upload probe before sending.
                    upload.getGoogleCredentials().setResumable(true);

                    HttpResponse response = client.execute(req);
                    int statusCode = response.getStatusLine().getStatusCode();
                    ALog.out("Status Code: " + statusCode);
                    ALog.out("Status Code: " + response.getStatusLine().getReasonPhrase());
                    // Only 200 or 201 count as success. Any other status, and any exception, posts
                    // FAILURE, which the handler reports as a failed upload.
                    if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {

                        Message m = getGCSHandler().obtainMessage(HANDLER_KEY_SUCCESS);
                        m.obj = upload;
                        getGCSHandler().sendMessage(m);
                    }
                    else {
                        Message m = getGCSHandler().obtainMessage(HANDLER_KEY_FAILURE);
                        m.obj = upload;
                        getGCSHandler().sendMessage(m);
                    }
                } catch (ClientProtocolException e) {
                    Message m = getGCSHandler().obtainMessage(HANDLER_KEY_FAILURE);
                    m.obj = upload;
                    getGCSHandler().sendMessage(m);
                } catch (IOException e) {
                    Message m = getGCSHandler().obtainMessage(HANDLER_KEY_FAILURE);
                    m.obj = upload;
                    getGCSHandler().sendMessage(m);
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        });
        // The thread is not kept. Its only link back is the handler messages.
        t.start();
    }


    /**
     * Same as the three-argument form with streaming false.
     */
    public void getResourceDownloadLink(ResourceObject resource, boolean linkOnly) {
        getResourceDownloadLink(resource, linkOnly, false);
    }

    /**
     * An expired licence reports a failed download and shows the expired-access dialog, and
     * nothing is queued. Photos ask for a thumbnail link sized to the screen, and linkOnly and
     * streaming are ignored for them. Other files ask for a real download link with the streaming
     * flag.
     */
    public void getResourceDownloadLink(ResourceObject resource, boolean linkOnly, boolean streaming) {
        if (getWebSession().isLicenceExpired()) { 
            if (listener != null) {
                listener.failedToDownloadFile(resource, false);
            }
            getWebSession().requestAccountDialog(BusEvent.BusEventType.ExpiredAccess, null);
            ALog.out();
        }
        else {
            if (resource.fileType() == ViewableFile.ViewableFileType.ViewFileTypePhoto) {
                WindowManager wm = (WindowManager) WebSession.getSessionContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                ThumbnailLinkRequestPayload reqPayload = new ThumbnailLinkRequestPayload(resource.getResourceID()); 
                // Uses the default display's width and height with fit set to true. For example, a
                // 1080 by 1920 screen asks for a 1080 by 1920 image scaled to fit.
                reqPayload.setWidth(display.getWidth());
                reqPayload.setHeight(display.getHeight());
                reqPayload.setFit(true);

                RequestWrapper payload = new RequestWrapper();
                payload.setPayload(reqPayload);

                ThumbnailLinkFlowRequest request = new ThumbnailLinkFlowRequest(getWebSession(), this, false, payload, resource, true);
                addRequestToQueue(request);
            }
            else {
                DownloadLinkRequestPayload reqPayload = new DownloadLinkRequestPayload(resource.getResourceID()); 
                reqPayload.setStreaming(streaming);

                RequestWrapper payload = new RequestWrapper();
                payload.setPayload(reqPayload);

                DownloadLinkFlowRequest request = new DownloadLinkFlowRequest(getWebSession(), this, false, payload, resource, linkOnly);
                addRequestToQueue(request);
            }
        }
    }

    /**
     * Asks for a 100 by 100 thumbnail without fit. The last flag, false, sets this request apart
     * from the screen-sized photo link.
     */
    public void getResourceThumbnailLink(RemoteResource resource) {
        ThumbnailLinkRequestPayload reqPayload = new ThumbnailLinkRequestPayload(resource.getResourceID()); 
        reqPayload.setWidth(100);
        reqPayload.setHeight(100);
        reqPayload.setFit(false);

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);

        ThumbnailLinkFlowRequest request = new ThumbnailLinkFlowRequest(getWebSession(), this, false, payload, resource, false);
        addRequestToQueue(request);
    }

    /**
     * Batches many thumbnail lookups into one request. IDs are sent in the order of the list, and
     * the list itself goes to the request to match the links returned.
     */
    public void getThumbnailMultiLink(ArrayList<? extends RemoteResource> resources) {
        ArrayList<String> strings = new ArrayList<String>();
        for (RemoteResource res : resources) {
            strings.add(res.getResourceID());
        }
        ThumbnailLinkRequestPayload reqPayload = new ThumbnailLinkRequestPayload(strings.toArray(new String[strings.size()])); 
        reqPayload.setWidth(100);
        reqPayload.setHeight(100);
        reqPayload.setFit(false);

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);

        ThumbnailLinkMultiRequest request = new ThumbnailLinkMultiRequest(getWebSession(), this, false, payload, resources);
        addRequestToQueue(request);
    }

    /**
     * Fetches the bytes at a link already obtained. The thumbnail flag goes to the request
     * unchanged.
     */
    public void downloadFileAtLink(RemoteResource resource, String link, boolean thumbnail) {
        DownloadFlowRequest request = new DownloadFlowRequest(getWebSession(), this, false, resource, link, thumbnail);
        addRequestToQueue(request);
    }

    /**
     * Every request enters the queue here. The request gets this client as its parent and the
     * current counter as its ID before it can start. It is added at the tail, and the queue is
     * bumped at once.
     */
    private void addRequestToQueue(BaseHttpRequest request) {
        request.setParentClient(this);
        // The counter goes up only after bumpQueue, but the ID is already set, so a request
        // started during the bump still carries its ID.
        request.setRequestID(requestCounter);
        requestQueue.addLast(request);
        bumpQueue();
        requestCounter++;
    }

    /**
     * Walks the queue from the head and starts waiting requests. The counter counts every entry,
     * running or not, so only entries at positions one to eight are ever started. For example,
     * with ten queued, entries nine and ten wait until earlier ones complete and are removed.
     */
    private void bumpQueue() {
        int runningRequestCount = 0;
        // Running entries and null entries still count toward the position limit but are skipped,
        // so they are not started twice.
        for (BaseHttpRequest nextRequest : requestQueue) {
            runningRequestCount++;
            if (nextRequest == null || nextRequest.isRunning()) {
                continue;
            }
            if (runningRequestCount > MAX_CONCURRENT_CONNECTIONS) {
                break;
            } 
            nextRequest.start();
        }

    }

    /**
     * Removing the finished request moves the later entries up, and the bump then starts the next
     * one that has reached the first eight positions.
     */
    @Override
    public void requestDidComplete(BaseHttpRequest request) {
        // A request still in the queue after it is cancelled keeps its position, so it counts
        // against the limit until it reports completion.
        requestQueue.remove(request);
        bumpQueue();
    }

    /**
     * Gives the request the current listener so it can deliver its own parsed result. A null
     * listener is returned as is.
     */
    @Override
    public WebServiceClientListener requestSucceededWithResult(
            BaseHttpRequest request, String response) {
        return listener;
    }

    /**
     * Logs the request and the error text, then hands back the listener so the request can report
     * the failure itself.
     */
    @Override
    public WebServiceClientListener requestFailedWithError(BaseHttpRequest request, String errorResponse, boolean cancelled) {
        ALog.out(request.toString() + ":: error "+errorResponse);
        return listener;
    }

    /**
     * Passes download progress straight to the listener when one is set. Otherwise the update is
     * dropped.
     */
    @Override
    public void downloadProgressUpdated(String filePath, float progress) {
        if (listener != null) {
            listener.receivedDownloadProgressForFile(filePath, progress);
        }

    }

    /**
     * Registers this device for push notifications with the given push ID. It sends the user's
     * device name override, or the model name if none is set, and a device type of blackberry or
     * android.
     */
    public void registerForPushNotifications(String pushID) {
        DeviceUpdatePayload devicePayload = new DeviceUpdatePayload();
        devicePayload.setUnique_id(pushID);
        // A null override falls back to the model, so a name is always sent.
        String device = WebSession.getInstance().getDeviceNameOverride();
        if (device == null) {
            device = Build.MODEL;
        }
        devicePayload.setDevice_name(device);
        if (isBlackberryAndroidRuntime()) {
            devicePayload.setDevice_type("blackberry");
        }
        else {
            devicePayload.setDevice_type("android");
        }

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(devicePayload);

        DeviceUpdateRequest request = new DeviceUpdateRequest(getWebSession(), this, false, payload, pushID, false);
        addRequestToQueue(request);
    }

    /**
     * Renames the device only. There is no push ID and no device type in the payload, and the
     * request is made with a null push ID and true as its last flag.
     */
    public void updateDeviceName() {
        DeviceUpdatePayload devicePayload = new DeviceUpdatePayload();

        String device = WebSession.getInstance().getDeviceNameOverride();
        if (device == null) {
            device = Build.MODEL;
        }
        devicePayload.setDevice_name(device);

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(devicePayload);

        DeviceUpdateRequest request = new DeviceUpdateRequest(getWebSession(), this, false, payload, null, true);
        addRequestToQueue(request);
    }

    /**
     * Callback from the upload requests: the data check step has moved on, so the file record is
     * created next.
     */
    @Override
    public void uploadCreateFileForUpload(Upload upload) {
        createFile(upload);
    }

    /**
     * Hands the listener to a request as it starts so the request can report progress or state on
     * its own.
     */
    @Override
    public WebServiceClientListener requestStarted(BaseHttpRequest request) {
        return listener;
    }

    /**
     * Checks a username and password and asks for the partner ID. The hash is the same as login,
     * but no device or session identifier is sent. Username and password also go to the request,
     * for use after validation.
     */
    public void getPartnerID(String username, String password) {
        LoginValidateRequestPayload reqPayload  = new LoginValidateRequestPayload(username, 
                Utils.md5(APP_SECRET + username + Utils.md5(password)), APP_KEY);

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);
        payload.setAuth(new AuthPayload("", "", 0));

        LoginValidateFlowRequest request = new LoginValidateFlowRequest(getWebSession(), this, false, payload, username, password);
        addRequestToQueue(request);
    }

    /**
     * Asks for the reseller's skin settings for a partner ID, with the same empty auth block as
     * the login calls.
     */
    public void getResellerSettings(String partnerID) {
        ResellerSkinRequestPayload reqPayload  = new ResellerSkinRequestPayload();
        reqPayload.setPartner_id(partnerID);

        RequestWrapper payload = new RequestWrapper();
        payload.setPayload(reqPayload);
        payload.setAuth(new AuthPayload("", "", 0));

        ResellerSkinFlowRequest request = new ResellerSkinFlowRequest(getWebSession(), this, false, payload);
        addRequestToQueue(request);
    }
}
