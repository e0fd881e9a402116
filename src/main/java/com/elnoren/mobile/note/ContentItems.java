/*
 * Holds a note's body as an ordered list of NoteText and NoteImage items and converts it to and
 * from one string, where each image appears as IMG_PREFIX, its code and IMG_SUFFIX. The
 * setContentText variants parse that string into alternating text and image items. They resolve
 * each code through NoteImageDao and record the images in list_all_note_image. getContentText
 * serializes back, so updateItems is a parse of the list's own output.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.TopicImage;

import app.database2.NoteImageDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 存放笔记本的内容.内容可能是文字或图片
 *
 */
public class ContentItems extends ArrayList<Parcelable> {

    /**
     * A marker is a prefix followed by the first suffix after it; the code between them must be 32
     * to 65 characters long to count as an image.
     */
    public static final String IMG_PREFIX = "\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d";
    public static final String IMG_SUFFIX = "\uff09";
    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;

    public NoteImageDao sqliteNoteImgDao;
    /**
     * Filled only by the parsing methods and cleared at the start of each parse; adding or
     * removing items directly does not update it.
     */
    public ArrayList<NoteImage> list_all_note_image = new ArrayList<>();
    public Context mContext;

    public ContentItems(Context context) {
        mContext = context;
        sqliteNoteImgDao = NoteImageDao.getInstance(context);
    }

