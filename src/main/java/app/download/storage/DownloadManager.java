package app.download.storage;
public class DownloadManager { }
