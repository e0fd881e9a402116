/*
 * Declares the service for DalneTia files. It covers fetching a user token, queuing uploads and
 * following their progress, uploading raw files, checking file types, and converting between
 * DalneTiaFile1, Resource and Attachment. ServiceHub.getDalneTiaHelper returns NO_OP without
 * storing it when nothing is registered. NO_OP ignores actions and answers checks with false or 0.
 * It returns null from every converter, from listFiles and from buildUrl, so callers of those must
 * handle null.
 */
package app.window.controller.listener;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import app.attachment.UploadAttachmentListener;
import app.net.Resource2;
import app.cloud.audio.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface DalneTiaHelper {
    DalneTiaHelper NO_OP = new NoOpDalneTiaHelper();

    /**
     * The token arrives through the observer, not as a return value. NO_OP never calls the
     * observer, so a caller waiting on it gets nothing.
     */
    void fetchToken(Context context, Observer<Resource2<UserToken>> observer);
    void updateAttachment(Attachment attachment, String path, int status);
    void refreshAttachment(Attachment attachment, String path, int status);
    void startUpload(UploadAttachment attachment);
    /**
     * Queues a video attachment on the pending-upload queue.
     */
    void startVideoUpload(UploadAttachment attachment);
    /**
     * Same queue as startUpload.
     */
    default void uploadAttachment(UploadAttachment attachment) {
        startUpload(attachment);
    }
    /**
     * Each add method has its own remove method; a listener must be removed with the remove method
     * matching the add used.
     */
    void addUploadListener(UploadAttachmentListener l);
    void removeUploadListener(UploadAttachmentListener l);
    void addProgressListener(UploadAttachmentListener l);
    void removeProgressListener(UploadAttachmentListener l);
    boolean isImageAttachment(AttDalneTiaFile file);
    int checkFile(Context context, AttDalneTiaFile file);
    /**
     * The result is reported only through the callback, and NO_OP never invokes it.
     */
    void uploadFile(File file, Map<String, String> args, UploadCallback callback);
    /**
     * Takes file paths as strings, unlike uploadFile, which takes a File and an argument map.
     */
    void uploadFiles(List<String> files, UploadCallback callback);
    boolean canCreatePpt(Attachment attachment);
    List<DalneTiaFile1> toDalneTiaFiles(List<Attachment> attachments);
    Resource toResource(DalneTiaFile1 file, Account account);
    Attachment toAttachment(Resource resource, Account account);
    /**
     * Takes an ArrayList rather than a List.
     */
    List<Attachment> toAttachments(ArrayList<DalneTiaFile1> files);
    ArrayList<DalneTiaFile1> listFiles(String puid, Account account);
    boolean isVideoAttachment(AttDalneTiaFile file);
    /**
     * NO_OP returns null, not the input url, so a caller that needs a usable address must fall
     * back on its own.
     */
    String buildUrl(String url, int width, int height, int zoom);

    class NoOpDalneTiaHelper implements DalneTiaHelper {

        @Override
        public void fetchToken(Context context, Observer<Resource2<UserToken>> observer) {

        }

        @Override
        public void updateAttachment(Attachment attachment, String path, int status) {

        }

        @Override
        public void refreshAttachment(Attachment attachment, String path, int status) {

        }

        @Override
        public void startUpload(UploadAttachment attachment) {

        }

        @Override
        public void startVideoUpload(UploadAttachment attachment) {

        }

        @Override
        public void addUploadListener(UploadAttachmentListener l) {

        }

        @Override
        public void removeUploadListener(UploadAttachmentListener l) {

        }

        @Override
        public void addProgressListener(UploadAttachmentListener l) {

        }

        @Override
        public void removeProgressListener(UploadAttachmentListener l) {

        }

        @Override
        public boolean isImageAttachment(AttDalneTiaFile file) {
            return false;
        }

        @Override
        public int checkFile(Context context, AttDalneTiaFile file) {
            // 0 is the NO_OP answer for every file.
            return 0;
        }

        @Override
        public void uploadFile(File file, Map<String, String> args, UploadCallback callback) {

        }

        @Override
        public void uploadFiles(List<String> files, UploadCallback callback) {

        }

        @Override
        public boolean canCreatePpt(Attachment attachment) {
            return false;
        }

        @Override
        public List<DalneTiaFile1> toDalneTiaFiles(List<Attachment> attachments) {
            // Null rather than an empty list; the other converters and listFiles do the same under
            // NO_OP.
            return null;
        }

        @Override
        public Resource toResource(DalneTiaFile1 file, Account account) {
            return null;
        }

        @Override
        public Attachment toAttachment(Resource resource, Account account) {
            return null;
        }

        @Override
        public List<Attachment> toAttachments(ArrayList<DalneTiaFile1> files) {
            return null;
        }

        @Override
        public ArrayList<DalneTiaFile1> listFiles(String puid, Account account) {
            return null;
        }

        @Override
        public boolean isVideoAttachment(AttDalneTiaFile file) {
            return false;
        }

        @Override
        public String buildUrl(String url, int width, int height, int zoom) {
            return null;
        }
    }
}