    /**
     * Every element that is not a NoteText is cast to NoteImage, so the list must hold only these
     * two types.
     */
    public String getContentText() {
        StringBuilder sb = new StringBuilder();
        for (Parcelable parcelable : this) {
            if (parcelable instanceof NoteText) {
                NoteText noteText = (NoteText) parcelable;
                sb.append(noteText.getText());
            } else {
                NoteImage image = (NoteImage) parcelable;
                sb.append(IMG_PREFIX).append(image.getCode()).append(IMG_SUFFIX);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the non-empty texts with newlines and drops images; for texts "a", "" and "b" the
     * result is "a\nb", with no trailing newline.
     */
    public String getTxtContentText() {
        StringBuilder sb = new StringBuilder();
        for (Parcelable parcelable : this) {
            if (parcelable instanceof NoteText) {
                NoteText noteText = (NoteText) parcelable;
                String text = noteText.getText();
                if (!TextUtils.isEmpty(text)) {
                    sb.append(text);
                    sb.append("\n");
                }
            }
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public void setContentText(String contentText) {
        clear();
        list_all_note_image.clear();
        // An empty input still yields one empty NoteText, so an editor always has a text item to
        // show.
        if (TextUtils.isEmpty(contentText)) {
            add(new NoteText(""));
            return;
        }
        int start = 0;
        int tmp = 0;
        // where the next marker search begins; tmp is where the pending text begins
        int searchFrom = 0;

        while (true) {

            start = contentText.indexOf(IMG_PREFIX, searchFrom);
            if (start == -1) {
                break;
            }

            // With no suffix after the prefix the loop stops, and the unmatched prefix stays in
            // the final text item.
            int end = contentText.indexOf(IMG_SUFFIX, start);
            if (end < 0) {
                break;
            }

            // A rejected marker only moves searchFrom, not tmp, so its characters stay in the
            // pending text. For example, a 20-character code ends up inside the next NoteText,
            // while a 36-character code becomes an image.
            int code_len = end - start - IMG_PREFIX.length();
            if (code_len < 32 || code_len > 65) {
                searchFrom = end + 1;
                continue;
            }

            String txt = contentText.substring(tmp, start);

            String code = contentText.substring(start + IMG_PREFIX.length(), end);
            //查询图片的url,不然找不到图片
            NoteImage noteImage = sqliteNoteImgDao.getById(code);
            // If there is no record, or the record has neither a local path nor a URL, a
            // placeholder carrying only the code is used, so every accepted marker still produces
            // an image item.
            if (noteImage == null || (TextUtils.isEmpty(noteImage.getLocalPath())
                    && TextUtils.isEmpty(noteImage.getImgUrl()))) {
                noteImage = new NoteImage();
                noteImage.setCode(code);
            }
            list_all_note_image.add(noteImage);
            searchFrom = end + 1;
            tmp = end + 1;
            // The text before each image is added even when it is empty, so items alternate text
            // and image. "A", a marker, then "B" gives NoteText("A"), the image, NoteText("B"); a
            // leading marker gives an empty first text.
            add(new NoteText(txt));
            add(noteImage);
        }

        // The remaining text after the last accepted marker always closes the list, so it also
        // ends with a text item.
        String lastTxt = contentText.substring(tmp, contentText.length());
        add(new NoteText(lastTxt));
    }

    /**
     * 设置内容文本字符串
     *
     * @param note
     */
    public void setContentText(Note note) {
        // A null note returns before clearing, leaving the current items untouched.
        if (note == null) return;
        clear();
        list_all_note_image.clear();

        String contentText = note.getContent();
        if (TextUtils.isEmpty(contentText)) {
            add(new NoteText(""));
            return;
        }
        int start = 0;
        int tmp = 0;
        // where the next marker search begins; tmp is where the pending text begins
        int searchFrom = 0;

        while (true) {

            start = contentText.indexOf(IMG_PREFIX, searchFrom);
            if (start == -1) {
                break;
            }

            int end = contentText.indexOf(IMG_SUFFIX, start);
            if (end < 0) {
                break;
            }

            int code_len = end - start - IMG_PREFIX.length();
            if (code_len < 32 || code_len > 65) {
                searchFrom = end + 1;
                continue;
            }

            String txt = contentText.substring(tmp, start);

            String code = contentText.substring(start + IMG_PREFIX.length(), end);
            //查询图片的url,不然找不到图片
            NoteImage noteImage = sqliteNoteImgDao.getById(code);
            // The database is checked first; only when it has no record is the note's own image
            // list searched by code.
            if (noteImage == null) {
                noteImage = getNoteImage(note.getImgs(), code);
            }
            if (noteImage == null || (TextUtils.isEmpty(noteImage.getLocalPath())
                    && TextUtils.isEmpty(noteImage.getImgUrl()))) {
                noteImage = new NoteImage();
                noteImage.setCode(code);
            }
            list_all_note_image.add(noteImage);

            /**
             * 重置tmp位置到当前位置，以免第二次遍历时从头开始，造成死循环
             */
            searchFrom = end + 1;
            tmp = end + 1;
            add(new NoteText(txt));
            add(noteImage);
        }

        String lastTxt = contentText.substring(tmp, contentText.length());
        add(new NoteText(lastTxt));
    }

    /**
     * 设置内容文本字符串
     */
    public void setContentText2(String contentText) {
        clear();
        list_all_note_image.clear();
        if (TextUtils.isEmpty(contentText)) {
            add(new NoteText(""));
            return;
        }
        int start = 0;
        int tmp = 0;
        // where the next marker search begins; tmp is where the pending text begins
        int searchFrom = 0;

        while (true) {

            start = contentText.indexOf(IMG_PREFIX, searchFrom);
            if (start == -1) {
                break;
            }

            int end = contentText.indexOf(IMG_SUFFIX, start);
            if (end < 0) {
                break;
            }

            int code_len = end - start - IMG_PREFIX.length();
            if (code_len < 32 || code_len > 65) {
                searchFrom = end + 1;
                continue;
            }

            String txt = contentText.substring(tmp, start);

            String code = contentText.substring(start + IMG_PREFIX.length(), end);
            NoteImage noteImage = new NoteImage();
            noteImage.setCode(code);
            list_all_note_image.add(noteImage);
            searchFrom = end + 1;
            tmp = end + 1;
            add(new NoteText(txt));
            add(noteImage);
        }
        NoteImageDao.getInstance(mContext).refreshFromIds(list_all_note_image);

        String lastTxt = contentText.substring(tmp, contentText.length());
        add(new NoteText(lastTxt));
    }

    /**
     * Takes the first text item with a non-blank line and uses its first such line, trimmed.
     * Anything longer than 30 characters is cut to 28 plus "...", so a 40-character line becomes
     * 31 characters. A note with no text but at least one image gets an image label instead.
     */
    public String createTitle() {
        String title = "";
        for (Parcelable parcelable : this) {
            if (parcelable instanceof NoteText) {
                NoteText noteText = (NoteText) parcelable;
                title = noteText.getText().trim();
                String[] titles = title.split("\n");
                for (String tmp : titles) {
                    if (!"".equals(tmp.trim())) {
                        title = tmp.trim();
                        break;
                    }
                }

                if (!TextUtils.isEmpty(title)) {
                    if (title.length() > 30) {
                        title = title.substring(0, 28) + "...";
                    }
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(title)) {
            ArrayList<NoteImage> images = getNoteImages();
            if (!images.isEmpty()) {
                title += "[图片]";
            }
        }

        return title;
    }

    /**
     * Scans the current items, so it reflects later edits, unlike getAllNoteImages, which returns
     * the live list from the last parse.
     */
    public ArrayList<NoteImage> getNoteImages() {
        ArrayList<NoteImage> images = new ArrayList<>();
        for (Parcelable parcelable : this) {
            if (parcelable instanceof NoteImage) {
                images.add((NoteImage) parcelable);
            }
        }
        return images;
    }

    public ArrayList<NoteImage> getAllNoteImages() {
        return list_all_note_image;
    }

    /**
     * 把图片信息更新到数据库
     */
    public void updateNoteImgDb() {
        // Saves only the images still present among the items, not everything recorded in
        // list_all_note_image.
        for (Parcelable parcelable : this) {
            if (parcelable instanceof NoteImage) {
                NoteImage noteImage = (NoteImage) parcelable;
                sqliteNoteImgDao.saveOrUpdate(noteImage);
            }
        }
    }

    /**
     * The round trip normalizes the list: adjacent text items merge into one, image records are
     * looked up again and the text/image alternation is restored.
     */
    public void updateItems() {
        setContentText(getContentText());
    }

    /**
     * Returns null for a null or empty list or an empty code; otherwise returns the first image
     * whose code matches.
     */
    private NoteImage getNoteImage(List<NoteImage> images, String imgCode) {
        if (images == null || images.isEmpty() || TextUtils.isEmpty(imgCode)) {
            return null;
        }
        for (NoteImage image : images) {
            if (TextUtils.equals(image.getCode(), imgCode)) {
                return image;
            }
        }
        return null;
    }

    /**
     * Any item that is not a NoteText is reported as an image.
     */
    public int getContentType(int position) {
        if (get(position) instanceof NoteText) {
            return CONTENT_TYPE_TEXT;
        } else {
            return CONTENT_TYPE_IMAGE;
        }
    }

    @Override
    public boolean isEmpty() {
        if (size() > 1) {
            return false;
        }
        Iterator<Parcelable> iterator = this.iterator();
        if (iterator.hasNext()) {
            Parcelable parcelable = iterator.next();
            if (parcelable instanceof NoteText) {
                NoteText text = (NoteText) parcelable;
                return TextUtils.isEmpty(text.getText().trim());
            }
            return false;
        } else {
            //empty
            return true;
        }
    }

}
