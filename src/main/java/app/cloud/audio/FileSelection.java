/*
 * Mutable holder for one chosen cloud file and a list of them; both fields are public, and the
 * accessors read or replace them as given without copying.
 */
package app.cloud.audio;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import java.util.List;

public class FileSelection {

    public DalneTiaFile1 file;
    public List<DalneTiaFile1> files;

    public DalneTiaFile1 getFile() {
        return file;
    }

    public List<DalneTiaFile1> getFiles() {
        return files;
    }

    public void setFile(DalneTiaFile1 file) {
        this.file = file;
    }

    public void setFiles(List<DalneTiaFile1> files) {
        this.files = files;
    }
}
