/*
 * Builds the intents that open the cloud-disk file list, category list and details screens from
 * parameters other modules pass in, and either starts them or hands them back. The three select
 * methods wrap a list or category intent in a DataSelector bound to the host AppCompatActivity and
 * return its LiveData of picked items, or null when no AppCompatActivity is available. The open
 * methods start browsing screens with edit mode 0 and add FLAG_ACTIVITY_NEW_TASK when the context
 * is not an activity. openCloudFile sends an item to the details screen or the folder list
 * depending on whether it is a file. No fields are kept, so no state is shared between calls.
 */
package com.elnoren.mobile.dalnetia.service;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudCategoryListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.router.dalnetia.services.IDalneTiaService;

import app.downloader.Downloader;
import app.base.lifecycle.IntentProvider;
import app.json.GsonFactory;
import app.download.task.DownloadTask2;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the ARouter provider for this path, so other modules reach cloud-disk screens only
 * through IDalneTiaService and never import the UI classes.
 */
@Route(path = "/moduleclouddisk/service/clouddiskservice")
public class CloudService implements IDalneTiaService {

    /**
     * Nothing is set up here, because every method builds what it needs from its arguments on each
     * call.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public LiveData<List<Object>> selectFromActivity(AppCompatActivity activity, CloudSelectRules rules) {
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = activity;
            // A max count of 0 is treated as unset and replaced by 10 before setRules passes the
            // rules on; the change is written into the caller's rules object. Any other value,
            // including a negative one, is kept as given.
            if (rules.getMaxCount() == 0) {
                rules.setMaxCount(10);
            }
            // The selector is bound to the host activity and supplies the selectId that is placed
            // in the bundle below.
            DataSelector dataSelector = DataSelector.create(appCompatActivity, Object.class);
            Intent intent = new Intent(activity, CloudFileListActivity.class);
            String selectId = dataSelector.getSelectId();
            Bundle bundle = new Bundle();
            // All three select methods pass edit mode 1, while the open methods below pass 0.
            bundle.putInt("editMode", 1);
            bundle.putInt("folderEnable", rules.getFolderEnable());
            MirrorConfig mirrorConfig = new MirrorConfig(rules.getFid(),rules.getIsMirror(),rules.getMirrorConfig());
            bundle.putParcelable("mirrorConfig",mirrorConfig);
            bundle.putParcelable("mirrorConfig",mirrorConfig);
            bundle.putString("selectId", selectId);
            intent.putExtras(bundle);
            // The provider returns this one prebuilt intent every time it is asked, and select()
            // returns the LiveData typed as a list of plain Objects.
            return dataSelector.setIntentProvider(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }).setRules(rules).select();
        }
        // Callers must handle a null result, which comes back here only when activity is null.
        return null;
    }

    @Override
    public LiveData<List<Object>> selectFromFragment(Fragment fragment, CloudSelectRules rules) {
        // getContext() is null for a fragment with no host, and instanceof is false for null. A
        // detached fragment or a host that is not an AppCompatActivity therefore yields null
        // instead of throwing.
        if (fragment.getContext() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) fragment.getContext();
            if (rules.getMaxCount() == 0) {
                rules.setMaxCount(10);
            }
            DataSelector dataSelector = DataSelector.create(appCompatActivity, Object.class);
            Intent intent = new Intent(fragment.getContext(), CloudFileListActivity.class);
            String selectId = dataSelector.getSelectId();
            Bundle bundle = new Bundle();
            bundle.putInt("editMode", 1);
            bundle.putInt("folderEnable", rules.getFolderEnable());
            bundle.putInt("titleClickAble", rules.getTitleClickAble());
            bundle.putString("selectId", selectId);
            bundle.putParcelable("mirrorConfig", new MirrorConfig(rules.getFid(),rules.getIsMirror(),rules.getMirrorConfig()));
            intent.putExtras(bundle);
            return dataSelector.setIntentProvider(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }).setRules(rules).select();
        }
        return null;
    }

    @Override
    public LiveData<List<Object>> selectFromCategory(Context context, CloudSelectRules rules) {
        // Unlike the two list selectors, this one leaves a max count of 0 unchanged and sends no
        // selectId. Its extras go straight onto the intent instead of through a Bundle.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            DataSelector dataSelector = DataSelector.create(appCompatActivity, Object.class);
            Intent intent = new Intent(context, CloudCategoryListActivity.class);
            intent.putExtra("editMode", 1);
            intent.putExtra("type", rules.getFilterType());
            intent.putExtra("folderEnable", rules.getFolderEnable());
            intent.putExtra("titleClickAble", rules.getTitleClickAble());
            // cutImage, aspectX and aspectY are forwarded from the rules exactly as given; nothing
            // here checks them.
            intent.putExtra("cutImage", rules.getCutImage());
            intent.putExtra("aspectX", rules.getAspectX());
            intent.putExtra("aspectY", rules.getAspectY());
            intent.putExtra("mirrorConfig", new MirrorConfig(rules.getFid(),rules.getIsMirror(),rules.getMirrorConfig()));
            return dataSelector.setIntentProvider(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }).setRules(rules).select();
        }
        return null;
    }

    @Override
    public Intent getDetailsIntent(Context context, CloudParams cloudParams) {
        // This only builds the details intent and leaves starting it to the caller. No task flag
        // is added here, even when the context is not an activity.
        Intent intent = new Intent(context, CloudDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", cloudParams.getFrom());
        bundle.putParcelable("cloudFile", cloudParams.getDalneTiaFile());
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void openFileList(Context context, CloudParams params) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 0);
        bundle.putInt("folderEnable", params.getFolderEnable());
        bundle.putInt("titleClickAble", params.getTitleClickAble());
        bundle.putString("title", params.getTitle());
        bundle.putInt("yunPanType", params.getCloudType());
        bundle.putString("fid", params.getFid());
        bundle.putParcelable("mirrorConfig", new MirrorConfig(params.getFid(),params.getIsMirror(),params.getMirrorConfig()));
        // An empty supports list is sent instead of none, so the key is always present in the
        // extras.
        bundle.putStringArrayList("supports", new ArrayList<>());
        intent.putExtras(bundle);
        // Starting an activity from a context that is not an activity, such as an application or
        // service context, throws without Intent.FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openFolder(Context context, CloudParams params) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 0);
        // Takes the folder from getFolder(), whereas openCloudFolder takes it from
        // getDalneTiaFile(), so the two read different fields of CloudParams.
        bundle.putParcelable("folder", params.getFolder());
        bundle.putInt("folderEnable", params.getFolderEnable());
        bundle.putInt("titleClickAble", params.getTitleClickAble());
        bundle.putInt("comeFrom", params.getFrom());
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openCloudFolder(Context context, CloudParams params) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 0);
        bundle.putInt("folderEnable", params.getFolderEnable());
        bundle.putInt("titleClickAble", params.getTitleClickAble());
        // Here the folder comes from getDalneTiaFile(), and the mirror config and cloud type are
        // sent along with it; openFolder sends neither.
        bundle.putParcelable("folder", params.getDalneTiaFile());
        bundle.putParcelable("mirrorConfig", new MirrorConfig(params.getFid(),params.getIsMirror(),params.getMirrorConfig()));
        bundle.putInt("yunPanType", params.getCloudType());
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openCloudFile(Context context, CloudParams cloudParams) {
        // getDalneTiaFile() must not be null, because isIsfile() is called on it directly. True
        // routes to the details screen and false routes to the folder list.
        DalneTiaFile1 folder = cloudParams.getDalneTiaFile();
        if (folder.isIsfile()) {
            openFileDetails(context, cloudParams);
        } else {
            openFolderList(context, cloudParams);
        }
    }

    //打开文件目录列表
    private void openFolderList(Context context, CloudParams cloudParams) {
        DalneTiaFile1 folder = cloudParams.getDalneTiaFile();
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", cloudParams.getDalneTiaFile());
        bundle.putInt("editMode", 0);
        bundle.putInt("folderEnable", cloudParams.getFolderEnable());
        bundle.putInt("titleClickAble", cloudParams.getTitleClickAble());
        // The screen title is the folder's own name, whereas openFileList takes it from
        // params.getTitle().
        bundle.putString("title", folder.getName());
        bundle.putInt("yunPanType", cloudParams.getCloudType());
        bundle.putString("fid", cloudParams.getFid());
        bundle.putParcelable("mirrorConfig", new MirrorConfig(cloudParams.getFid(),cloudParams.getIsMirror(),cloudParams.getMirrorConfig()));
        bundle.putStringArrayList("supports", new ArrayList<String>());
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //打开文件详情
    private void openFileDetails(Context context, CloudParams cloudParams) {

        Intent intent = new Intent(context, CloudDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cloudFile", cloudParams.getDalneTiaFile());
        // 控制文件类型是否是禁止下载的
        bundle.putInt("forbidDownload", cloudParams.getForbidDownload());
        bundle.putInt("canStartClass", cloudParams.getCanStartClass());
        // The request parameters travel as a single JSON string under requestMap, so the details
        // screen has to parse them back.
        bundle.putString("requestMap", GsonFactory.toJson(cloudParams.getRequestParams()));
        // The analysis object is attached only when it is a YunPanAnalysis. Any other type, or
        // null, leaves cloud_analysis out of the extras.
        if (cloudParams.getAnalysisObject() instanceof YunPanAnalysis) {
            bundle.putParcelable("cloud_analysis", (YunPanAnalysis) cloudParams.getAnalysisObject());
        }
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public Downloader createDownloadTask() {
        // A new DownloadTask2 is created on every call, so callers never share a task.
        return new DownloadTask2();
    }
}
