/*
 * Holds the editor's settings (source image, output path and type, compression quality, menu
 * choice and list, background and cover colours, whether to add the result to the gallery) so they
 * can travel between Android components inside a Parcel. The getters and setters only read or
 * replace the public fields. writeToParcel flattens the fields, and the Parcel constructor reads
 * them back in the same order. CREATOR is what Android calls to rebuild an instance.
 */
package com.elnoren.imageeditlibrary;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EditorParams implements Parcelable {

  public Uri imageUri;
  public  String outputPath;

  //保存图片
  public int outputType = 0;

  //保存图片时的压缩比例
  public int compressQuality;

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public int getCompressQuality() {
    return compressQuality;
  }

  public String getCoverColor() {
    return coverColor;
  }

  public Uri getImageUri() {
    return imageUri;
  }

  public ArrayList<String> getMenuList() {
    return menuList;
  }

  public String getOutputPath() {
    return outputPath;
  }

  public int getOutputType() {
    return outputType;
  }

  public int getShowMenu() {
    return showMenu;
  }

  public boolean isInsertGallery() {
    return insertGallery;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setCompressQuality(int compressQuality) {
    this.compressQuality = compressQuality;
  }

  public void setCoverColor(String coverColor) {
    this.coverColor = coverColor;
  }

  public void setImageUri(Uri imageUri) {
    this.imageUri = imageUri;
  }

  public void setInsertGallery(boolean insertGallery) {
    this.insertGallery = insertGallery;
  }

  public void setMenuList(ArrayList<String> menuList) {
    this.menuList = menuList;
  }

  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }

  public void setShowMenu(int showMenu) {
    this.showMenu = showMenu;
  }

  public int showMenu;

  public ArrayList<String> menuList;

  public String backgroundColor;//背景颜色

  public String coverColor; //遮罩颜色

  /**
   * Defaults to true for objects built with the no-argument constructor; an unparcelled object
   * takes whatever value was written.
   */
  public boolean insertGallery = true;//是否保存到相册

  public EditorParams() {
  }



  @Override
  public int describeContents() {
    // No field carries a file descriptor, so no special content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the read order in the Parcel constructor field for field;
    // adding or reordering a field on one side only shifts every later read.
    dest.writeParcelable(this.imageUri, flags);
    dest.writeString(this.outputPath);
    dest.writeInt(this.outputType);
    dest.writeInt(this.compressQuality);
    dest.writeInt(this.showMenu);
    // A null list is written as a marker, and createStringArrayList then gives back null rather
    // than an empty list.
    dest.writeStringList(this.menuList);
    dest.writeString(this.backgroundColor);
    dest.writeString(this.coverColor);
    // Parcel has no boolean writer here, so true goes out as 1 and false as 0; the reader treats
    // any nonzero byte as true.
    dest.writeByte(this.insertGallery ? (byte) 1 : (byte) 0);
  }

  public EditorParams(Parcel in) {
    // Uri's class loader is passed so the nested Parcelable can be resolved when read.
    this.imageUri = in.readParcelable(Uri.class.getClassLoader());
    this.outputPath = in.readString();
    this.outputType = in.readInt();
    this.compressQuality = in.readInt();
    this.showMenu = in.readInt();
    this.menuList = in.createStringArrayList();
    this.backgroundColor = in.readString();
    this.coverColor = in.readString();
    this.insertGallery = in.readByte() != 0;
  }

  public static final Creator<EditorParams> CREATOR = new Creator<EditorParams>() {
    @Override
    public EditorParams createFromParcel(Parcel source) {
      return new EditorParams(source);
    }

    @Override
    public EditorParams[] newArray(int size) {
      return new EditorParams[size];
    }
  };
}
