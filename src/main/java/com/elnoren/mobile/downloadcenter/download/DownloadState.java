package com.elnoren.mobile.downloadcenter.download;
public enum DownloadState { }
