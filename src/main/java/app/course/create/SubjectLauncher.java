/*
 * Starts the subject-editing screen from a folder resource, a folder, a notebook, or a selection
 * of notebooks and notes. Each entry point fills an intent with a folder id, a title and a numeric
 * type code, or with a JSON payload and a type code, then starts the screen from the given
 * activity. A resource launch converts the resource to a folder and reuses the folder path.
 */
package app.course.create;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.config.ApiHosts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SubjectLauncher {

    /**
     * Format string whose two placeholders take the folder id first and then the title.
     */
    public static final String FACTORS_URL = ApiHosts.BASE_URL + "phone/coursecontroller/factors?type=hb&folderid=%s&title=%s";

    /**
     * 根据参数信息启动编辑主题的界面
     *
     * @param resource 文件夹资源
     */
    public static void startSubjectForResource(Activity activity, Resource resource) {
        if (resource == null) {
            return;
        }

        // The bridge's result is cast to FolderInfo, so a resource that maps to another type fails
        // here with a ClassCastException.
        FolderInfo folderInfo = (FolderInfo) ResourceClassBridge.toObjectByCataid(resource);
        startSubjectForFolder(activity, folderInfo);
    }

    /**
     * 跳转编辑主题界面
     *
     * @param folderInfo 文件夹对像
     */
    public static void startFolderSubjectEdit(Activity activity, FolderInfo folderInfo) {
        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        // Appending an empty string turns the id into text, so the screen receives folderId as a
        // string extra.
        intent.putExtra("folderId", folderInfo.getCfid() + "");
        intent.putExtra("title", folderInfo.getFolderName());
        // This type code is the only difference from startSubjectForFolder.
        intent.putExtra("type", 30723);
        activity.startActivity(intent);
    }

    /**
     * 跳转编辑主题界面
     *
     * @param folderInfo 文件夹对像
     */
    public static void startSubjectForFolder(Activity activity, FolderInfo folderInfo) {
        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        intent.putExtra("folderId", folderInfo.getCfid() + "");
        intent.putExtra("title", folderInfo.getFolderName());
        intent.putExtra("type", 30721);
        activity.startActivity(intent);
    }

    /**
     * 跳转编辑主题界面
     *
     * @param noteBook 笔记夹对像
     */
    public static void startSubjectForNoteBook(Activity activity, NoteBook noteBook) {
        if (noteBook == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        // Unlike the folder paths, the id is passed exactly as returned, with no string
        // conversion.
        intent.putExtra("folderId", noteBook.getCid());
        intent.putExtra("title", noteBook.getName());
        intent.putExtra("type", 30722);
        activity.startActivity(intent);
    }

    public static void startSubjectForNotes(Activity activity, ArrayList<NoteBook> selectNoteBooks, ArrayList<Note> selectNotes) {
        // The method returns only when both lists are null. If just one is null, or a list is
        // empty, the screen still starts, possibly with a payload that holds only the flag.
        if (selectNoteBooks == null && selectNotes == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("flag", "1");//1 是从笔记过来的
            // Example: two notebooks and a null notes list give one JSON object with flag "1", a
            // two-entry noteFolderList and no noteList key.
            if (selectNoteBooks != null && !selectNoteBooks.isEmpty()) {
                JSONArray nbArray = new JSONArray();
                for (NoteBook noteBook : selectNoteBooks) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", noteBook.getName());
                    jsonObject.put("noteFolderId", noteBook.getCid());
                    nbArray.put(jsonObject);
                }
                jsonObject1.put("noteFolderList", nbArray);
            }
            if (selectNotes != null && !selectNotes.isEmpty()) {
                JSONArray nArray = new JSONArray();
                for (Note note : selectNotes) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", note.getTitle());
                    jsonObject.put("noteId", note.getCid());
                    nArray.put(jsonObject);
                }
                jsonObject1.put("noteList", nArray);
            }
            // The whole selection becomes the single element of an outer array, which is then
            // serialised into the jsontext extra.
            jsonArray.put(jsonObject1);
            intent.putExtra("jsontext", NBSJSONArrayInstrumentation.toString(jsonArray));
            intent.putExtra("type", 30722);
            activity.startActivity(intent);
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and no screen is started, because
            // startActivity sits inside the try.
            e.printStackTrace();
        }
    }


}
