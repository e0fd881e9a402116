package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The file format of a book the reader opens, known by its extension: epub, txt and pdzx open in
 * the epub reader, pdz, pdg and pdf in the pdz reader.
 */
public class BookFormat implements Parcelable {

    public static final String EPUB = "epub";
    public static final String TXT = "txt";
    public static final String PDZX = "pdzx";
    public static final String PDZ = "pdz";
    public static final String PDG = "pdg";
    public static final String PDF = "pdf";

    public static final String[] FORMATS = {EPUB, TXT, PDZX, PDZ, PDG, PDF};

    public String extension;

    public BookFormat(String extension) {
        this.extension = extension;
    }

    public BookFormat(Parcel in) {
        extension = in.readString();
    }

    /**
     * The format of an extension, with or without its dot, in any case; null when the reader
     * does not open it.
     */
    public static BookFormat get(String extension) {
        if (extension == null) {
            return null;
        }
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        for (String format : FORMATS) {
            if (format.equalsIgnoreCase(ext)) {
                return new BookFormat(format);
            }
        }
        return null;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isEpub() {
        return EPUB.equals(extension);
    }

    public boolean isTxt() {
        return TXT.equals(extension);
    }

    public boolean isPdzx() {
        return PDZX.equals(extension);
    }

    public boolean isPdz() {
        return PDZ.equals(extension);
    }

    public boolean isPdg() {
        return PDG.equals(extension);
    }

    public boolean isPdf() {
        return PDF.equals(extension);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookFormat && extension.equals(((BookFormat) o).extension);
    }

    @Override
    public int hashCode() {
        return extension.hashCode();
    }

    @Override
    public String toString() {
        return extension;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extension);
    }

    public static final Creator<BookFormat> CREATOR = new Creator<BookFormat>() {
        @Override
        public BookFormat createFromParcel(Parcel in) {
            return new BookFormat(in);
        }

        @Override
        public BookFormat[] newArray(int size) {
            return new BookFormat[size];
        }
    };
}
