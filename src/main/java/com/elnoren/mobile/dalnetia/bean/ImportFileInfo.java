/*
 * Extends java.io.File with upload and import state, so a file entry carries its progress, speed,
 * media type and nested children, and the entries form a tree through childs. addChild keeps the
 * list and childCount in step, while the plain setters change only the stored value. Because File
 * is Serializable, these extra fields are serialized together with the path.
 */
package com.elnoren.mobile.dalnetia.bean;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ImportFileInfo extends File {
	/**
	 * Pins the serialization version, so saved instances are checked against this fixed id rather
	 * than one computed from the class shape.
	 */
	public static final long serialVersionUID = 8244583004983384890L;

	public int type;
	public int id;
	public int childCount;
	public int mediaType;
	public int progress;
	public int upload;//0 未上传 1已上传
	public String speed;
	public String uploadString;
	public boolean imported;
	/**
	 * Starts as an empty list, so children can be added straight away without a null check.
	 */
	public List<ImportFileInfo> childs = new ArrayList<>();

	public ImportFileInfo(File parent, String child) {
		super(parent, child);
	}

	public ImportFileInfo(String parent, String child) {
		super(parent, child);
	}

	public ImportFileInfo(String pathname) {
		super(pathname);
	}

	public ImportFileInfo(URI uri) {
		super(uri);
	}

	/**
	 * Appends and bumps the counter together; after three addChild calls on a fresh entry, childs
	 * has size 3 and childCount is 3.
	 */
	public void addChild(ImportFileInfo childInfo) {
		childs.add(childInfo);
		childCount++;
	}

	public int getChildCount() {
		return childCount;
	}

	public List<ImportFileInfo> getChilds() {
		return childs;
	}

	public int getId() {
		return id;
	}

	public int getMediaType() {
		return mediaType;
	}

	public int getProgress() {
		return progress;
	}

	public String getSpeed() {
		return speed;
	}

	public int getType() {
		return type;
	}

	public int getUpload() {
		return upload;
	}

	public String getUploadString() {
		return uploadString;
	}

	public boolean isImported() {
		return imported;
	}

	/**
	 * Overwrites the count without touching childs, so after this call the count and the list size
	 * can differ.
	 */
	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpload(int upload) {
		this.upload = upload;
	}

	public void setUploadString(String uploadString) {
		this.uploadString = uploadString;
	}
}
