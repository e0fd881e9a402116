/*
 * Turns a JSON object into a NoteInfo with Gson and, for a rich-text note or one whose JSON has
 * non-empty rtf_content, attaches an EditorData holding the note's id, attachments and title, the
 * rtf_content as HTML, the describes text and the logo as an image list. Other notes are returned
 * exactly as Gson parsed them.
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

public class NoteInfoTypeAdapter implements JsonDeserializer<NoteInfo>{

	@Override
	public NoteInfo deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		if(json==null)
			return null;
		// A separate Gson from GsonFactory parses the whole object instead of the given context;
		// the extra keys below are then read straight from the JSON object.
		Gson gson = GsonFactory.createBuilder().create();
		NoteInfo note = gson.fromJson(json, NoteInfo.class);
		JsonObject object = json.getAsJsonObject();
		JsonElement rtfContent = object.get("rtf_content");
		String htmlContent = null;
		if(rtfContent!=null&&!rtfContent.isJsonNull()){
			htmlContent = rtfContent.getAsString();
		}
		// Returns early only when both tests pass: isRtf 0 with rtf_content "<p>x</p>" still gets
		// editor data, and isRtf 1 with no rtf_content gets editor data whose content is null.
		if(note.getIsRtf()!=1&&TextUtils.isEmpty(htmlContent)){//不是富文本笔记时直接返回
			return note;
		}
		EditorData editorData = new EditorData();
		editorData.setId(note.getCid());
		editorData.setAttachmentList(note.getAttachment());
		// Attaching before filling is fine, since the note holds this same EditorData object that
		// the following setters change.
		note.setEditorData(editorData);
		editorData.setTitle(note.getTitle());
		editorData.setContent(htmlContent);
		JsonElement describes = object.get("describes");
		// A JSON null and a missing describes key are treated alike and leave describe unset.
		if(describes!=null&&!describes.isJsonNull()){
			editorData.setDescribe(describes.getAsString());
		}
		JsonElement logo = object.get("logo");
		if(logo!=null){
			String logoUrl = logo.getAsString();
			// A non-empty logo becomes a one-item image list; an empty string leaves the image
			// list unset.
			if(!TextUtils.isEmpty(logoUrl)){
				ArrayList<String> imgList = new ArrayList<String>();
				imgList.add(logoUrl);
				editorData.setImgList(imgList);
			}
		}
		return note;
	}

}
