/*
 * Parses a JSON object into a plain Note with Gson, then for rich-text notes, or any note whose
 * JSON carries non-empty rtf_content, builds an EditorData from the note's id, attachments and
 * title plus the JSON keys rtf_content, describes and logo. A note that is neither comes back
 * exactly as Gson parsed it.
 */
package com.elnoren.mobile.note;

import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import app.json.GsonFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoteTypeAdapter implements JsonDeserializer<Note>{

	@Override
	public Note deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		if(json==null)
			return null;
		// Parsing uses a fresh Gson from GsonFactory, not the deserialization context, and then
		// reads rtf_content, describes and logo directly from the same JSON object.
		Gson gson = GsonFactory.createBuilder().create();
		Note note = gson.fromJson(json, Note.class);
		JsonObject object = json.getAsJsonObject();
		JsonElement rtfContent = object.get("rtf_content");
		String htmlContent = null;
		if(rtfContent!=null&&!rtfContent.isJsonNull()){
			htmlContent = rtfContent.getAsString();
		}
		// Returns early only when isRtf is not 1 and rtf_content is empty: isRtf 0 with
		// rtf_content "<p>a</p>" still builds editor data, and isRtf 1 without rtf_content builds
		// it with null content.
		if(note.getIsRtf()!=1&& TextUtils.isEmpty(htmlContent)){//不是富文本笔记时直接返回
			return note;
		}
		EditorData editorData = new EditorData();
		editorData.setId(note.getCid());
		editorData.setAttachmentList(note.getAttachment());
		// The note keeps a reference to this EditorData, so the values set on it after this line
		// still show up through the note.
		note.setEditorData(editorData);
		editorData.setTitle(note.getTitle());
		editorData.setContent(htmlContent);
		JsonElement describes = object.get("describes");
		// Absent and JSON-null describes both leave describe unset.
		if(describes!=null&&!describes.isJsonNull()){
			editorData.setDescribe(describes.getAsString());
		}
		JsonElement logo = object.get("logo");
		if(logo!=null){
			String logoUrl = logo.getAsString();
			// Only a non-empty logo string becomes the single entry of the image list; otherwise
			// no list is set.
			if(!TextUtils.isEmpty(logoUrl)){
				ArrayList<String> imgList = new ArrayList<String>();
				imgList.add(logoUrl);
				editorData.setImgList(imgList);
			}
		}
		return note;
	}



}
