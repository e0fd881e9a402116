package com.elnoren.study.account.old;

/**
 * Report of the one-time removal of the old WebView cookie files, saved as JSON. The deleted
 * flags stay null for a file that did not exist.
 */
public class CookieResetInfo {
    public boolean cookiesExist;
    public boolean cookiesCanRead;
    public boolean cookiesCanWrite;
    public boolean cookiesJournalExist;
    public Boolean cookiesDeleted;
    public Boolean cookiesJournalDeleted;
    public long time;
    public String date;

    public void setCookiesExist(boolean cookiesExist) {
        this.cookiesExist = cookiesExist;
    }

    public void setCookiesCanRead(boolean cookiesCanRead) {
        this.cookiesCanRead = cookiesCanRead;
    }

    public void setCookiesCanWrite(boolean cookiesCanWrite) {
        this.cookiesCanWrite = cookiesCanWrite;
    }

    public void setCookiesJournalExist(boolean cookiesJournalExist) {
        this.cookiesJournalExist = cookiesJournalExist;
    }

    public void setCookiesDeleted(Boolean cookiesDeleted) {
        this.cookiesDeleted = cookiesDeleted;
    }

    public void setCookiesJournalDeleted(Boolean cookiesJournalDeleted) {
        this.cookiesJournalDeleted = cookiesJournalDeleted;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
