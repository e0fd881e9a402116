package app.download.storage;
public class CacheDirs { }
