/*
 * Holds the state of a batch-edit screen for cloud-drive entries: the working list loaded from the
 * screen params, the current selection, and LiveData flags the UI observes. Drag moves edit files
 * in place through moveFile, which widens the startIndex to endIndex range that sortByTop later
 * reads to upload new sort values. Delete, share and report actions read selectedFiles and issue
 * repository requests, attaching each returned LiveData to one of the mediators, so results arrive
 * only while that mediator has an active observer. setParams must run before any action that reads
 * params, and loadFiles then fills files from it.
 */
package com.elnoren.mobile.dalnetia.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.dalnetia.ui.CloudBatchEditActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.util2.StringUtils3;
import app.net.Resource2;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import app.startup.api.AttachmentConverter;
import app.cloud.audio.DalneTiaFileHelper;
import app.dalnetia.service.DalneTiaRequest;
import cloud.belrafen.repo.IllegalParamsSubmitter;
import app.course.track.CloudDriveLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudBatchViewModel extends AndroidViewModel {
    /**
     * Selection cap: counts from 0 to 10 are allowed, and overLimit turns true from 11 selected
     * entries.
     */
    public static final int MAX_SELECT_COUNT = 10;
    public CloudBatchEditActivity.Params params;
    public List<DalneTiaFile1> files = new ArrayList<>();
    public List<DalneTiaFile1> selectedFiles = new ArrayList<>();
    public MediatorLiveData<Boolean> noneSelected = new MediatorLiveData<>();
    public MediatorLiveData<List<DalneTiaFile1>> fileList = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> sortChanged = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> finished = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> selectAllToggle = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> overLimit = new MediatorLiveData<>();
    public MediatorLiveData<String> message = new MediatorLiveData<>();
    public MediatorLiveData<ArrayList<Attachment>> attachments = new MediatorLiveData<>();
    /**
     * -1 marks that no range exists yet; the pair is the inclusive span of positions touched by
     * drag moves.
     */
    public int startIndex = -1;
    public int endIndex = -1;
    /**
     * Set by moveFile and cleared there when the move had to be corrected; the value is posted
     * through sortChanged.
     */
    public boolean moved;
    /**
     * Configured in setParams with the params mirrorConfig, so requests should follow that call.
     */
    public DalneTiaRequest repository = new DalneTiaRequest();

    public CloudBatchViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<Boolean> getNoneSelected() {
        return noneSelected;
    }

    public MediatorLiveData<Boolean> getSelectAllToggle() {
        return selectAllToggle;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public List<DalneTiaFile1> getSelectedFiles() {
        return selectedFiles;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public MediatorLiveData<Boolean> getFinishedFlag() {
        return finished;
    }


    public MediatorLiveData<Boolean> getLoadingFlag() {
        return loading;
    }

    public MediatorLiveData<Boolean> getOverLimit() {
        return overLimit;
    }

    public MediatorLiveData<ArrayList<Attachment>> getAttachmentList() {
        return attachments;
    }

    /**
     * Widens the inclusive range to cover both indices, seeding both ends on the first call. E.g.
     * moving 5 to 2 gives 2..5, and a later move from 7 to 6 gives 2..7.
     */
    private void updateRange(int index1, int index2) {
        if (startIndex == -1 || endIndex == -1) {
            startIndex = index1;
            endIndex = index2;
        }
        startIndex = Math.min(startIndex, index1);
        startIndex = Math.min(startIndex, index2);
        endIndex = Math.max(endIndex, index1);
        endIndex = Math.max(endIndex, index2);
    }

    public boolean isAllSelected() {
        // Compares sizes only, so it relies on selectedFiles holding distinct entries of files;
        // two empty lists never count as all selected.
        return !selectedFiles.isEmpty() && !files.isEmpty() && selectedFiles.size() == files.size();
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public boolean isUnderLimit() {
        return selectedFiles.size() <= MAX_SELECT_COUNT;
    }

    // Invalid when a folder is selected inside a folder shared by others
    public boolean isFolderSelectionValid() {
        for (DalneTiaFile1 file : selectedFiles) {
            // params.folder is the same for every entry, so this reduces to: no folder is
            // selected, or the current folder is not shared by others.
            if (!file.isIsfile() && DalneTiaFileHelper.isSharedByOthers(params.folder)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits the touched range into pinned entries (topsort above 0) and the rest, and uploads
     * sort values for each group holding two or more entries. When both groups qualify, the pinned
     * group is sent first and its callback chains the other. E.g. a range with two pinned entries
     * and one normal entry uploads only the pinned pair.
     */
    public void sortByTop() {
        CloudDriveLogger.logBatchSort();
        // Only the upper end is guarded; startIndex must already be set by moveFile, because
        // subList rejects -1.
        if (endIndex + 1 <= files.size()) {
            List<DalneTiaFile1> oldSub = new ArrayList<>();
            // Copies the slice so later edits to files do not change the grouping.
            oldSub.addAll(files.subList(startIndex, endIndex + 1));
            List<DalneTiaFile1> topList = new ArrayList<>();
            List<DalneTiaFile1> normalList = new ArrayList<>();
            for (DalneTiaFile1 dalneTiaFile : oldSub) {
                if (dalneTiaFile.getTopsort() > 0) {
                    topList.add(dalneTiaFile);
                } else {
                    normalList.add(dalneTiaFile);
                }
            }
            // A group of one has no relative order to save, so only groups of two or more are
            // sent.
            if (topList.size() > 1 && normalList.size() > 1) {
                reorderFiles(topList, normalList);
            } else {
                if (topList.size() > 1) {
                    saveSortOrder(topList, normalList);
                } else if (normalList.size() > 1) {
                    sortFiles(normalList);
                }
            }
        }
    }

    /**
     * Delegates entirely to saveSortOrder, which sends list1 and then, in its callback, list2.
     */
    private void reorderFiles(List<DalneTiaFile1> list1, List<DalneTiaFile1> list2) {
        saveSortOrder(list1, list2);
    }

    public MediatorLiveData<List<DalneTiaFile1>> getFileList() {
        return fileList;
    }

    /**
     * Treats the entry at newIndex as the dragged one, since that is what gets removed and
     * reinserted, so files must already hold the dragged entry at newIndex when this runs.
     */
    public void moveFile(int oldIndex, int newIndex) {
        if ((newIndex == oldIndex) || oldIndex < 0 || newIndex < 0) {
            return;
        }
        moved = true;
        boolean illegal;
        // The move is rejected when the entry at newIndex has topsort 0 while its neighbour on the
        // side it came from is pinned. The neighbour index is not bounds-checked, so newIndex + 1
        // must exist when moving up.
        if (newIndex > oldIndex) {
            illegal = files.get(newIndex - 1).getTopsort() > 0 && files.get(newIndex).getTopsort() == 0;
        } else {
            illegal = files.get(newIndex + 1).getTopsort() > 0 && files.get(newIndex).getTopsort() == 0;
        }
        if (illegal) {
            moved = false;
            // The removed entry has topsort 0 by the check above, so it is put before the first
            // remaining entry with topsort 0; e.g. remaining topsorts [3,2,0,0] place it at index
            // 2.
            DalneTiaFile1 file = files.remove(newIndex);
            newIndex = -1;
            for (int i = 0; i < files.size(); i++) {
                // A file with topsort above 1 goes in front of the first entry whose topsort
                // differs from its own. Any other file goes in front of the first entry with the
                // same topsort. If the loop finds no such entry, the removed file goes to the end.
                if (file.getTopsort() > 1) {
                    if (files.get(i).getTopsort() != file.getTopsort()) {
                        files.add(i, file);
                        newIndex = i;
                        break;
                    }
                } else {
                    if (files.get(i).getTopsort() == file.getTopsort()) {
                        files.add(i, file);
                        newIndex = i;
                        break;
                    }
                }
            }

            // When no remaining entry matched, the entry goes last and newIndex points at the end.
            if (newIndex == -1) {
                files.add(file);
                newIndex = files.size() - 1;
            }
        }
        // updateRange gets the corrected newIndex, so the range spans every position this move
        // shifted.
        updateRange(oldIndex, newIndex);
        // Posts the same list instance, so observers see the in-place edits.
        fileList.postValue(files);
        sortChanged.postValue(moved);
    }

    public MediatorLiveData<Boolean> getSortChanged() {
        return sortChanged;
    }

    /**
     * Swaps in place without posting or touching the range; moveFile does both.
     */
    public void swapFiles(int position, int targetPosition) {
        java.util.Collections.swap(files, position, targetPosition);
    }

    /**
     * Duplicates are not filtered: selecting the same entry twice stores it twice, and remove
     * drops only the first equal entry. Both flags are re-posted on every call.
     */
    public void setSelected(boolean selected, DalneTiaFile1 file) {
        if (selected) {
            selectedFiles.add(file);
        } else {
            selectedFiles.remove(file);
        }
        if (StringUtils2.isEmpty(selectedFiles)) {
            noneSelected.postValue(true);
        } else {
            noneSelected.postValue(false);
        }
        if (selectedFiles.size() > MAX_SELECT_COUNT) {
            overLimit.postValue(true);
        } else {
            overLimit.postValue(false);
        }
    }

    /**
     * Splits the selection by isIsfile into folders and plain files, keeping selection order
     * within each, and hands both to shareFolders, which posts the combined attachments.
     */
    public void dispatchSelected() {
        List<DalneTiaFile1> folders = new ArrayList<>();
        List<DalneTiaFile1> docs = new ArrayList<>();
        for (DalneTiaFile1 selectedFile : selectedFiles) {
            if (!selectedFile.isIsfile()) {
                folders.add(selectedFile);
            } else {
                docs.add(selectedFile);
            }
        }
        shareFolders(folders, docs);
    }

    /**
     * Sends the group's resids and sort values as two parallel comma lists, with folder id "0"
     * when params.folder is null. On a true result the source is detached, the response message is
     * posted and finished becomes true; an error or a false result only clears loading.
     */
    private void sortFiles(List<DalneTiaFile1> list) {
        String resIds = joinResids(list);
        String sortValues = joinSorts(list);
        LiveData<Resource2<CloudBaseResponse>> data = repository.deleteFiles(AccountManager.getInstance().getCurrentAccount().getPuid(), params.folder == null ? "0" : params.folder.getResid(), resIds, sortValues);
        finished.addSource(data, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                if (resource.isLoading()) {
                    loading.postValue(true);
                } else if (resource.isSuccess()) {
                    loading.postValue(false);
                    if (resource.data != null && resource.data.getResult()) {
                        finished.removeSource(data);
                        message.postValue(resource.data.getMsg());
                        finished.postValue(true);
                    }
                } else if (resource.isError()) {
                    loading.postValue(false);
                }
            }
        });
    }

    /**
     * Uploads list1 the same way, then on a true result either chains sortFiles for list2 when it
     * has two or more entries or finishes directly, so the pinned group is always written before
     * the normal one.
     */
    private void saveSortOrder(List<DalneTiaFile1> list1, List<DalneTiaFile1> list2) {
        String resIds = joinResids(list1);
        String sortValues = joinSorts(list1);
        LiveData<Resource2<CloudBaseResponse>> data = repository.renameFiles(AccountManager.getInstance().getCurrentAccount().getPuid(), params.folder == null ? "0" : params.folder.getResid(), resIds, sortValues);
        finished.addSource(data, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                if (resource.isLoading()) {
                    loading.postValue(true);
                } else if (resource.isSuccess()) {
                    loading.postValue(false);
                    if (resource.data != null && resource.data.getResult()) {
                        if (list2.size() > 1) {
                            sortFiles(list2);
                        } else {
                            finished.postValue(true);
                            message.postValue(resource.data.getMsg());
                        }
                    }
                } else if (resource.isError()) {
                    loading.postValue(false);
                }
            }
        });
    }

    /**
     * Builds "a,b,c" with no trailing comma; an empty list yields an empty string.
     */
    private String joinResids(List<DalneTiaFile1> list) {
        String resIds = "";
        for (int i = 0; i < list.size(); i++) {
            DalneTiaFile1 dalneTiaFile = list.get(i);
            if (i == list.size() - 1) {
                resIds = resIds + (dalneTiaFile.getResid());
            } else {
                resIds = resIds + (dalneTiaFile.getResid()) + ",";
            }
        }
        return resIds;
    }

    /**
     * Same shape and order as joinResids, so the n-th sort value pairs with the n-th resid on the
     * server call.
     */
    private String joinSorts(List<DalneTiaFile1> list) {
        String sortValues = "";
        for (int i = 0; i < list.size(); i++) {
            DalneTiaFile1 dalneTiaFile = list.get(i);
            if (i == list.size() - 1) {
                sortValues = sortValues + dalneTiaFile.getSort();
            } else {
                sortValues = sortValues + dalneTiaFile.getSort() + ",";
            }
        }
        return sortValues;
    }

    public boolean isSelected(DalneTiaFile1 file) {
        return selectedFiles.contains(file);
    }

    /**
     * If every entry is already selected, clears the selection; otherwise replaces it with all of
     * files, so a partial selection becomes full rather than empty.
     */
    public void toggleSelectAll() {
        boolean allSelected = isAllSelected();
        if (allSelected) {
            selectedFiles.clear();
            this.noneSelected.postValue(true);
            this.selectAllToggle.postValue(false);
        } else {
            selectedFiles.clear();
            selectedFiles.addAll(files);
            this.noneSelected.postValue(false);
            this.selectAllToggle.postValue(true);
        }
        // With more than 10 entries in files, selecting all immediately raises overLimit.
        if (selectedFiles.size() > MAX_SELECT_COUNT) {
            overLimit.postValue(true);
        } else {
            overLimit.postValue(false);
        }
    }

    public CloudBatchEditActivity.Params getParams() {
        return params;
    }

    public void setParams(CloudBatchEditActivity.Params params) {
        // A null argument becomes a default Params, so params is non-null afterwards and the
        // repository is configured either way.
        this.params = params == null ? new CloudBatchEditActivity.Params() : params;
        repository.setConfig(this.params.mirrorConfig);
    }

    /**
     * Replaces the contents of files rather than the list object, so callers holding the returned
     * list keep seeing it. Before setParams it returns the current list unchanged.
     */
    public List<DalneTiaFile1> loadFiles() {
        if (params != null) {
            files.clear();
            files.addAll(params.list);
        }
        return files;
    }

    /**
     * Builds one IllegalParams per selected entry, in selection order; only video, office, text
     * and image entries get a name and object id, others are sent with neither. The current
     * account's puid and fid go with the list.
     */
    public void reportIllegalFiles() {
        // This local list shadows the files field, so the working list is not touched here.
        List<DalneTiaFile1> files = new ArrayList<>();
        if (selectedFiles.isEmpty()) {
            return;
        }
        files.clear();
        files.addAll(selectedFiles);
        List<IllegalParams> illegalParams = new ArrayList<>();
        for (DalneTiaFile1 file : files) {
            IllegalParams params = new IllegalParams();
            if (DalneTiaFileHelper.isVideoCloudFile(file) || DalneTiaFileHelper.isOfficeFile(file) || DalneTiaFileHelper.isTxtCloudFile(file) || DalneTiaFileHelper.isImageCloudFile(file)) {
                params.setFileName(file.getName());
                params.setObjectId(file.getObjectId());
            }
            illegalParams.add(params);
        }
        IllegalParamsSubmitter.getInstance().submitIllegalParams(AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getFid(), illegalParams);
    }

    /**
     * Partitions the selection: inside a folder shared by others every entry goes to
     * filesToAssign; elsewhere entries with no share info, or whose share owner equals the current
     * puid, go to filesToDelete and the rest to filesToAssign. For the unit cloud type the whole
     * selection goes to copyFiles instead.
     */
    public void deleteSelected() {
        if (selectedFiles.isEmpty()) {
            return;
        }
        // Logs only for non-unit types, choosing the event by whether the current folder is shared
        // by others.
        if (isNotUnitCloud()) {
            if (!DalneTiaFileHelper.isSharedByOthers(params.folder)) {
                CloudDriveLogger.logBatchSelectDelete();
            } else {
                CloudDriveLogger.logShareBatchDelete();
            }
        }
        List<DalneTiaFile1> filesToDelete = new ArrayList<>();
        List<DalneTiaFile1> filesToAssign = new ArrayList<>();
        if (DalneTiaFileHelper.isSharedByOthers(params.folder)) {
            filesToAssign.addAll(selectedFiles);
        } else {
            for (DalneTiaFile1 selectedFile : selectedFiles) {
                if (selectedFile.getShareInfo() != null) {
                    if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), selectedFile.getShareInfo().getOwner())) {
                        filesToDelete.add(selectedFile);
                    } else {
                        filesToAssign.add(selectedFile);
                    }
                } else {
                    filesToDelete.add(selectedFile);
                }
            }
        }
        if (isNotUnitCloud()) {
            deleteFiles(filesToDelete, filesToAssign);
        } else {
            copyFiles(selectedFiles);
        }
    }

    /**
     * Compares the stored type number with the enum's ordinal, so yunPanType must carry ordinal
     * values.
     */
    private boolean isNotUnitCloud() {
        return params.yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    public boolean hasFolder() {
        // With null params the helper receives null.
        return !DalneTiaFileHelper.isSharedRwFolder(params != null ? params.folder : null);
    }

    /**
     * Sends the selected resids together with params.fid and, on a true result, removes those
     * entries locally. setValue is allowed here because MediatorLiveData calls source observers on
     * the main thread, and only while fileList is observed.
     */
    private void copyFiles(final List<DalneTiaFile1> selectedFiles) {
        final LiveData<Resource2<CloudBaseResponse>> data = repository.fetchFileList(AccountManager.getInstance().getCurrentAccount().getPuid(), joinResidsBuffer(selectedFiles), params.fid);
        fileList.addSource(data, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                if (resource.isLoading()) {
                    loading.setValue(true);
                } else if (resource.isSuccess()) {
                    loading.setValue(false);
                    if (resource.data != null && resource.data.getResult()) {
                        removeSelected();
                    }
                } else if (resource.isError()) {
                    loading.setValue(false);
                }
            }
        });
    }

    /**
     * Drops each entry of files whose resid matches a selected one, compared as strings, then
     * clears the selection, resets the select-all toggle and posts the reduced list.
     */
    private void removeSelected() {
        Iterator<DalneTiaFile1> _files = files.iterator();
        while (_files.hasNext()) {
            DalneTiaFile1 file = _files.next();
            for (DalneTiaFile1 file1 : selectedFiles) {
                if (StringUtils3.isEqual(file.getResid(), file1.getResid())) {
                    _files.remove();
                }
            }
        }
        selectedFiles.clear();
        selectAllToggle.postValue(false);
        fileList.postValue(files);
    }

    /**
     * Runs up to two requests in order: the owned entries first, then after a true result the
     * transfer of the rest. Local removal happens once, at the end of whichever chain runs last,
     * so a failure in the first request leaves the list unchanged.
     */
    private void deleteFiles(List<DalneTiaFile1> filesToDelete, final List<DalneTiaFile1> filesToAssign) {
        if (!filesToDelete.isEmpty()) {
            final LiveData<Resource2<CloudBaseResponse>> data = repository.fetchFileInfo(AccountManager.getInstance().getCurrentAccount().getPuid(), joinResidsBuffer(filesToDelete));
            fileList.addSource(data, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                    if (resource.isLoading()) {
                        loading.setValue(true);
                    } else if (resource.isSuccess()) {
                        loading.setValue(false);
                        if (resource.data != null && resource.data.getResult()) {
                            if (!filesToAssign.isEmpty()) {
                                transferToShare(filesToAssign);
                            } else {
                                removeSelected();
                            }
                        }
                    } else if (resource.isError()) {
                        loading.setValue(false);
                    }
                }
            });
        } else {
            if (!filesToAssign.isEmpty()) {
                transferToShare(filesToAssign);
            }
        }
    }

    /**
     * Same output as joinResids, built with a StringBuffer.
     */
    private String joinResidsBuffer(List<DalneTiaFile1> list) {
        StringBuffer resIds = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                resIds.append("" + list.get(i).getResid());
            } else {
                resIds.append(list.get(i).getResid() + ",");
            }
        }
        return resIds.toString();
    }

    /**
     * Joins the resids of folder entries only, skipping those where isIsfile is true.
     */
    private String folderIds(List<DalneTiaFile1> list) {
        StringBuilder resIds = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            DalneTiaFile1 file = list.get(i);
            if (file.isIsfile()) {
                continue;
            }
            if (i == list.size() - 1) {
                resIds.append("" + file.getResid());
            } else {
                resIds.append(file.getResid() + ",");
            }
        }
        return resIds.toString();
    }

    /**
     * Sends the entries to the share id found on the current folder's read-write share info. Any
     * exception from that lookup chain, such as a null folder or share info, is printed and no
     * request is made.
     */
    private void transferToShare(List<DalneTiaFile1> list) {
        try {
            //target shareid
            String shareid = params.folder.getShareInfo().getRw().getShareid();
            LiveData<Resource2<CloudBaseResponse>> data = repository.saveFiles(AccountManager.getInstance().getCurrentAccount().getPuid(), shareid, joinResidsBuffer(list));
            fileList.addSource(data, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                    if (resource.isLoading()) {
                        loading.setValue(true);
                    } else if (resource.isSuccess()) {
                        loading.setValue(false);
                        if (resource.data != null && resource.data.getResult()) {
                            removeSelected();
                        }
                    } else if (resource.isError()) {
                        loading.setValue(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests share info for the folder ids, then posts attachments: folders first, each stamped
     * with the returned FolderShare, then plain files. If the result is false, carries no data, or
     * the request fails, only plain files are posted. E.g. two folders and one file give three
     * attachments on success and one on error.
     */
    private void shareFolders(final List<DalneTiaFile1> folders, final List<DalneTiaFile1> docs) {
        // Collects the entries to convert; it starts empty on each call and is filled inside the
        // callback.
        final List<DalneTiaFile1> files = new ArrayList<>();
        final LiveData<Resource2<CloudFolderShareResponse>> data = repository.shareFolder(AccountManager.getInstance().getCurrentAccount().getPuid(), folderIds(folders));
        attachments.addSource(data, new Observer<Resource2<CloudFolderShareResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudFolderShareResponse> resource) {
                if (resource.isLoading()) {
                    loading.setValue(true);
                } else if (resource.isSuccess()) {
                    loading.setValue(false);
                    // Detaches the source on success so this request posts its attachments once.
                    attachments.removeSource(data);
                    if (resource.data != null && resource.data.getResult()) {
                        FolderShare folderShare = resource.data.getData();
                        if (folderShare != null) {
                            for (Object object : folders) {
                                if (object instanceof DalneTiaFile1) {
                                    DalneTiaFile1 file = (DalneTiaFile1) object;
                                    if (!file.isIsfile()) {
                                        file.setShareInfo(folderShare);
                                    }
                                }
                            }
                            files.addAll(folders);
                        }
                    }
                    files.addAll(docs);
                    attachments.postValue(toAttachments(files));
                } else if (resource.isError()) {
                    loading.setValue(false);
                    files.addAll(docs);
                    attachments.postValue(toAttachments(files));
                }
            }
        });
    }

    /**
     * Collect-class entries are converted from their extinfo JSON parsed as Resource, together
     * with the current account; every other entry converts directly. The output keeps the input
     * order.
     */
    private ArrayList<Attachment> toAttachments(List<DalneTiaFile1> files) {
        ArrayList<Attachment> list = new ArrayList<>();
        for (DalneTiaFile1 file : files) {
            if (DalneTiaFileHelper.isCollectClass(file)) {
                list.add(AttachmentConverter.toAttachment(GsonFactory.fromJson(file.getExtinfo(), Resource.class), AccountManager.getInstance().getCurrentAccount()));
            } else {
                list.add(AttachmentConverter.toAttachment(file));
            }
        }
        return list;
    }

}
