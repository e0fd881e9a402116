package app.download.storage;
public interface DownloadListener { }
