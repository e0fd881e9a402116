package com.elnoren.mobile.dalnetia.bean;

/**
 * The answer of a course (Mooc) upload server to a CRC check: whether the file is stored already,
 * and then the stored file.
 */
public class MoocFileCrcResponse extends CloudBaseResponse {

    public boolean exist;
    public DalneTiaFile1 data;

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }
}
