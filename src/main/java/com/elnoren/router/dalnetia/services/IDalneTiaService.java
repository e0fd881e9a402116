package com.elnoren.router.dalnetia.services;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;

import java.util.List;

import app.downloader.Downloader;

/**
 * Cloud-disk service reached through ARouter, so other modules open cloud-disk screens and pick
 * cloud files without importing the cloud-disk UI. The picker methods return the picked files as
 * LiveData, or null when there is no activity to pick from.
 */
public interface IDalneTiaService extends IProvider {

    LiveData<List<Object>> selectFromActivity(AppCompatActivity activity, CloudSelectRules rules);

    LiveData<List<Object>> selectFromFragment(Fragment fragment, CloudSelectRules rules);

    LiveData<List<Object>> selectFromCategory(Context context, CloudSelectRules rules);

    Intent getDetailsIntent(Context context, CloudParams cloudParams);

    void openFileList(Context context, CloudParams params);

    void openFolder(Context context, CloudParams params);

    void openCloudFolder(Context context, CloudParams params);

    void openCloudFile(Context context, CloudParams cloudParams);

    Downloader createDownloadTask();

    /**
     * Picks files for a fragment.
     */
    default LiveData<List<Object>> selectFiles(Fragment fragment, CloudSelectRules rules) {
        return selectFromFragment(fragment, rules);
    }

    /**
     * Picks files for an activity; any other context has nothing to pick from.
     */
    default LiveData<List<Object>> selectFiles(Context context, CloudSelectRules rules) {
        return context instanceof AppCompatActivity ? selectFromActivity((AppCompatActivity) context, rules) : null;
    }

    default LiveData<List<Object>> select(Fragment fragment, CloudSelectRules rules) {
        return selectFiles(fragment, rules);
    }

    default LiveData<List<Object>> select(Context context, CloudSelectRules rules) {
        return selectFiles(context, rules);
    }

    default LiveData<List<Object>> pickFiles(Fragment fragment, CloudSelectRules rules) {
        return selectFiles(fragment, rules);
    }

    default LiveData<List<Object>> openPicker(Context context, CloudSelectRules rules) {
        return selectFiles(context, rules);
    }

    default LiveData<List<Object>> open(Context context, CloudSelectRules rules) {
        return selectFiles(context, rules);
    }

    default LiveData<List<Object>> openSelector(Fragment fragment, CloudSelectRules rules) {
        return selectFiles(fragment, rules);
    }

    default LiveData<List<Object>> pickResources(Context context, CloudSelectRules rules) {
        return selectFiles(context, rules);
    }

    default LiveData<List<Object>> chooseFiles(Context context, CloudSelectRules rules) {
        return selectFiles(context, rules);
    }

    /**
     * Picks from the category screen, which filters by the rules' file type.
     */
    default LiveData<List<Object>> selectCloudFiles(Context context, CloudSelectRules rules) {
        return selectFromCategory(context, rules);
    }

    default LiveData<List<Object>> selectCloudFilesIn(Fragment fragment, CloudSelectRules rules) {
        return selectFromFragment(fragment, rules);
    }

    /**
     * Opens the cloud disk's file list.
     */
    default void openDalneTia(Context context, CloudParams params) {
        openFileList(context, params);
    }

    default void startDalneTia(Context context, CloudParams params) {
        openFileList(context, params);
    }

    default void openCloud(Context context, CloudParams params) {
        openFileList(context, params);
    }

    /**
     * Opens a cloud file: its details, or its folder list when it is a folder.
     */
    default void openFile(Context context, CloudParams params) {
        openCloudFile(context, params);
    }

    default void openDetail(Context context, CloudParams params) {
        context.startActivity(getDetailsIntent(context, params));
    }

    default Intent getDalneTiaIntent(Context context, CloudParams params) {
        return getDetailsIntent(context, params);
    }
}
