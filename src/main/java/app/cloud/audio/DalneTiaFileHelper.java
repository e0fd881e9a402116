/*
 * Sorts cloud-disk files, attachments, YunPan entries and local files into kinds by their
 * extension: document, image, video, audio, archive, quiz and book. It maps each kind to an icon
 * drawable or an icon name, converts between the DalneTiaFile1, YunPan, Attachment,
 * AttDalneTiaFile and Resource models, and parses server JSON into DalneTiaFile1 lists. Ownership
 * and sharing questions are answered against the account AccountManager reports as current, so
 * that account must exist before those checks run. Local files are opened by MIME type: media go
 * to the in-app player or image viewer, books to the reader, and the rest to other installed apps
 * through a FileProvider chooser. All methods are static and keep no state, so they can be called
 * in any order.
 */
package app.cloud.audio;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.document.Book;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.widget.ReaderEx4Phone;
import com.gartetor.R;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.book.util.BookUtils;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import app.storage2.ToastUtil;
import app.startup.api.AttachmentConverter;

/**
 * Holds only static helpers and declares no fields, so no call depends on an instance, on earlier
 * calls or on shared state.
 */
@NBSInstrumented
public class DalneTiaFileHelper {
    public DalneTiaFileHelper() {
    }

    /**
     * Picks the attachment-style drawable for an AttDalneTiaFile. The extension is the suffix
     * field or, when that is blank, the text after the last dot of the name. It is lower-cased and
     * tested group by group in a fixed order: presentation, word, archive, image, video, audio,
     * then pdf, epub, spreadsheet, txt, pdz and que/ti. For example, a blank suffix with the name
     * "Report.PDF" gives "pdf" and icon_att_pdf. cdFile must not be null, since its suffix is read
     * before any check.
     */
    public static int getAttachmentIconRes(Context ctx, AttDalneTiaFile cdFile) {
        String ext = cdFile.getSuffix();
        if (StringUtils3.isBlank(ext)) {
            String name = cdFile.getName();
            if (StringUtils2.isNotEmpty(name)) {
                // With no dot, pos is -1 and ext stays blank. A name ending in a dot, such as
                // "notes.", yields an empty ext, which falls back to the blank suffix, so the
                // default icon is kept.
                int pos = name.lastIndexOf(".");
                if (pos >= 0) {
                    ext = name.substring(pos + 1);
                    if (!StringUtils2.isNotEmpty(ext)) {
                        ext = cdFile.getSuffix();
                    }
                }
            }
        }

        // Kept for a blank extension or one that matches no group below.
        int resId = com.elnoren.mobile.R.drawable.icon_att_default_cloudfile;
        if (!StringUtils3.isBlank(ext)) {
            // Lower-casing once here makes every comparison below case-insensitive, so "MP4" and
            // "mp4" map to the same icon.
            ext = ext.toLowerCase();
            // Each nested test excludes one group, so the first group that matches wins. Moving an
            // extension between groups changes the icon only where it is first tested.
            if (!StringUtils3.isEqual("ppt", ext) && !StringUtils3.isEqual("pptx", ext) && !StringUtils3.isEqual("pptm", ext)) {
                if (!StringUtils3.isEqual("doc", ext) && !StringUtils3.isEqual("docx", ext)) {
                    if (!StringUtils3.isEqual("rar", ext) && !StringUtils3.isEqual("zip", ext)) {
                        // psd and tiff count as pictures for the icon, although isImageCloudFile
                        // and isImageAttachment do not accept them as images.
                        if (!StringUtils3.isEqual("jpg", ext.toLowerCase()) && !StringUtils3.isEqual("png", ext.toLowerCase()) && !StringUtils3.isEqual("jpeg", ext.toLowerCase()) && !StringUtils3.isEqual("psd", ext.toLowerCase()) && !StringUtils3.isEqual("tiff", ext.toLowerCase()) && !StringUtils3.isEqual("gif", ext.toLowerCase()) && !StringUtils3.isEqual("bmp", ext.toLowerCase()) && !StringUtils3.isEqual("heic", ext)) {
                            // The same 17 video extensions that getVideoSuffixes lists, in the
                            // same order.
                            if (!StringUtils3.isEqual("mp4", ext.toLowerCase()) && !StringUtils3.isEqual("3gp", ext.toLowerCase()) && !StringUtils3.isEqual("avi", ext.toLowerCase()) && !StringUtils3.isEqual("rmvb", ext.toLowerCase()) && !StringUtils3.isEqual("rm", ext.toLowerCase()) && !StringUtils3.isEqual("asf", ext.toLowerCase()) && !StringUtils3.isEqual("divx", ext.toLowerCase()) && !StringUtils3.isEqual("mpg", ext.toLowerCase()) && !StringUtils3.isEqual("mpeg", ext.toLowerCase()) && !StringUtils3.isEqual("mpe", ext.toLowerCase()) && !StringUtils3.isEqual("mkv", ext.toLowerCase()) && !StringUtils3.isEqual("vob", ext.toLowerCase()) && !StringUtils3.isEqual("flv", ext.toLowerCase()) && !StringUtils3.isEqual("m4v", ext.toLowerCase()) && !StringUtils3.isEqual("mov", ext.toLowerCase()) && !StringUtils3.isEqual("f4v", ext.toLowerCase()) && !StringUtils3.isEqual("wmv", ext.toLowerCase())) {
                                // The same audio names that isAudioName accepts.
                                if (!StringUtils3.isEqual("mp3", ext.toLowerCase()) && !StringUtils3.isEqual("wav", ext.toLowerCase()) && !StringUtils3.isEqual("ogg", ext.toLowerCase()) && !StringUtils3.isEqual("amr", ext.toLowerCase()) && !StringUtils3.isEqual("mp3pro", ext.toLowerCase()) && !StringUtils3.isEqual("ra", ext.toLowerCase()) && !StringUtils3.isEqual("rma", ext.toLowerCase()) && !StringUtils3.isEqual("real", ext.toLowerCase()) && !StringUtils3.isEqual("midi", ext.toLowerCase()) && !StringUtils3.isEqual("mid", ext.toLowerCase()) && !StringUtils3.isEqual("mod", ext.toLowerCase()) && !StringUtils3.isEqual("flac", ext.toLowerCase()) && !StringUtils3.isEqual("ape", ext.toLowerCase()) && !StringUtils3.isEqual("aac", ext.toLowerCase()) && !StringUtils3.isEqual("aiff", ext.toLowerCase()) && !StringUtils3.isEqual("m4a", ext.toLowerCase()) && !StringUtils3.isEqual("wav", ext.toLowerCase()) && !StringUtils3.isEqual("wma", ext.toLowerCase())) {
                                    if (StringUtils3.isEqual("pdf", ext)) {
                                        resId = com.elnoren.mobile.R.drawable.icon_att_pdf;
                                    } else if (StringUtils3.isEqual("epub", ext)) {
                                        resId = com.elnoren.mobile.R.drawable.icon_att_epub;
                                    } else if (!StringUtils3.isEqual("xlsx", ext) && !StringUtils3.isEqual("xls", ext) && !StringUtils3.isEqual("xlsm", ext) && !StringUtils3.isEqual("xltm", ext) && !StringUtils3.isEqual("xlsb", ext)) {
                                        if (StringUtils3.isEqual("txt", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.icon_att_txt;
                                        } else if (StringUtils3.isEqual("pdz", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.icon_att_pdz;
                                        } else if (!StringUtils3.isEqual("que", ext) && !StringUtils3.isEqual("ti", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.icon_att_default_cloudfile;
                                        } else {
                                            resId = com.elnoren.mobile.R.drawable.ic_que_file;
                                        }
                                    } else {
                                        resId = com.elnoren.mobile.R.drawable.icon_att_excel;
                                    }
                                } else {
                                    resId = com.elnoren.mobile.R.drawable.ic_audio_file;
                                }
                            } else {
                                // The video drawable comes from com.gartetor.R, while every other
                                // icon here comes from com.elnoren.mobile.R.
                                resId = R.drawable.ic_video_file;
                            }
                        } else {
                            resId = com.elnoren.mobile.R.drawable.icon_att_pic;
                        }
                    } else {
                        resId = com.elnoren.mobile.R.drawable.icon_att_zip;
                    }
                } else {
                    resId = com.elnoren.mobile.R.drawable.icon_att_word;
                }
            } else {
                resId = com.elnoren.mobile.R.drawable.icon_att_ppt;
            }
        }

        return resId;
    }

    /**
     * Chooses the list-style drawable for a DalneTiaFile1. Files whose type is SPEED_CLASS or
     * COLLECT_CLASS return the micro-course icon before any extension is read. Otherwise the
     * suffix field, lower-cased, runs through the same group order as getAttachmentIconRes but
     * with the ic_*_file drawables. For example, the suffix "XLSM" becomes "xlsm" and gets
     * ic_excel_file. A blank suffix keeps ic_default_file.
     */
    public static int getCloudFileIconRes(Context ctx, DalneTiaFile1 dalneTiaFile) {

        // Checked first, so a micro-course entry whose suffix is mp4 still gets the micro-course
        // icon and not the video icon.
        if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())
                || StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name())) {
            return com.elnoren.mobile.R.drawable.ic_res_micro_course;
        }

        String ext = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(ext)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name)) {
                int pos = name.lastIndexOf(".");
                name.substring(pos + 1, name.length());
            }
        }

        // Returned unchanged when the suffix is blank or matches no group.
        int resId = com.elnoren.mobile.R.drawable.ic_default_file;
        if (!StringUtils3.isBlank(ext)) {
            ext = ext.toLowerCase();
            // The pdf, video, picture, rar, word and ppt drawables come from com.gartetor.R. epub,
            // txt, pdz, excel, audio, quiz and default come from com.elnoren.mobile.R.
            if (!StringUtils3.isEqual("ppt", ext) && !StringUtils3.isEqual("pptx", ext) && !StringUtils3.isEqual("pptm", ext)) {
                if (!StringUtils3.isEqual("doc", ext) && !StringUtils3.isEqual("docx", ext)) {
                    if (!StringUtils3.isEqual("rar", ext) && !StringUtils3.isEqual("zip", ext)) {
                        if (!StringUtils3.isEqual("jpg", ext) && !StringUtils3.isEqual("png", ext) && !StringUtils3.isEqual("jpeg", ext) && !StringUtils3.isEqual("psd", ext) && !StringUtils3.isEqual("tiff", ext) && !StringUtils3.isEqual("gif", ext) && !StringUtils3.isEqual("bmp", ext) && !StringUtils3.isEqual("heic", ext)) {
                            if (!StringUtils3.isEqual("mp4", ext) && !StringUtils3.isEqual("3gp", ext) && !StringUtils3.isEqual("avi", ext) && !StringUtils3.isEqual("rmvb", ext) && !StringUtils3.isEqual("rm", ext) && !StringUtils3.isEqual("asf", ext) && !StringUtils3.isEqual("divx", ext) && !StringUtils3.isEqual("mpg", ext) && !StringUtils3.isEqual("mpeg", ext) && !StringUtils3.isEqual("mpe", ext) && !StringUtils3.isEqual("mkv", ext) && !StringUtils3.isEqual("vob", ext) && !StringUtils3.isEqual("flv", ext) && !StringUtils3.isEqual("m4v", ext) && !StringUtils3.isEqual("mov", ext) && !StringUtils3.isEqual("f4v", ext) && !StringUtils3.isEqual("wmv", ext)) {
                                if (!StringUtils3.isEqual("mp3", ext) && !StringUtils3.isEqual("wav", ext) && !StringUtils3.isEqual("ogg", ext) && !StringUtils3.isEqual("amr", ext) && !StringUtils3.isEqual("mp3pro", ext) && !StringUtils3.isEqual("ra", ext) && !StringUtils3.isEqual("rma", ext) && !StringUtils3.isEqual("real", ext) && !StringUtils3.isEqual("midi", ext) && !StringUtils3.isEqual("mid", ext) && !StringUtils3.isEqual("mod", ext) && !StringUtils3.isEqual("flac", ext) && !StringUtils3.isEqual("ape", ext) && !StringUtils3.isEqual("aac", ext) && !StringUtils3.isEqual("aiff", ext) && !StringUtils3.isEqual("m4a", ext) && !StringUtils3.isEqual("wav", ext) && !StringUtils3.isEqual("wma", ext)) {
                                    if (StringUtils3.isEqual("pdf", ext)) {
                                        resId = R.drawable.ic_pdf_file;
                                    } else if (StringUtils3.isEqual("epub", ext)) {
                                        resId = com.elnoren.mobile.R.drawable.ic_epub_file;
                                    } else if (!StringUtils3.isEqual("xlsx", ext) && !StringUtils3.isEqual("xls", ext) && !StringUtils3.isEqual("xlsm", ext) && !StringUtils3.isEqual("xltm", ext) && !StringUtils3.isEqual("xlsb", ext)) {
                                        if (StringUtils3.isEqual("txt", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_txt_file;
                                        } else if (StringUtils3.isEqual("pdz", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_pdz_file;
                                        } else if (!StringUtils3.isEqual("que", ext) && !StringUtils3.isEqual("ti", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_default_file;
                                        } else {
                                            resId = com.elnoren.mobile.R.drawable.ic_que_file;
                                        }
                                    } else {
                                        resId = com.elnoren.mobile.R.drawable.ic_excel_file;
                                    }
                                } else {
                                    resId = com.elnoren.mobile.R.drawable.ic_audio_file;
                                }
                            } else {
                                resId = R.drawable.ic_video_file;
                            }
                        } else {
                            resId = R.drawable.ic_picture_file;
                        }
                    } else {
                        resId = R.drawable.ic_rar_file;
                    }
                } else {
                    resId = R.drawable.ic_word_file;
                }
            } else {
                resId = R.drawable.ic_ppt_file;
            }
        }

        return resId;
    }

    /**
     * True when the suffix field equals one of the nine entries in the array below. The suffix is
     * compared as stored, without lower-casing, so "PDF" does not match. A null cloudFile, or a
     * suffix matching no entry, gives false.
     */
    public static boolean isDocumentFile(DalneTiaFile1 cloudFile) {
        if (cloudFile == null) {
            return false;
        }
        String suffix = cloudFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = cloudFile.getName();
            if (!StringUtils3.isBlank(name)) {
                int pos = name.lastIndexOf(".");
                name.substring(pos + 1, name.length());
            }
        }

        boolean isfile = false;
        // Only this array decides the result. isOfficeFile uses the same list without pdf.
        String[] filetypes = new String[]{"pptx", "ppt", "doc", "docx", "pdf", "xlsx", "xlt", "xlsm", "xls"};
        List<String> filters = Arrays.asList(filetypes);
        Iterator<String> iterator = filters.iterator();

        // Stops at the first match; with no match, isfile stays false.
        while (iterator.hasNext()) {
            String filter = iterator.next();
            if (StringUtils3.isEqual(filter, suffix)) {
                isfile = true;
                break;
            }
        }

        return isfile;
    }

    /**
     * Files the cloud disk previews online: documents (office files and pdf) and images.
     */
    public static boolean isPreviewable(DalneTiaFile1 cloudFile) {
        // isDocumentFile compares the suffix without lower-casing, while isImageCloudFile
        // lower-cases it. So a "JPG" suffix is previewable and a "PDF" suffix is not.
        return isDocumentFile(cloudFile) || isImageCloudFile(cloudFile);
    }

    /**
     * True only when the suffix field, lower-cased, is "pdf". A null file or a blank suffix gives
     * false.
     */
    public static boolean isPdfCloudFile(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            String ext = cdFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cdFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : StringUtils3.isEqual("pdf", ext.toLowerCase());
        }
    }

    /**
     * YunPan counterpart of isPdfCloudFile, with the same rule: the lower-cased suffix must equal
     * "pdf".
     */
    public static boolean isPdfFile(YunPan pan) {
        if (pan == null) {
            return false;
        } else {
            String ext = pan.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = pan.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : StringUtils3.isEqual("pdf", ext.toLowerCase());
        }
    }

    /**
     * Accepts ppt and pptx from the lower-cased suffix. Unlike isPptFile, it does not accept pptm.
     */
    public static boolean isPptCloudFile(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            String ext = cdFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cdFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    name.substring(pos + 1, name.length());
                }
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                // Lower-cased first, so "PPTX" counts.
                return StringUtils3.isEqual("ppt", fileType) || StringUtils3.isEqual("pptx", fileType);
            }
        }
    }

    /**
     * Accepts ppt, pptx and pptm from the YunPan suffix, ignoring case. A null entry or a blank
     * suffix gives false.
     */
    public static boolean isPptFile(YunPan pan) {
        if (pan == null) {
            return false;
        } else {
            String ext = pan.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = pan.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : StringUtils3.isEqual("ppt", ext.toLowerCase()) || StringUtils3.isEqual("pptx", ext.toLowerCase()) || StringUtils3.isEqual("pptm", ext.toLowerCase());
        }
    }

    /**
     * Accepts doc and docx from the lower-cased YunPan suffix. Other word-processing extensions
     * give false.
     */
    public static boolean isWordFile(YunPan pan) {
        if (pan == null) {
            return false;
        } else {
            String ext = pan.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = pan.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : StringUtils3.isEqual("doc", ext.toLowerCase()) || StringUtils3.isEqual("docx", ext.toLowerCase());
        }
    }

    /**
     * Same matching as isDocumentFile over eight entries, with pdf left out. The suffix is
     * compared as stored, so "DOCX" gives false. Null gives false.
     */
    public static boolean isOfficeFile(DalneTiaFile1 cloudFile) {
        if (cloudFile == null) {
            return false;
        } else {
            String suffix = cloudFile.getSuffix();
            if (StringUtils3.isBlank(suffix)) {
                String name = cloudFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    name.substring(pos + 1, name.length());
                }
            }

            boolean isfile = false;
            // xlt is listed here, while isSpreadsheetFile and the icon methods use xltm instead.
            String[] filetypes = new String[]{"pptx", "ppt", "doc", "docx", "xlsx", "xlt", "xlsm", "xls"};
            List<String> filters = Arrays.asList(filetypes);
            Iterator<String> iterator = filters.iterator();

            while (iterator.hasNext()) {
                String filter = iterator.next();
                if (StringUtils3.isEqual(filter, suffix)) {
                    isfile = true;
                    break;
                }
            }

            return isfile;
        }
    }

    /**
     * Accepts the five spreadsheet extensions that also get the excel icon, compared lower-cased.
     * Null or a blank suffix gives false.
     */
    public static boolean isSpreadsheetFile(YunPan pan) {
        if (pan == null) {
            return false;
        } else {
            String ext = pan.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = pan.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                return StringUtils3.isEqual("xlsx", fileType) || StringUtils3.isEqual("xls", fileType) || StringUtils3.isEqual("xlsm", fileType) || StringUtils3.isEqual("xltm", fileType) || StringUtils3.isEqual("xlsb", fileType);
            }
        }
    }

    /**
     * Accepts jpg, png, jpeg, gif, bmp and heic, lower-cased. psd and tiff get the picture icon
     * but return false here.
     */
    public static boolean isImageFile(YunPan pan) {
        if (pan == null) {
            return false;
        } else {
            String ext = pan.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = pan.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : StringUtils3.isEqual("jpg", ext.toLowerCase()) || StringUtils3.isEqual("png", ext.toLowerCase()) || StringUtils3.isEqual("jpeg", ext.toLowerCase()) || StringUtils3.isEqual("gif", ext.toLowerCase()) || StringUtils3.isEqual("bmp", ext.toLowerCase()) || StringUtils3.isEqual("heic", ext.toLowerCase());
        }
    }

    /**
     * Matches the lower-cased YunPan suffix against the 17 video extensions that getVideoSuffixes
     * lists. A null entry or a blank suffix gives false.
     */
    public static boolean isVideoPan(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        } else {
            String ext = yunPan.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = yunPan.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                return StringUtils3.isEqual("mp4", fileType) || StringUtils3.isEqual("3gp", fileType) || StringUtils3.isEqual("avi", fileType) || StringUtils3.isEqual("rmvb", fileType) || StringUtils3.isEqual("rm", fileType) || StringUtils3.isEqual("asf", fileType) || StringUtils3.isEqual("divx", fileType) || StringUtils3.isEqual("mpg", fileType) || StringUtils3.isEqual("mpeg", fileType) || StringUtils3.isEqual("mpe", fileType) || StringUtils3.isEqual("mkv", fileType) || StringUtils3.isEqual("vob", fileType) || StringUtils3.isEqual("flv", fileType) || StringUtils3.isEqual("m4v", fileType) || StringUtils3.isEqual("mov", fileType) || StringUtils3.isEqual("f4v", fileType) || StringUtils3.isEqual("wmv", fileType);
            }
        }
    }

    /**
     * DalneTiaFile1 counterpart of isImageFile, with the same six extensions, compared
     * lower-cased.
     */
    public static boolean isImageCloudFile(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            String ext = cdFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cdFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    name.substring(pos + 1, name.length());
                }
            }

            return StringUtils3.isBlank(ext) ? false : StringUtils3.isEqual("jpg", ext.toLowerCase()) || StringUtils3.isEqual("png", ext.toLowerCase()) || StringUtils3.isEqual("jpeg", ext.toLowerCase()) || StringUtils3.isEqual("gif", ext.toLowerCase()) || StringUtils3.isEqual("bmp", ext.toLowerCase()) || StringUtils3.isEqual("heic", ext.toLowerCase());
        }
    }

    /**
     * Whether the attachment's file is an image (jpg, png, jpeg, gif, bmp or heic), by its suffix,
     * else by the extension of its name.
     */
    public static boolean isImageAttachment(AttDalneTiaFile cdFile) {
        if (cdFile == null) {
            return false;
        }
        String ext = cdFile.getSuffix();
        if (StringUtils3.isBlank(ext)) {
            String name = cdFile.getName();
            // Example: a blank suffix with the name "scan.HEIC" gives "HEIC", which is lowered to
            // "heic", so the result is true. A name without a dot leaves ext blank and returns
            // false.
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                ext = name.substring(name.lastIndexOf(".") + 1);
            }
        }
        if (StringUtils3.isBlank(ext)) {
            return false;
        }
        String fileType = ext.toLowerCase();
        return StringUtils3.isEqual("jpg", fileType) || StringUtils3.isEqual("png", fileType) || StringUtils3.isEqual("jpeg", fileType) || StringUtils3.isEqual("gif", fileType) || StringUtils3.isEqual("bmp", fileType) || StringUtils3.isEqual("heic", fileType);
    }

    /**
     * Uses the same extension rule and group order as getAttachmentIconRes, but returns a drawable
     * name from the ic_*_file family instead of a resource id. heic is not in the picture group
     * here, so a heic file falls through to "ic_default_file". cdFile must not be null.
     */
    public static String getAttIconName(AttDalneTiaFile cdFile) {
        String ext = cdFile.getSuffix();
        if (StringUtils3.isBlank(ext)) {
            String name = cdFile.getName();
            if (StringUtils2.isNotEmpty(name)) {
                int pos = name.lastIndexOf(".");
                if (pos >= 0) {
                    ext = name.substring(pos + 1);
                    if (!StringUtils2.isNotEmpty(ext)) {
                        ext = cdFile.getSuffix();
                    }
                }
            }
        }

        // Returned for a blank extension or one that no group matches.
        String iconName = "ic_default_file";
        if (!StringUtils3.isBlank(ext)) {
            ext = ext.toLowerCase();
            if (!StringUtils3.isEqual("ppt", ext) && !StringUtils3.isEqual("pptx", ext) && !StringUtils3.isEqual("pptm", ext)) {
                if (!StringUtils3.isEqual("doc", ext) && !StringUtils3.isEqual("docx", ext)) {
                    if (!StringUtils3.isEqual("rar", ext) && !StringUtils3.isEqual("zip", ext)) {
                        if (!StringUtils3.isEqual("jpg", ext.toLowerCase()) && !StringUtils3.isEqual("png", ext.toLowerCase()) && !StringUtils3.isEqual("jpeg", ext.toLowerCase()) && !StringUtils3.isEqual("psd", ext.toLowerCase()) && !StringUtils3.isEqual("tiff", ext.toLowerCase()) && !StringUtils3.isEqual("gif", ext.toLowerCase()) && !StringUtils3.isEqual("bmp", ext.toLowerCase())) {
                            if (!StringUtils3.isEqual("mp4", ext.toLowerCase()) && !StringUtils3.isEqual("3gp", ext.toLowerCase()) && !StringUtils3.isEqual("avi", ext.toLowerCase()) && !StringUtils3.isEqual("rmvb", ext.toLowerCase()) && !StringUtils3.isEqual("rm", ext.toLowerCase()) && !StringUtils3.isEqual("asf", ext.toLowerCase()) && !StringUtils3.isEqual("divx", ext.toLowerCase()) && !StringUtils3.isEqual("mpg", ext.toLowerCase()) && !StringUtils3.isEqual("mpeg", ext.toLowerCase()) && !StringUtils3.isEqual("mpe", ext.toLowerCase()) && !StringUtils3.isEqual("mkv", ext.toLowerCase()) && !StringUtils3.isEqual("vob", ext.toLowerCase()) && !StringUtils3.isEqual("flv", ext.toLowerCase()) && !StringUtils3.isEqual("m4v", ext.toLowerCase()) && !StringUtils3.isEqual("mov", ext.toLowerCase()) && !StringUtils3.isEqual("f4v", ext.toLowerCase()) && !StringUtils3.isEqual("wmv", ext.toLowerCase())) {
                                if (!StringUtils3.isEqual("mp3", ext.toLowerCase()) && !StringUtils3.isEqual("wav", ext.toLowerCase()) && !StringUtils3.isEqual("ogg", ext.toLowerCase()) && !StringUtils3.isEqual("amr", ext.toLowerCase()) && !StringUtils3.isEqual("mp3pro", ext.toLowerCase()) && !StringUtils3.isEqual("ra", ext.toLowerCase()) && !StringUtils3.isEqual("rma", ext.toLowerCase()) && !StringUtils3.isEqual("real", ext.toLowerCase()) && !StringUtils3.isEqual("midi", ext.toLowerCase()) && !StringUtils3.isEqual("mid", ext.toLowerCase()) && !StringUtils3.isEqual("mod", ext.toLowerCase()) && !StringUtils3.isEqual("flac", ext.toLowerCase()) && !StringUtils3.isEqual("ape", ext.toLowerCase()) && !StringUtils3.isEqual("aac", ext.toLowerCase()) && !StringUtils3.isEqual("aiff", ext.toLowerCase()) && !StringUtils3.isEqual("m4a", ext.toLowerCase()) && !StringUtils3.isEqual("wav", ext.toLowerCase()) && !StringUtils3.isEqual("wma", ext.toLowerCase())) {
                                    if (StringUtils3.isEqual("pdf", ext)) {
                                        iconName = "ic_pdf_file";
                                    } else if (StringUtils3.isEqual("epub", ext)) {
                                        iconName = "ic_epub_file";
                                    } else if (!StringUtils3.isEqual("xlsx", ext) && !StringUtils3.isEqual("xls", ext) && !StringUtils3.isEqual("xlsm", ext) && !StringUtils3.isEqual("xltm", ext) && !StringUtils3.isEqual("xlsb", ext)) {
                                        if (StringUtils3.isEqual("txt", ext)) {
                                            iconName = "ic_txt_file";
                                        } else if (StringUtils3.isEqual("pdz", ext)) {
                                            iconName = "ic_pdz_file";
                                        } else if (!StringUtils3.isEqual("que", ext) && !StringUtils3.isEqual("ti", ext)) {
                                            iconName = "ic_default_file";
                                        } else {
                                            iconName = "ic_que_file";
                                        }
                                    } else {
                                        iconName = "ic_excel_file";
                                    }
                                } else {
                                    iconName = "ic_audio_file";
                                }
                            } else {
                                iconName = "ic_video_file";
                            }
                        } else {
                            iconName = "ic_picture_file";
                        }
                    } else {
                        iconName = "ic_rar_file";
                    }
                } else {
                    iconName = "ic_word_file";
                }
            } else {
                iconName = "ic_ppt_file";
            }
        }

        return iconName;
    }

    /**
     * Decides by ownership only. When share info is present, it is true only when the share has a
     * rw entry and the current account's puid equals the share owner. Without share info, it is
     * true when the current puid equals the file's puid. Null gives false.
     */
    public static boolean isCollectOrSpeedClass(DalneTiaFile1 file) {
        if (file == null) {
            return false;
        } else if (file.getShareInfo() != null) {
            // A share without a rw entry gives false even for its owner.
            return file.getShareInfo().getRw() == null ? false : StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getShareInfo().getOwner());
        } else {
            // Objects.equals counts two null puids as equal, so this gives true in that case.
            return !Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getPuid()) ? false : true;
        }
    }

    /**
     * Compares who owns two files. A null on either side gives false. When both carry share info,
     * it is true if the current user owns the old file's share and that owner differs from the new
     * file's puid. Otherwise it compares the two puids directly.
     */
    public static boolean isOwnerDiffer(DalneTiaFile1 oldFile, DalneTiaFile1 newFile) {
        if (newFile == null) {
            return false;
        } else if (oldFile == null) {
            return false;
        } else if (oldFile.getShareInfo() != null && newFile.getShareInfo() != null) {
            // Example: old share owner "5", current puid "5" and new puid "8" give true. Old owner
            // "5" with current puid "6" gives false.
            return Objects.equals(oldFile.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid()) && !StringUtils3.isEqual(oldFile.getShareInfo().getOwner(), newFile.getPuid());
        } else {
            // Used when either side lacks share info. Puids "7" and "9" give true, and equal puids
            // give false.
            return !Objects.equals(oldFile.getPuid(), newFile.getPuid());
        }
    }

    /**
     * Parses a server reply into cloud files. The "typeflag" field picks how each element of the
     * "info" array is read. Every returned entry gets its parentPath normalised and the given
     * account's puid. Null is returned for empty input, a missing or unknown flag, or any JSON
     * error. An empty array gives an empty list.
     */
    public static ArrayList<DalneTiaFile1> parseFileList(String json, Account currentAccount) {
        ArrayList<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
        // Empty input gives null, not the empty list created above, so callers must handle both.
        if (StringUtils3.isEmpty(json)) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // CX_SELECT_CLOUDRES and CXWEB_DATA_TYPE_RESLIB_PPT hold DalneTiaFile1 objects,
                // and CXWEB_DATA_TYPE_RESLIB_RESOURCE holds Resource objects. Any other flag gives
                // null.
                String typeFlag = jsonObject.optString("typeflag");
                if (StringUtils3.isEmpty(typeFlag)) {
                    return null;
                } else {
                    int i;
                    JSONArray resArray;
                    JSONObject object;
                    Gson gson;
                    String objStr;
                    DalneTiaFile1 cd;
                    if (Objects.equals("CX_SELECT_CLOUDRES", typeFlag) || Objects.equals("CXWEB_DATA_TYPE_RESLIB_PPT", typeFlag)) {
                        // A missing "info" becomes an empty string, which JSONArray rejects. The
                        // JSONException is caught below, and null is returned.
                        String info = jsonObject.optString("info");
                        resArray = new JSONArray(info);

                        for (i = 0; i < resArray.length(); ++i) {
                            object = resArray.optJSONObject(i);
                            gson = GsonProvider.getGson();
                            // The NBS instrumentation helpers are used for toString and fromJson
                            // whenever the JSON object and gson are non-null.
                            objStr = !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object);
                            cd = !(gson instanceof Gson) ? gson.fromJson(objStr, DalneTiaFile1.class) : NBSGsonInstrumentation.fromJson(gson, objStr, DalneTiaFile1.class);
                            // Makes parentPath carry the entry's own objectId. An empty
                            // parentPath, or one whose text lacks "objectId", is replaced by
                            // {"objectId":"<id>"}. For id "f1" and an empty parentPath, the result
                            // is {"objectId":"f1"}. A parentPath already containing "objectId" is
                            // kept, and entries with no objectId keep theirs.
                            if (!StringUtils3.isEmpty(cd.getObjectId())) {
                                String parentPath = cd.getParentPath();
                                JSONObject objectWrapper = new JSONObject();
                                objectWrapper.put("objectId", cd.getObjectId());
                                if (StringUtils3.isEmpty(parentPath)) {
                                    cd.setParentPath(NBSJSONObjectInstrumentation.toString(objectWrapper));
                                } else if (!parentPath.contains("objectId")) {
                                    cd.setParentPath(NBSJSONObjectInstrumentation.toString(objectWrapper));
                                }
                            }

                            // Every entry gets the passed account's puid, whatever the JSON held.
                            // currentAccount must not be null.
                            cd.setPuid(currentAccount.getPuid());
                            dalneTiaFiles.add(cd);
                        }

                        return dalneTiaFiles;
                    } else if (Objects.equals("CXWEB_DATA_TYPE_RESLIB_RESOURCE", typeFlag)) {
                        String info = jsonObject.optString("info");
                        resArray = new JSONArray(info);

                        for (i = 0; i < resArray.length(); ++i) {
                            object = resArray.optJSONObject(i);
                            gson = GsonProvider.getGson();
                            objStr = !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object);
                            Resource res = !(gson instanceof Gson) ? gson.fromJson(objStr, Resource.class) : NBSGsonInstrumentation.fromJson(gson, objStr, Resource.class);
                            // A null from fromResource skips the element, so the list can be
                            // shorter than the array.
                            cd = fromResource(res);
                            if (cd != null) {
                                if (!StringUtils3.isEmpty(cd.getObjectId())) {
                                    String parentPath = cd.getParentPath();
                                    JSONObject objectWrapper = new JSONObject();
                                    objectWrapper.put("objectId", cd.getObjectId());
                                    if (StringUtils3.isEmpty(parentPath)) {
                                        cd.setParentPath(NBSJSONObjectInstrumentation.toString(objectWrapper));
                                    } else if (!parentPath.contains("objectId")) {
                                        cd.setParentPath(NBSJSONObjectInstrumentation.toString(objectWrapper));
                                    }
                                }

                                cd.setPuid(currentAccount.getPuid());
                                dalneTiaFiles.add(cd);
                            }
                        }

                        return dalneTiaFiles;
                    } else {
                        return null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Opens a local path with no cloud-file metadata and no statistics, through openLocalFile.
     */
    public static void openFileByPath(Context activity, String path, String ext) {
        openFileWithAnalysis(activity, path, ext, (YunPanAnalysis) null);
    }

    /**
     * Passes a null cdFile, so a book opened this way gets no book source and no extras.
     */
    public static void openFileWithAnalysis(Context ctx, String path, String ext, YunPanAnalysis yunPanAnalysis) {
        openLocalFile(ctx, (DalneTiaFile1) null, path, ext, yunPanAnalysis);
    }

    /**
     * Opens a local file in the viewer that fits its MIME type. A missing file, or a null ext with
     * no known type, shows a toast. Video and audio go to SsvideoPlayerActivity and images to
     * TopicImageViewerActivity. Book formats go to the reader through a CBook, other documents to
     * ReaderEx4Phone, and everything else to openWithSystemApp. cdFile and yunPanAnalysis may be
     * null; they only add book metadata.
     */
    public static void openLocalFile(Context ctx, DalneTiaFile1 cdFile, String path, String ext, YunPanAnalysis yunPanAnalysis) {
        File file = new File(path);
        if (file.exists()) {
            // The MIME type comes from the absolute path. The ext argument is only checked for
            // null and used to choose the book formats below.
            String fileType = FileSizeFormatter.getMimeType(file.getAbsolutePath());
            // A null ext or an empty MIME type ends in the unsupported-format toast, without
            // opening anything.
            if (ext != null && !StringUtils3.isEmpty(fileType)) {
                Intent intent;
                // Each branch holds when FileSizeFormatter's getter for that kind returns the type
                // it was given. The order (video, audio, image, document) decides which branch
                // wins when more than one would match.
                if (StringUtils3.isEqual(fileType, FileSizeFormatter.getVideoMimeType(fileType))) {
                    intent = new Intent(ctx, SsvideoPlayerActivity.class);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.fromFile(file));
                    if (!Activity.class.isInstance(ctx)) {
                        // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity. The
                        // same applies to every other use of it in this class.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    ctx.startActivity(intent);
                } else if (StringUtils3.isEqual(fileType, FileSizeFormatter.getAudioMimeType(fileType))) {
                    intent = new Intent(ctx, SsvideoPlayerActivity.class);
                    intent.setData(Uri.fromFile(file));
                    intent.setAction("android.intent.action.VIEW");
                    if (!Activity.class.isInstance(ctx)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    ctx.startActivity(intent);
                } else if (StringUtils3.isEqual(fileType, FileSizeFormatter.getImageMimeType(fileType))) {
                    // The viewer gets a one-item list holding the file's path and starts at index
                    // 0.
                    ArrayList<String> list = new ArrayList<>();
                    Uri uri = Uri.fromFile(file);
                    uri.getPath();
                    list.add(Uri.fromFile(file).getPath());
                    TopicImageViewerActivity.startWithUrls(ctx, list, 0);
                } else if (StringUtils3.isEqual(fileType, FileSizeFormatter.getDocumentMimeType(fileType))) {
                    // Compared ignoring case, so "PDF" or "Epub" take the book path.
                    if (!StringUtils3.isEqualIgnoreCase(ext, "epub") && !StringUtils3.isEqualIgnoreCase(ext, "txt") && !StringUtils3.isEqualIgnoreCase(ext, "pdzx") && !StringUtils3.isEqualIgnoreCase(ext, "pdz") && !StringUtils3.isEqualIgnoreCase(ext, "pdg") && !StringUtils3.isEqualIgnoreCase(ext, "pdf")) {
                        if (!StringUtils3.isEqualIgnoreCase("log", ext)) {
                            // Document types other than the book formats and log open in
                            // ReaderEx4Phone.
                            intent = new Intent(ctx, ReaderEx4Phone.class);
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.fromFile(file));
                            if (!Activity.class.isInstance(ctx)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            ctx.startActivity(intent);
                        } else {
                            // A log file is handed to another installed app instead of the in-app
                            // reader.
                            openWithSystemApp(ctx, file, fileType);
                        }
                    } else {
                        // Book path: the Book records the local path. When yunPanAnalysis is
                        // given, it also records the object id, source and extension used for
                        // statistics.
                        Book book = new Book();
                        book.setBookPath(path);
                        if (yunPanAnalysis != null) {
                            book.setSsid(yunPanAnalysis.getObjectId());
                            book.statisticFrom = yunPanAnalysis.getBookFrom();
                            book.statisticExt = yunPanAnalysis.getExt();
                        }

                        if (cdFile != null) {
                            // When a cloud file is given, the book is marked with source 14, and
                            // the whole cdFile, serialized with GsonFactory, is stored as its
                            // extras.
                            book.setBook_source(14);
                            String extras = GsonFactory.toJson(cdFile);
                            book.setExtras(extras);
                        }

                        CBook cBook = BookUtils.createCBook(ctx, book, file);
                        // If createCBook returns null, nothing is opened and no message is
                        // shown.
                        if (cBook != null) {
                            Intent intent1 = CReader.getOpenBookIntent(ctx, cBook);
                            if (!Activity.class.isInstance(ctx)) {
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            ctx.startActivity(intent1);
                        }
                    }
                } else {
                    // Types none of the four kinds claim go to other apps through the FileProvider
                    // chooser.
                    openWithSystemApp(ctx, file, fileType);
                }
            } else {
                ToastUtils2.showToast(ctx, "不支持打开的文件格式");
            }
        } else {
            ToastUtils2.showToast(ctx, "文件路径不存在");
        }

    }

    /**
     * Icon for a YunPan. It uses the suffix when not blank, else the text after the name's last
     * dot. A name with no dot, or ending in a dot, leaves ext null and keeps the default icon.
     * Group order and drawables match getCloudFileIconRes, without the micro-course check.
     * Example: an empty suffix with the name "clip.MOV" gives "mov" and ic_video_file. yunPan must
     * not be null.
     */
    public static int getPanFileIconRes(Context ctx, YunPan yunPan) {
        String ext = null;
        if (!StringUtils3.isBlank(yunPan.getSuffix())) {
            ext = yunPan.getSuffix();
        } else {
            String name = yunPan.getName();
            if (StringUtils2.isNotEmpty(name)) {
                int pos = name.lastIndexOf(".");
                if (pos >= 0) {
                    // An empty result, from a trailing dot, is reset to null so the default icon
                    // is kept.
                    ext = name.substring(pos + 1);
                    if (!StringUtils2.isNotEmpty(ext)) {
                        ext = null;
                    }
                }
            }
        }

        int resId = com.elnoren.mobile.R.drawable.ic_default_file;
        if (!StringUtils3.isBlank(ext)) {
            ext = ext.toLowerCase();
            if (!StringUtils3.isEqual("ppt", ext) && !StringUtils3.isEqual("pptx", ext) && !StringUtils3.isEqual("pptm", ext)) {
                if (!StringUtils3.isEqual("doc", ext) && !StringUtils3.isEqual("docx", ext)) {
                    if (!StringUtils3.isEqual("rar", ext) && !StringUtils3.isEqual("zip", ext)) {
                        if (!StringUtils3.isEqual("jpg", ext.toLowerCase()) && !StringUtils3.isEqual("png", ext.toLowerCase()) && !StringUtils3.isEqual("jpeg", ext.toLowerCase()) && !StringUtils3.isEqual("psd", ext.toLowerCase()) && !StringUtils3.isEqual("tiff", ext.toLowerCase()) && !StringUtils3.isEqual("gif", ext.toLowerCase()) && !StringUtils3.isEqual("bmp", ext.toLowerCase()) && !StringUtils3.isEqual("heic", ext)) {
                            if (!StringUtils3.isEqual("mp4", ext.toLowerCase()) && !StringUtils3.isEqual("3gp", ext.toLowerCase()) && !StringUtils3.isEqual("avi", ext.toLowerCase()) && !StringUtils3.isEqual("rmvb", ext.toLowerCase()) && !StringUtils3.isEqual("rm", ext.toLowerCase()) && !StringUtils3.isEqual("asf", ext.toLowerCase()) && !StringUtils3.isEqual("divx", ext.toLowerCase()) && !StringUtils3.isEqual("mpg", ext.toLowerCase()) && !StringUtils3.isEqual("mpeg", ext.toLowerCase()) && !StringUtils3.isEqual("mpe", ext.toLowerCase()) && !StringUtils3.isEqual("mkv", ext.toLowerCase()) && !StringUtils3.isEqual("vob", ext.toLowerCase()) && !StringUtils3.isEqual("flv", ext.toLowerCase()) && !StringUtils3.isEqual("m4v", ext.toLowerCase()) && !StringUtils3.isEqual("mov", ext.toLowerCase()) && !StringUtils3.isEqual("f4v", ext.toLowerCase()) && !StringUtils3.isEqual("wmv", ext.toLowerCase())) {
                                if (!StringUtils3.isEqual("mp3", ext.toLowerCase()) && !StringUtils3.isEqual("wav", ext.toLowerCase()) && !StringUtils3.isEqual("ogg", ext.toLowerCase()) && !StringUtils3.isEqual("amr", ext.toLowerCase()) && !StringUtils3.isEqual("mp3pro", ext.toLowerCase()) && !StringUtils3.isEqual("ra", ext.toLowerCase()) && !StringUtils3.isEqual("rma", ext.toLowerCase()) && !StringUtils3.isEqual("real", ext.toLowerCase()) && !StringUtils3.isEqual("midi", ext.toLowerCase()) && !StringUtils3.isEqual("mid", ext.toLowerCase()) && !StringUtils3.isEqual("mod", ext.toLowerCase()) && !StringUtils3.isEqual("flac", ext.toLowerCase()) && !StringUtils3.isEqual("ape", ext.toLowerCase()) && !StringUtils3.isEqual("aac", ext.toLowerCase()) && !StringUtils3.isEqual("aiff", ext.toLowerCase()) && !StringUtils3.isEqual("m4a", ext.toLowerCase()) && !StringUtils3.isEqual("wav", ext.toLowerCase()) && !StringUtils3.isEqual("wma", ext.toLowerCase())) {
                                    if (StringUtils3.isEqual("pdf", ext)) {
                                        resId = R.drawable.ic_pdf_file;
                                    } else if (StringUtils3.isEqual("epub", ext)) {
                                        resId = com.elnoren.mobile.R.drawable.ic_epub_file;
                                    } else if (!StringUtils3.isEqual("xlsx", ext) && !StringUtils3.isEqual("xls", ext) && !StringUtils3.isEqual("xlsm", ext) && !StringUtils3.isEqual("xltm", ext) && !StringUtils3.isEqual("xlsb", ext)) {
                                        if (StringUtils3.isEqual("txt", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_txt_file;
                                        } else if (StringUtils3.isEqual("pdz", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_pdz_file;
                                        } else if (!StringUtils3.isEqual("que", ext) && !StringUtils3.isEqual("ti", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_default_file;
                                        } else {
                                            resId = com.elnoren.mobile.R.drawable.ic_que_file;
                                        }
                                    } else {
                                        resId = com.elnoren.mobile.R.drawable.ic_excel_file;
                                    }
                                } else {
                                    resId = com.elnoren.mobile.R.drawable.ic_audio_file;
                                }
                            } else {
                                resId = R.drawable.ic_video_file;
                            }
                        } else {
                            resId = R.drawable.ic_picture_file;
                        }
                    } else {
                        resId = R.drawable.ic_rar_file;
                    }
                } else {
                    resId = R.drawable.ic_word_file;
                }
            } else {
                resId = R.drawable.ic_ppt_file;
            }
        }

        return resId;
    }

    /**
     * Icon for a local file, read from its name only. With no dot, lastIndexOf is -1, so the whole
     * name is the extension: "Makefile" becomes "makefile" and gets ic_default_file. heic is not
     * in the picture group here. file must not be null.
     */
    public static int getLocalFileIconRes(Context ctx, File file) {
        String name = file.getName();
        int pos = name.lastIndexOf(".");
        // For "photo.JPG" this gives "JPG", lower-cased below to "jpg", which gets
        // ic_picture_file.
        String ext = name.substring(pos + 1, name.length());
        int resId = com.elnoren.mobile.R.drawable.ic_default_file;
        if (!StringUtils3.isBlank(ext)) {
            ext = ext.toLowerCase();
            if (!StringUtils3.isEqual("ppt", ext) && !StringUtils3.isEqual("pptx", ext) && !StringUtils3.isEqual("pptm", ext)) {
                if (!StringUtils3.isEqual("doc", ext) && !StringUtils3.isEqual("docx", ext)) {
                    if (!StringUtils3.isEqual("rar", ext) && !StringUtils3.isEqual("zip", ext)) {
                        if (!StringUtils3.isEqual("jpg", ext) && !StringUtils3.isEqual("png", ext) && !StringUtils3.isEqual("jpeg", ext) && !StringUtils3.isEqual("psd", ext) && !StringUtils3.isEqual("tiff", ext) && !StringUtils3.isEqual("gif", ext) && !StringUtils3.isEqual("bmp", ext)) {
                            if (!StringUtils3.isEqual("mp4", ext) && !StringUtils3.isEqual("3gp", ext) && !StringUtils3.isEqual("avi", ext) && !StringUtils3.isEqual("rmvb", ext) && !StringUtils3.isEqual("rm", ext) && !StringUtils3.isEqual("asf", ext) && !StringUtils3.isEqual("divx", ext) && !StringUtils3.isEqual("mpg", ext) && !StringUtils3.isEqual("mpeg", ext) && !StringUtils3.isEqual("mpe", ext) && !StringUtils3.isEqual("mkv", ext) && !StringUtils3.isEqual("vob", ext) && !StringUtils3.isEqual("flv", ext) && !StringUtils3.isEqual("m4v", ext) && !StringUtils3.isEqual("mov", ext) && !StringUtils3.isEqual("f4v", ext) && !StringUtils3.isEqual("wmv", ext)) {
                                if (!StringUtils3.isEqual("mp3", ext) && !StringUtils3.isEqual("wav", ext) && !StringUtils3.isEqual("ogg", ext) && !StringUtils3.isEqual("amr", ext) && !StringUtils3.isEqual("mp3pro", ext) && !StringUtils3.isEqual("ra", ext) && !StringUtils3.isEqual("rma", ext) && !StringUtils3.isEqual("real", ext) && !StringUtils3.isEqual("midi", ext) && !StringUtils3.isEqual("mid", ext) && !StringUtils3.isEqual("mod", ext) && !StringUtils3.isEqual("flac", ext) && !StringUtils3.isEqual("ape", ext) && !StringUtils3.isEqual("aac", ext) && !StringUtils3.isEqual("aiff", ext) && !StringUtils3.isEqual("m4a", ext) && !StringUtils3.isEqual("wav", ext) && !StringUtils3.isEqual("wma", ext)) {
                                    if (StringUtils3.isEqual("pdf", ext)) {
                                        resId = R.drawable.ic_pdf_file;
                                    } else if (StringUtils3.isEqual("epub", ext)) {
                                        resId = com.elnoren.mobile.R.drawable.ic_epub_file;
                                    } else if (!StringUtils3.isEqual("xlsx", ext) && !StringUtils3.isEqual("xls", ext) && !StringUtils3.isEqual("xlsm", ext) && !StringUtils3.isEqual("xltm", ext) && !StringUtils3.isEqual("xlsb", ext)) {
                                        if (StringUtils3.isEqual("txt", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_txt_file;
                                        } else if (StringUtils3.isEqual("pdz", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_pdz_file;
                                        } else if (!StringUtils3.isEqual("que", ext) && !StringUtils3.isEqual("ti", ext)) {
                                            resId = com.elnoren.mobile.R.drawable.ic_default_file;
                                        } else {
                                            resId = com.elnoren.mobile.R.drawable.ic_que_file;
                                        }
                                    } else {
                                        resId = com.elnoren.mobile.R.drawable.ic_excel_file;
                                    }
                                } else {
                                    resId = com.elnoren.mobile.R.drawable.ic_audio_file;
                                }
                            } else {
                                resId = R.drawable.ic_video_file;
                            }
                        } else {
                            resId = R.drawable.ic_picture_file;
                        }
                    } else {
                        resId = R.drawable.ic_rar_file;
                    }
                } else {
                    resId = R.drawable.ic_word_file;
                }
            } else {
                resId = R.drawable.ic_ppt_file;
            }
        }

        return resId;
    }

    /**
     * Builds the DalneTiaFile1 for a file just imported, from the server reply and the import
     * info. The reply's top-level objectId becomes the parent path and, when "data" deserializes
     * to null, the file's own objectId. The name, the suffix and the size then come from info,
     * with isfile true and the given account's puid. Unparsable JSON or a missing "data" object
     * ends in the catch and returns null.
     */
    public static DalneTiaFile1 buildFromImport(ImportFileInfo info, String jsonString, Account currentAccount) {
        DalneTiaFile1 dalneTiaFile = null;

        try {
            JSONObject resultJson = new JSONObject(jsonString);
            String parentObjectId = resultJson.optString("objectId");
            JSONObject data = resultJson.optJSONObject("data");
            Gson gson = GsonProvider.getGson();
            String dataStr = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
            // A JSON null "data" turns the deserialized result into null, and that case is handled
            // just below.
            dalneTiaFile = !(gson instanceof Gson) ? gson.fromJson(dataStr, DalneTiaFile1.class) : NBSGsonInstrumentation.fromJson(gson, dataStr, DalneTiaFile1.class);
            if (dalneTiaFile == null) {
                dalneTiaFile = new DalneTiaFile1();
                // With no data, the file takes the reply's objectId as its own id, so that id
                // serves both as its objectId and in its parentPath.
                dalneTiaFile.setObjectId(parentObjectId);
            }

            dalneTiaFile.setName(info.getName());
            // An empty top-level objectId leaves parentPath as the data provided. Otherwise it
            // becomes {"objectId":"<id>"}.
            if (!StringUtils3.isEmpty(parentObjectId)) {
                JSONObject parentPath = new JSONObject();
                parentPath.put("objectId", parentObjectId);
                dalneTiaFile.setParentPath(NBSJSONObjectInstrumentation.toString(parentPath));
            }

            dalneTiaFile.setIsfile(true);
            dalneTiaFile.setPuid(currentAccount.getPuid());
            String name = info.getName();
            // For "notes.txt" the suffix is "txt"; for a name with no dot, lastIndexOf is -1, so
            // the whole name becomes the suffix. A null name throws and is caught, returning the
            // partly built file.
            dalneTiaFile.setSuffix(name.substring(name.lastIndexOf(".") + 1, name.length()));
            // Size is stored as the decimal text of info.length().
            dalneTiaFile.setSize(info.length() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dalneTiaFile;
    }

    /**
     * Same as buildFromImport, but the name and length come from a UriFile. The top-level objectId
     * becomes the parent path and, when "data" deserializes to null, the file id. A missing "data"
     * or unparsable JSON returns null.
     */
    public static DalneTiaFile1 buildFromUri(UriFile uriFile, String jsonString, Account currentAccount) {
        DalneTiaFile1 dalneTiaFile = null;

        try {
            JSONObject resultJson = new JSONObject(jsonString);
            String parentObjectId = resultJson.optString("objectId");
            JSONObject data = resultJson.optJSONObject("data");
            Gson gson = GsonProvider.getGson();
            String dataStr = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
            dalneTiaFile = !(gson instanceof Gson) ? gson.fromJson(dataStr, DalneTiaFile1.class) : NBSGsonInstrumentation.fromJson(gson, dataStr, DalneTiaFile1.class);
            if (dalneTiaFile == null) {
                dalneTiaFile = new DalneTiaFile1();
                dalneTiaFile.setObjectId(parentObjectId);
            }

            dalneTiaFile.setName(uriFile.getName());
            if (!StringUtils3.isEmpty(parentObjectId)) {
                JSONObject parentPath = new JSONObject();
                parentPath.put("objectId", parentObjectId);
                dalneTiaFile.setParentPath(NBSJSONObjectInstrumentation.toString(parentPath));
            }

            dalneTiaFile.setIsfile(true);
            dalneTiaFile.setPuid(currentAccount.getPuid());
            String name = uriFile.getName();
            // Suffix is the text after the last dot of the UriFile name, or the whole name when it
            // has no dot.
            dalneTiaFile.setSuffix(name.substring(name.lastIndexOf(".") + 1, name.length()));
            dalneTiaFile.setSize(uriFile.length() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dalneTiaFile;
    }

    /**
     * Reads the integer "type" from a JSON object. A missing key, a value optInt cannot turn into
     * an int, or unparsable input gives -1.
     */
    public static int getJsonType(String jsonString) {
        int type = -1;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            type = jsonObject.optInt("type", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Returns "data" as a string. optString returns "" when the key is missing, and unparsable
     * input also gives "". A nested object comes back as its JSON text.
     */
    public static String getJsonData(String jsonString) {
        String data = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            data = jsonObject.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Replaces only the first occurrence of "origin" in the url with "x,y,z". For example, x=1,
     * y=2, z=3 turns "http://host/origin/a.png" into "http://host/1,2,3/a.png". An empty url gives
     * null, and a url without "origin" is returned unchanged.
     */
    public static String fillOriginPlaceholder(String url, int x, int y, int z) {
        return StringUtils3.isEmpty(url) ? null : (!url.contains("origin") ? url : url.replaceFirst("origin", x + "," + y + "," + z));
    }

    /**
     * True only when share info and its rw entry exist and rw's resid differs from the file's
     * resid. For example, rw resid "10" with file resid "11" gives true. Null gives false.
     */
    public static boolean isRwShareMismatch(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        } else {
            return dalneTiaFile.getShareInfo() == null ? false : (dalneTiaFile.getShareInfo().getRw() == null ? false : !StringUtils3.isEqual(dalneTiaFile.getShareInfo().getRw().getResid(), dalneTiaFile.getResid()));
        }
    }

    /**
     * True for the root of a shared read-write folder. This needs share info, a restype equal to
     * RES_TYPE_YUNPAN_SHARED_RWFOLDER's name, a rw entry, and the file's resid equal to rw's
     * resid. For files with share info, rw and that restype, it is the opposite of
     * isRwShareMismatch.
     */
    public static boolean isRwShareRoot(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            return cdFile.getShareInfo() == null ? false : (!StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), cdFile.getRestype()) ? false : (cdFile.getShareInfo().getRw() == null ? false : StringUtils3.isEqual(cdFile.getResid(), cdFile.getShareInfo().getRw().getResid())));
        }
    }

    /**
     * A file without share info counts as owned and gives true. With share info, it is true only
     * when the share has a rw entry and the current account's puid equals the owner. Null gives
     * false.
     */
    public static boolean isOwnedRwShare(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else if (cdFile.getShareInfo() != null) {
            return cdFile.getShareInfo().getRw() == null ? false : StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), cdFile.getShareInfo().getOwner());
        } else {
            return true;
        }
    }

    /**
     * Whether a move starts from (or goes to) the personal cloud: the folder decides, or the file
     * itself when no folder is given; it is personal when it carries no share info.
     */
    public static boolean isPersonal(DalneTiaFile1 folder, DalneTiaFile1 file) {
        // Example: a null folder and a file without share info give true. A shared folder gives
        // false whatever the file is, and both null give true.
        DalneTiaFile1 decider = folder != null ? folder : file;
        return decider == null || decider.getShareInfo() == null;
    }

    /**
     * True when both carry share info of the same share (equal share ids).
     */
    public static boolean isSameShare(DalneTiaFile1 oldFile, DalneTiaFile1 newFile) {
        if (oldFile == null || newFile == null || oldFile.getShareInfo() == null || newFile.getShareInfo() == null) {
            return false;
        }
        return StringUtils3.isEqual(oldFile.getShareInfo().getShareid(), newFile.getShareInfo().getShareid());
    }

    /**
     * True when both carry share info of two different shares, so a move between them is a copy
     * from one share into the other.
     */
    public static boolean isBothShared(DalneTiaFile1 oldFile, DalneTiaFile1 newFile) {
        if (oldFile == null || newFile == null || oldFile.getShareInfo() == null || newFile.getShareInfo() == null) {
            return false;
        }
        // The null checks above mean isSameShare's own checks pass, so this reduces to the two
        // share ids differing.
        return !isSameShare(oldFile, newFile);
    }

    /**
     * Null gives false, so a null entry counts neither as shared nor as unshared in these checks.
     */
    public static boolean isNotShared(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            return cdFile.getShareInfo() == null;
        }
    }

    /**
     * cdFile must not be null. Objects.equals treats two null puids as equal, so a file with no
     * puid matches an account with no puid.
     */
    public static boolean isOwnedByCurrentUser(DalneTiaFile1 cdFile) {
        return Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), cdFile.getPuid());
    }

    /**
     * True when the file is in a share with a rw entry whose owner is not the current account.
     * Null, no share info or no rw entry gives false.
     */
    public static boolean isSharedByOthers(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            return cdFile.getShareInfo() != null && cdFile.getShareInfo().getRw() != null && !StringUtils3.isEqual(cdFile.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid());
        }
    }

    /**
     * Needs share info, a restype equal to RES_TYPE_YUNPAN_SHARED_RWFOLDER's name, and the current
     * account owning the share. Unlike isRwShareRoot, no rw entry is required.
     */
    public static boolean isSharedRwFolderOwnedByMe(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            return cdFile.getShareInfo() != null && StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), cdFile.getRestype()) && StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), cdFile.getShareInfo().getOwner());
        }
    }

    /**
     * Decides in order. A null operand gives false. With no existing file, or an existing objectId
     * of "-1", the operation is denied unless the current account owns the operand. An existing
     * file in a share is denied unless the current account owns that share. An existing file owned
     * by the current account is allowed. Otherwise the operation is denied unless the operand
     * belongs to the current account.
     */
    public static boolean isOperationDenied(DalneTiaFile1 existing, DalneTiaFile1 operand) {
        if (operand == null) {
            return false;
        } else if (existing == null) {
            return !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), operand.getPuid());
        } else if (Objects.equals(existing.getObjectId(), "-1")) {
            return !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), operand.getPuid());
        } else if (existing.getShareInfo() != null) {
            // With share info, only the share owner decides, and the operand's puid is not read.
            return !StringUtils3.isEqual(existing.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid());
        } else if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), existing.getPuid())) {
            // The current account owns the unshared existing file, so the operation is never
            // denied here.
            return false;
        } else {
            return !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), operand.getPuid());
        }
    }

    /**
     * Uses the same decision order as isOperationDenied with each result negated, except for a
     * null operand, which gives false from both. Example: an existing file shared with owner "5"
     * and a current puid of "5" gives true here and false there.
     */
    public static boolean canOperate(DalneTiaFile1 existing, DalneTiaFile1 operand) {
        if (operand == null) {
            return false;
        } else if (existing == null) {
            return StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), operand.getPuid());
        } else if (Objects.equals(existing.getObjectId(), "-1")) {
            return StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), operand.getPuid());
        } else if (existing.getShareInfo() != null) {
            return StringUtils3.isEqual(existing.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid());
        } else if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), existing.getPuid())) {
            return true;
        } else {
            return StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), operand.getPuid());
        }
    }

    /**
     * Reads only the filetype field; yunPan must not be null.
     */
    public static boolean isSpeedClassFile(YunPan yunPan) {
        return StringUtils3.isEqual(yunPan.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name());
    }

    /**
     * True for the COLLECT_CLASS filetype; null gives false.
     */
    public static boolean isCollectClass(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else if (StringUtils3.isEqual(DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name(), cdFile.getFiletype())) {
            return true;
        } else {
            if (StringUtils3.isBlank(cdFile.getExtinfo())) {
                ;
            }

            return false;
        }
    }

    /**
     * Decides by filetype alone: COLLECT_CLASS or SPEED_CLASS. Null gives false.
     * isCollectOrSpeedClass, by contrast, decides by ownership.
     */
    public static boolean isCollectOrSpeedClassCheck(DalneTiaFile1 file) {
        return file == null ? false : StringUtils3.isEqual(DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name(), file.getFiletype()) || StringUtils3.isEqual(DalneTiaFile1.RES_TYPE.SPEED_CLASS.name(), file.getFiletype());
    }

    /**
     * Needs share info on both files, then compares the two share types.
     */
    public static boolean isSameShareType(DalneTiaFile1 oldFile, DalneTiaFile1 newFile) {
        if (newFile == null) {
            return false;
        } else if (oldFile == null) {
            return false;
        } else if (oldFile.getShareInfo() == null) {
            return false;
        } else {
            // Objects.equals counts two null share types as the same type.
            return newFile.getShareInfo() == null ? false : Objects.equals(oldFile.getShareInfo().getType(), newFile.getShareInfo().getType());
        }
    }

    /**
     * Compares resid with "-1000"; null gives false. isRootFolder makes the same test with
     * Objects.equals.
     */
    public static boolean isRootDirectory(DalneTiaFile1 file) {
        return file == null ? false : StringUtils3.isEqual("-1000", file.getResid());
    }

    /**
     * Same test as isRootDirectory: resid equal to "-1000", with null giving false.
     */
    public static boolean isRootFolder(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            return Objects.equals(cdFile.getResid(), "-1000");
        }
    }

    /**
     * A file qualifies in one of two ways. A shared file whose restype is
     * RES_TYPE_YUNPAN_SHARED_RWFOLDER qualifies unless its resid is "-1000". Any other shared file
     * qualifies when its share type equals SHARE_FOLDER_RW's name. Unshared or null gives false.
     */
    public static boolean isSharedRwFolder(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else if (cdFile.getShareInfo() != null && StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), cdFile.getRestype())) {
            // With that restype, a resid of "-1000" returns false without checking the share type.
            return !isRootDirectory(cdFile);
        } else {
            return cdFile.getShareInfo() != null && StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.SHARE_FOLDER_RW.name(), cdFile.getShareInfo().getType());
        }
    }

    /**
     * Reads the att_dalnetia part. It gives false when the attachment or that part is null, or the
     * suffix is blank; otherwise the lower-cased suffix is tested with isAudioName.
     */
    public static boolean isAudioAttachment(Attachment attachment) {
        if (attachment != null && attachment.getAtt_dalnetia() != null) {
            AttDalneTiaFile cloudFile = attachment.getAtt_dalnetia();
            String ext = cloudFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cloudFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : isAudioName(ext.toLowerCase());
        } else {
            return false;
        }
    }

    /**
     * Tests the lower-cased suffix against the 17 video extensions. A null attachment or a blank
     * suffix gives false.
     */
    public static boolean isVideoAttachment(AttDalneTiaFile att) {
        if (att != null && att != null) {
            String ext = att.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = att.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                return StringUtils3.isEqual("mp4", fileType) || StringUtils3.isEqual("3gp", fileType) || StringUtils3.isEqual("avi", fileType) || StringUtils3.isEqual("rmvb", fileType) || StringUtils3.isEqual("rm", fileType) || StringUtils3.isEqual("asf", fileType) || StringUtils3.isEqual("divx", fileType) || StringUtils3.isEqual("mpg", fileType) || StringUtils3.isEqual("mpeg", fileType) || StringUtils3.isEqual("mpe", fileType) || StringUtils3.isEqual("mkv", fileType) || StringUtils3.isEqual("vob", fileType) || StringUtils3.isEqual("flv", fileType) || StringUtils3.isEqual("m4v", fileType) || StringUtils3.isEqual("mov", fileType) || StringUtils3.isEqual("f4v", fileType) || StringUtils3.isEqual("wmv", fileType);
            }
        } else {
            return false;
        }
    }

    /**
     * Returns a new mutable list on each call, so callers may change it. The 17 entries and their
     * order match the video checks in this class.
     */
    public static List<String> getVideoSuffixes() {
        ArrayList<String> list = new ArrayList<>();
        list.add("mp4");
        list.add("3gp");
        list.add("avi");
        list.add("rmvb");
        list.add("rm");
        list.add("asf");
        list.add("divx");
        list.add("mpg");
        list.add("mpeg");
        list.add("mpe");
        list.add("mkv");
        list.add("vob");
        list.add("flv");
        list.add("m4v");
        list.add("mov");
        list.add("f4v");
        list.add("wmv");
        return list;
    }

    public static boolean toAudioAttachmentCheck(AttDalneTiaFile att) {
        if (att != null && att != null) {
            String ext = att.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = att.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : StringUtils3.isEqual("jpg", ext.toLowerCase()) || StringUtils3.isEqual("png", ext.toLowerCase()) || StringUtils3.isEqual("jpeg", ext.toLowerCase()) || StringUtils3.isEqual("gif", ext.toLowerCase()) || StringUtils3.isEqual("bmp", ext.toLowerCase()) || StringUtils3.isEqual("heic", ext.toLowerCase());
        } else {
            return false;
        }
    }

    /**
     * Uses its own nine-entry list, not isAudioName. m4r is accepted only here, while ogg, midi
     * and other names that isAudioName accepts give false.
     */
    public static boolean isAudioCloudFile(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            String ext = cdFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cdFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                // Lower-cased first, so "MP3" counts.
                return StringUtils3.isEqual("mp3", fileType) || StringUtils3.isEqual("m4a", fileType) || StringUtils3.isEqual("m4r", fileType) || StringUtils3.isEqual("amr", fileType) || StringUtils3.isEqual("aac", fileType) || StringUtils3.isEqual("wav", fileType) || StringUtils3.isEqual("flac", fileType) || StringUtils3.isEqual("ape", fileType) || StringUtils3.isEqual("wma", fileType);
            }
        }
    }

    /**
     * Tests the lower-cased YunPan suffix with isAudioName. A null entry or a blank suffix gives
     * false.
     */
    public static boolean isAudioPan(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        } else {
            String ext = yunPan.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = yunPan.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : isAudioName(ext.toLowerCase());
        }
    }

    public static boolean isVideoCloudFile(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            String ext = cdFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cdFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                return StringUtils3.isEqual("mp4", fileType) || StringUtils3.isEqual("3gp", fileType) || StringUtils3.isEqual("avi", fileType) || StringUtils3.isEqual("rmvb", fileType) || StringUtils3.isEqual("rm", fileType) || StringUtils3.isEqual("asf", fileType) || StringUtils3.isEqual("divx", fileType) || StringUtils3.isEqual("mpg", fileType) || StringUtils3.isEqual("mpeg", fileType) || StringUtils3.isEqual("mpe", fileType) || StringUtils3.isEqual("mkv", fileType) || StringUtils3.isEqual("vob", fileType) || StringUtils3.isEqual("flv", fileType) || StringUtils3.isEqual("m4v", fileType) || StringUtils3.isEqual("mov", fileType) || StringUtils3.isEqual("f4v", fileType) || StringUtils3.isEqual("wmv", fileType);
            }
        }
    }

    /**
     * Checks membership in a fixed set of audio names with StringUtils3.isEqual. It does no
     * lower-casing itself, so callers pass lower-cased text.
     */
    public static boolean isAudioName(String fileType) {
        return StringUtils3.isEqual("mp3", fileType) || StringUtils3.isEqual("wav", fileType) || StringUtils3.isEqual("ogg", fileType) || StringUtils3.isEqual("amr", fileType) || StringUtils3.isEqual("mp3pro", fileType) || StringUtils3.isEqual("ra", fileType) || StringUtils3.isEqual("rma", fileType) || StringUtils3.isEqual("real", fileType) || StringUtils3.isEqual("midi", fileType) || StringUtils3.isEqual("mid", fileType) || StringUtils3.isEqual("mod", fileType) || StringUtils3.isEqual("flac", fileType) || StringUtils3.isEqual("ape", fileType) || StringUtils3.isEqual("aac", fileType) || StringUtils3.isEqual("aiff", fileType) || StringUtils3.isEqual("m4a", fileType) || StringUtils3.isEqual("wav", fileType) || StringUtils3.isEqual("wma", fileType);
    }

    /**
     * True only when the lower-cased YunPan suffix is "txt"; null or a blank suffix gives false.
     */
    public static boolean isTxtFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        } else {
            String ext = yunPan.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = yunPan.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : StringUtils3.isEqual("txt", ext.toLowerCase());
        }
    }

    /**
     * Tests the extension of a path string. An empty path gives false, and any exception while
     * slicing is printed and leaves false.
     */
    public static boolean isEpubPath(String path) {
        if (StringUtils2.isEmpty(path)) {
            return false;
        } else {
            boolean isEpub = false;

            try {
                String ext = "";
                if (!StringUtils3.isBlank(path)) {
                    // With no dot, lastIndexOf is -1 and the whole path becomes ext:
                    // "/sdcard/epub" gives false, but a bare "epub" gives true. A dot in a
                    // directory name also counts, so "/a.b/book" gives "b/book".
                    ext = path.substring(path.lastIndexOf(".") + 1, path.length());
                }

                if (!StringUtils3.isBlank(ext) && StringUtils3.isEqual("epub", ext.toLowerCase())) {
                    isEpub = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isEpub;
        }
    }

    /**
     * Unlike isEpubPath, a path without a dot leaves ext null and returns false. Example:
     * "/movies/Trip.MKV" gives "mkv", which is accepted.
     */
    public static boolean isVideoPath(String path) {
        if (StringUtils2.isEmpty(path)) {
            return false;
        } else {
            String ext = null;
            if (path.lastIndexOf(".") != -1) {
                ext = path.substring(path.lastIndexOf(".") + 1, path.length());
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                return StringUtils3.isEqual("mp4", fileType) || StringUtils3.isEqual("3gp", fileType) || StringUtils3.isEqual("avi", fileType) || StringUtils3.isEqual("rmvb", fileType) || StringUtils3.isEqual("rm", fileType) || StringUtils3.isEqual("asf", fileType) || StringUtils3.isEqual("divx", fileType) || StringUtils3.isEqual("mpg", fileType) || StringUtils3.isEqual("mpeg", fileType) || StringUtils3.isEqual("mpe", fileType) || StringUtils3.isEqual("mkv", fileType) || StringUtils3.isEqual("vob", fileType) || StringUtils3.isEqual("flv", fileType) || StringUtils3.isEqual("m4v", fileType) || StringUtils3.isEqual("mov", fileType) || StringUtils3.isEqual("f4v", fileType) || StringUtils3.isEqual("wmv", fileType);
            }
        }
    }

    public static boolean isTxtCloudFile(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            String ext = cdFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cdFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            return StringUtils3.isBlank(ext) ? false : isAudioName(ext.toLowerCase());
        }
    }

    /**
     * Reads the extension from the file name. No dot leaves ext null and gives false, and "a.MP3"
     * lowers to "mp3" and gives true.
     */
    public static boolean isAudioLocalFile(File file) {
        if (file == null) {
            return false;
        } else {
            String ext = null;
            String name = file.getName();
            if (name.lastIndexOf(".") != -1) {
                ext = name.substring(name.lastIndexOf(".") + 1, name.length());
            }

            return StringUtils3.isBlank(ext) ? false : isAudioName(ext.toLowerCase());
        }
    }

    /**
     * Reads the extension from the file name and tests it against the 17 video extensions. A name
     * without a dot gives false.
     */
    public static boolean isVideoLocalFile(File file) {
        if (file == null) {
            return false;
        } else {
            String ext = null;
            String name = file.getName();
            if (name.lastIndexOf(".") != -1) {
                ext = name.substring(name.lastIndexOf(".") + 1, name.length());
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                return StringUtils3.isEqual("mp4", fileType) || StringUtils3.isEqual("3gp", fileType) || StringUtils3.isEqual("avi", fileType) || StringUtils3.isEqual("rmvb", fileType) || StringUtils3.isEqual("rm", fileType) || StringUtils3.isEqual("asf", fileType) || StringUtils3.isEqual("divx", fileType) || StringUtils3.isEqual("mpg", fileType) || StringUtils3.isEqual("mpeg", fileType) || StringUtils3.isEqual("mpe", fileType) || StringUtils3.isEqual("mkv", fileType) || StringUtils3.isEqual("vob", fileType) || StringUtils3.isEqual("flv", fileType) || StringUtils3.isEqual("m4v", fileType) || StringUtils3.isEqual("mov", fileType) || StringUtils3.isEqual("f4v", fileType) || StringUtils3.isEqual("wmv", fileType);
            }
        }
    }

    /**
     * Accepts ppt, pptx, doc, docx, the five spreadsheet types, pdf, epub, txt and pdz,
     * lower-cased. With no dot, the whole name is the extension, so a file named "PDF" counts. A
     * name ending in a dot gives an empty extension and false.
     */
    public static boolean isBookFile(File cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            String name = cdFile.getName();
            int pos = name.lastIndexOf(".");
            String ext = name.substring(pos + 1, name.length());
            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                if (!StringUtils3.isEqual("ppt", fileType) && !StringUtils3.isEqual("pptx", fileType) && !StringUtils3.isEqual("doc", fileType) && !StringUtils3.isEqual("docx", fileType) && !StringUtils3.isEqual("xlsx", fileType) && !StringUtils3.isEqual("xls", fileType) && !StringUtils3.isEqual("xlsm", fileType) && !StringUtils3.isEqual("xltm", fileType) && !StringUtils3.isEqual("xlsb", fileType)) {
                    if (StringUtils3.isEqual("pdf", fileType)) {
                        return true;
                    } else if (StringUtils3.isEqual("epub", fileType)) {
                        return true;
                    } else if (StringUtils3.isEqual("txt", fileType)) {
                        return true;
                    } else {
                        return StringUtils3.isEqual("pdz", fileType) ? true : false;
                    }
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Accepts que or ti, the same extensions that get the quiz icon. Null or a blank suffix gives
     * false.
     */
    public static boolean isQuizFile(DalneTiaFile1 cdFile) {
        if (cdFile == null) {
            return false;
        } else {
            String ext = cdFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cdFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    if (pos != -1) {
                        name.substring(pos + 1, name.length());
                    }
                }
            }

            if (StringUtils3.isBlank(ext)) {
                return false;
            } else {
                String fileType = ext.toLowerCase();
                return StringUtils3.isEqual("que", fileType) || StringUtils3.isEqual("ti", fileType);
            }
        }
    }

    /**
     * cloudFile and its name must not be null. The suffix field is kept when it is not blank. Otherwise
     * the text after the last dot of the name is used, or the whole name when there is no dot.
     */
    public static YunPan toYunPan(DalneTiaFile1 cloudFile) {
        YunPan file = new YunPan();
        file.setParentPath(cloudFile.getParentPath());
        file.setFiletype(cloudFile.getFiletype());
        file.setFilepath(cloudFile.getFilepath());
        file.setName(cloudFile.getName());
        // The YunPan id and objectId both take the cloud file's objectId. toDalneTiaFile reads id
        // first when converting back.
        file.setId(cloudFile.getObjectId());
        file.setPuid(cloudFile.getPuid());
        String name = cloudFile.getName();
        file.setResid(cloudFile.getResid());
        file.setObjectId(cloudFile.getObjectId());
        // Computed before the suffix check, so it runs even when a suffix is set. For
        // "lecture.v2.mp4" this is "mp4".
        String ext = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils3.isBlank(cloudFile.getSuffix())) {
            file.setSuffix(cloudFile.getSuffix());
        } else {
            file.setSuffix(ext);
        }

        file.setCrc(cloudFile.getCrc());
        file.setSize(cloudFile.getSize());
        file.setIsfile(cloudFile.isIsfile());
        file.setThumbnail(cloudFile.getThumbnail());
        file.setPreview(cloudFile.getPreview());
        file.setExtinfo(cloudFile.getExtinfo());
        file.setDuration(cloudFile.getDuration());
        file.setIsMirror(cloudFile.getIsMirror());
        file.setFid(cloudFile.getFid());
        file.setMirrorConfig(cloudFile.getMirrorConfig());
        file.setShareInfo(cloudFile.getShareInfo());
        file.setRestype(cloudFile.getRestype());
        file.setRestypevalue(cloudFile.getRestypevalue());
        return file;
    }

    /**
     * Copies a YunPan into a DalneTiaFile1. objectId prefers the YunPan id and falls back to its
     * objectId, and the download URL comes from getDownPath. Any exception is printed, and the
     * file built so far is returned, so a null yunPan yields an empty DalneTiaFile1 rather than
     * null.
     */
    public static DalneTiaFile1 toDalneTiaFile(YunPan yunPan) {
        DalneTiaFile1 file = new DalneTiaFile1();

        try {
            file.setName(yunPan.getName());
            file.setIsfile(yunPan.isfile());
            file.setSize(yunPan.getSize());
            String objectId = yunPan.getId();
            file.setObjectId(StringUtils3.isEmpty(objectId) ? yunPan.getObjectId() : objectId);
            file.setPuid(yunPan.getPuid());
            file.setResid(yunPan.getResid());
            file.setCrc(yunPan.getCrc());
            String ext = "";
            // The suffix field wins when not empty. Otherwise the text after the name's last dot
            // is used, and a name with no dot leaves the suffix "".
            if (StringUtils3.isEmpty(yunPan.getSuffix())) {
                String name = yunPan.getName();
                if (name.lastIndexOf(".") != -1) {
                    ext = name.substring(name.lastIndexOf(".") + 1, name.length());
                }
            } else {
                ext = yunPan.getSuffix();
            }

            file.setSuffix(ext);
            file.setDownUrl(yunPan.getDownPath());
            file.setThumbnail(yunPan.getThumbnail());
            file.setPreview(yunPan.getPreview());
            String parentPath = yunPan.getParentPath();
            // The wrapper uses getId only, so a YunPan with an empty id but an objectId keeps its
            // parentPath unchanged. Example: id "p9" with parentPath "/docs", which lacks
            // "objectId" text, becomes {"objectId":"p9"}.
            if (!StringUtils3.isEmpty(yunPan.getId())) {
                JSONObject wrapper = new JSONObject();
                wrapper.put("objectId", yunPan.getId());
                if (StringUtils3.isEmpty(parentPath)) {
                    parentPath = NBSJSONObjectInstrumentation.toString(wrapper);
                } else if (!parentPath.contains("objectId")) {
                    parentPath = NBSJSONObjectInstrumentation.toString(wrapper);
                }
            }

            file.setParentPath(parentPath);
            file.setExtinfo(yunPan.getExtinfo());
            file.setIsMirror(yunPan.getIsMirror());
            file.setFid(yunPan.getFid());
            file.setMirrorConfig(yunPan.getMirrorConfig());
            file.setShareInfo(yunPan.getShareInfo());
            file.setRestype(yunPan.getRestype());
            file.setRestypevalue(yunPan.getRestypevalue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Maps a Resource through ResourceClassBridge.toObjectByCataid. Only a YunPan result is
     * converted; anything else gives null, which parseFileList skips.
     */
    public static DalneTiaFile1 fromResource(Resource res) {
        if (res == null) {
            return null;
        } else {
            Object object = ResourceClassBridge.toObjectByCataid(res);
            return object instanceof YunPan ? toDalneTiaFile((YunPan) object) : null;
        }
    }

    /**
     * Whether the preview's more button offers a menu (open with another app, add to recent
     * records): only a file with an object id can be opened and recorded; anything else is opened
     * or downloaded straight away.
     */
    public static boolean hasMoreActions(DalneTiaFile1 file) {
        return file != null && file.isIsfile() && !TextUtils.isEmpty(file.getObjectId());
    }

    /**
     * Wraps the file as a Resource with cataid "100000036" and the category name given here. The
     * content is the YunPan form as JSON. Owner and unit come from the current account's uid and
     * fid. Null gives null.
     */
    public static Resource toResource(DalneTiaFile1 cloudFile) {
        if (cloudFile == null) {
            return null;
        } else {
            Resource resource = new Resource();
            resource.setCataid("100000036");
            resource.setCataName("云盘文件夹");
            YunPan yunPan = toYunPan(cloudFile);
            resource.setContent(GsonFactory.toJson(yunPan));
            // A file is keyed by its YunPan id, which holds the objectId, and a folder by its
            // resid. Both id and key take the same value.
            resource.setId(yunPan.isfile() ? yunPan.getId() : yunPan.getResid());
            resource.setKey(yunPan.isfile() ? yunPan.getId() : yunPan.getResid());
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
            return resource;
        }
    }

    /**
     * Variant of toResource with cataid "100000019", id and key always set to the objectId, and
     * owner and unit taken from the given account. account must not be null.
     */
    public static Resource toResourceWithAccount(DalneTiaFile1 cloudFile, Account account) {
        if (cloudFile == null) {
            return null;
        } else {
            Resource resource = new Resource();
            resource.setCataid("100000019");
            resource.setCataName("云盘");
            YunPan yunPan = toYunPan(cloudFile);
            Gson gson = GsonProvider.getGson();
            resource.setContent(!(gson instanceof Gson) ? gson.toJson(yunPan) : NBSGsonInstrumentation.toJson(gson, yunPan));
            resource.setId(yunPan.getId());
            resource.setKey(yunPan.getId());
            resource.setOwner(account.getUid());
            resource.setUnitId(account.getFid());
            return resource;
        }
    }

    /**
     * Converts an attachment's att_dalnetia part into a DalneTiaFile1. objectId prefers the fileId
     * and falls back to the objectId, and the parentPath wrapper then uses that resolved id. The
     * catch covers the JSONException that JSONObject.put declares, and the file built so far is
     * returned. A null attachment gives null.
     */
    public static DalneTiaFile1 toDalneTiaFileFromAttachment(Attachment attach) {
        if (attach == null) {
            return null;
        } else {
            DalneTiaFile1 file = new DalneTiaFile1();

            try {
                AttDalneTiaFile att = attach.getAtt_dalnetia();
                file.setSize(att.getSize());
                file.setName(att.getName());
                file.setIsfile(att.isfile());
                String objectId = att.getFileId();
                file.setObjectId(StringUtils3.isEmpty(objectId) ? att.getObjectId() : objectId);
                String parentPath = att.getParentPath();
                // Reads the id already set on the file, so a fileId-only attachment still gets
                // {"objectId":"<fileId>"} when its parentPath is empty or lacks that text.
                if (!StringUtils3.isEmpty(file.getObjectId())) {
                    JSONObject wrapper = new JSONObject();
                    wrapper.put("objectId", file.getObjectId());
                    if (StringUtils3.isEmpty(parentPath)) {
                        parentPath = NBSJSONObjectInstrumentation.toString(wrapper);
                    } else if (!parentPath.contains("objectId")) {
                        parentPath = NBSJSONObjectInstrumentation.toString(wrapper);
                    }
                }

                file.setParentPath(parentPath);
                file.setPuid(att.getPuid());
                file.setResid(att.getResid());
                file.setCrc(att.getCrc());
                file.setDownUrl(att.getDownPath());
                file.setPreview(att.getPreview());
                file.setThumbnail(att.getThumbnail());
                String ext = "";
                // The suffix field wins when not empty. Otherwise the text after the name's last
                // dot is used, or "" when the name is blank or has no dot.
                if (StringUtils3.isEmpty(att.getSuffix())) {
                    String name = att.getName();
                    if (!StringUtils3.isBlank(name)) {
                        int pos = name.lastIndexOf(".");
                        if (pos != -1) {
                            ext = name.substring(pos + 1, name.length());
                        }
                    }
                } else {
                    ext = att.getSuffix();
                }

                file.setSuffix(ext);
                file.setExtinfo(att.getExtinfo());
                file.setIsMirror(att.getIsMirror());
                file.setFid(att.getFid());
                file.setMirrorConfig(att.getMirrorConfig());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return file;
        }
    }

    /**
     * Nulls from toDalneTiaFileFromAttachment are added as nulls, so the output always has one
     * entry per input.
     */
    public static List<DalneTiaFile1> toDalneTiaFiles(List<Attachment> attachments) {
        List<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
        Iterator<Attachment> iterator = attachments.iterator();

        while (iterator.hasNext()) {
            Attachment attachment = iterator.next();
            dalneTiaFiles.add(toDalneTiaFileFromAttachment(attachment));
        }

        return dalneTiaFiles;
    }

    public static Attachment toAttachment(DalneTiaFile1 cdFile) {
        return AttachmentConverter.fromDalneTiaFile(cdFile);
    }

    /**
     * Returns one entry per input, converted by AttachmentConverter in order. cdFiles must not be
     * null.
     */
    public static List<Attachment> toAttachments(List<DalneTiaFile1> cdFiles) {
        List<Attachment> attachments = new ArrayList<>();
        Iterator<DalneTiaFile1> iterator = cdFiles.iterator();

        while (iterator.hasNext()) {
            DalneTiaFile1 cdFile = iterator.next();
            attachments.add(AttachmentConverter.fromDalneTiaFile(cdFile));
        }

        return attachments;
    }

    /**
     * Returns null unless isAudioAttachment accepts the input. Otherwise it builds a voice
     * attachment of type 26 from the att_dalnetia part, marks the title as edited, and carries the
     * cid over. A failure after creation is printed, and the partly built attachment is returned.
     */
    public static Attachment toAudioAttachment(Attachment attachment) {
        if (!isAudioAttachment(attachment)) {
            return null;
        } else {
            Attachment attachAudio = null;

            try {
                AttDalneTiaFile att = attachment.getAtt_dalnetia();
                attachAudio = new Attachment();
                attachAudio.setAttachmentType(26);
                AttVoice voice = new AttVoice();
                voice.setCreateTime(System.currentTimeMillis());

                try {
                    // Size is parsed as a double and truncated, so "2048.9" gives 2048. An
                    // unparsable or null size is printed and leaves the length unset, while the
                    // rest is still filled.
                    voice.setFileLength((long) Double.parseDouble(att.getSize()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                voice.setObjectId2(att.getObjectId());
                // objectId2 is the objectId, replaced here by the fileId when the objectId is
                // empty.
                if (StringUtils2.isEmpty(att.getObjectId())) {
                    voice.setObjectId2(att.getFileId());
                }

                // The voice's objectId holds the file crc, not the cloud objectId.
                voice.setObjectId(att.getCrc());
                voice.setFileTitle(att.getName());
                voice.setVoiceLength(att.getDuration());
                voice.setTitleEdited(1);
                voice.setIsMirror(att.getIsMirror());
                voice.setFid(att.getFid());
                voice.setMirrorConfig(att.getMirrorConfig());
                attachAudio.setAtt_voice(voice);
                attachAudio.setCid(attachment.getCid());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return attachAudio;
        }
    }

    /**
     * Builds a video attachment of type 29 from att_dalnetia when isVideoAttachment accepts it,
     * else returns null. The cover is the thumbnail and the resid is copied.
     */
    public static Attachment toVideoAttachment(Attachment attachment) {
        if (attachment != null && isVideoAttachment(attachment.getAtt_dalnetia())) {
            Attachment attachVideo = null;

            try {
                AttDalneTiaFile att = attachment.getAtt_dalnetia();
                attachVideo = new Attachment();
                attachVideo.setAttachmentType(29);
                AttVideo video = new AttVideo();
                video.setCoverUrl(att.getThumbnail());
                video.setCreateTime(System.currentTimeMillis());

                try {
                    video.setFileLength((long) Double.parseDouble(att.getSize()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same id rule as the audio form: objectId, or fileId when that is empty. objectId
                // takes the crc.
                video.setObjectId2(StringUtils2.isEmpty(att.getObjectId()) ? att.getFileId() : att.getObjectId());
                video.setVideoLength(att.getDuration());
                video.setResid(att.getResid());
                video.setObjectId(att.getCrc());
                video.setFileTitle(att.getName());
                video.setIsMirror(att.getIsMirror());
                video.setFid(att.getFid());
                video.setMirrorConfig(att.getMirrorConfig());
                attachVideo.setAtt_video(video);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return attachVideo;
        } else {
            return null;
        }
    }

    /**
     * Same shape as toVideoAttachment, but read from a DalneTiaFile1. Returns null unless
     * isVideoCloudFile accepts it, and objectId2 is always the file's objectId.
     */
    public static Attachment toCloudVideoAttachment(DalneTiaFile1 cdFile) {
        if (!isVideoCloudFile(cdFile)) {
            return null;
        } else {
            Attachment attachVideo = null;

            try {
                attachVideo = new Attachment();
                attachVideo.setAttachmentType(29);
                AttVideo video = new AttVideo();
                video.setCoverUrl(cdFile.getThumbnail());
                video.setCreateTime(System.currentTimeMillis());

                try {
                    video.setFileLength((long) Double.parseDouble(cdFile.getSize()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                video.setObjectId2(cdFile.getObjectId());
                video.setVideoLength(cdFile.getDuration());
                video.setResid(cdFile.getResid());
                video.setObjectId(cdFile.getCrc());
                video.setFileTitle(cdFile.getName());
                video.setIsMirror(cdFile.getIsMirror());
                video.setFid(cdFile.getFid());
                video.setMirrorConfig(cdFile.getMirrorConfig());
                attachVideo.setAtt_video(video);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return attachVideo;
        }
    }

    /**
     * Builds a voice attachment of type 26 from a DalneTiaFile1, in the same shape as
     * toAudioAttachment but without the cid or the title-edited mark. It returns null when the
     * isTxtCloudFile check rejects the file.
     */
    public static Attachment toVoiceAttachment(DalneTiaFile1 cdFile) {
        if (!isTxtCloudFile(cdFile)) {
            return null;
        } else {
            Attachment attachAudio = null;

            try {
                attachAudio = new Attachment();
                attachAudio.setAttachmentType(26);
                AttVoice voice = new AttVoice();
                voice.setCreateTime(System.currentTimeMillis());

                try {
                    // Parsed and truncated like the other conversions; an unparsable size leaves
                    // the length unset.
                    voice.setFileLength((long) Double.parseDouble(cdFile.getSize()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                voice.setObjectId2(cdFile.getObjectId());
                voice.setObjectId(cdFile.getCrc());
                voice.setFileTitle(cdFile.getName());
                voice.setVoiceLength(cdFile.getDuration());
                voice.setIsMirror(cdFile.getIsMirror());
                voice.setFid(cdFile.getFid());
                voice.setMirrorConfig(cdFile.getMirrorConfig());
                attachAudio.setAtt_voice(voice);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return attachAudio;
        }
    }

    /**
     * Returns a copy of the list in which each video cloud attachment is replaced, at the same
     * position, by the video attachment toVideoAttachment builds. Other entries keep their order,
     * and an empty input gives an empty list.
     */
    public static ArrayList<Attachment> convertCloudAttachments(List<Attachment> attachments) {
        ArrayList<Attachment> cloudList = new ArrayList<>();

        try {
            cloudList.addAll(attachments);
            if (!cloudList.isEmpty()) {
                // Maps each original position to its converted video. The TreeMap keeps positions
                // ascending, which the reinsertion below relies on.
                TreeMap<Integer, Attachment> videoCloudFile = new TreeMap<>();
                Iterator<Attachment> it = cloudList.iterator();

                while (it.hasNext()) {
                    Attachment attchment = it.next();
                    if (attchment.getAtt_dalnetia() != null && isVideoAttachment(attchment.getAtt_dalnetia())) {
                        // The index is looked up before this entry is removed, and the count of
                        // earlier removals is added back, so it is a position in the input list.
                        // indexOf compares with equals, so if two entries are equal the first
                        // match's position is used.
                        int index = cloudList.indexOf(attchment) + videoCloudFile.size();
                        Attachment videoAttachment = toVideoAttachment(attchment);
                        videoCloudFile.put(index, videoAttachment);
                        // Removing through the iterator keeps the loop valid; removing from the
                        // list directly would throw ConcurrentModificationException.
                        it.remove();
                    }
                }

                Set<Integer> keySet = videoCloudFile.keySet();
                Iterator<Integer> keyIterator = keySet.iterator();

                // Ascending inserts put each video back at its original index. Example: in [A, V1,
                // B, V2], V1 gets 1 (indexOf 1 + 0) and V2 gets 3 (indexOf 2 + 1). After removal
                // the list is [A, B], and inserting at 1 then 3 gives [A, V1', B, V2'].
                while (keyIterator.hasNext()) {
                    Integer integer = keyIterator.next();
                    cloudList.add(integer.intValue(), videoCloudFile.get(integer));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cloudList;
    }

    /**
     * Builds an upload record for a local file; a null file gives an empty AttDalneTiaFile.
     * parentPath is the given path plus "/" and the file name, so "/docs" and "a.pdf" give
     * "/docs/a.pdf". currentAccount must not be null.
     */
    public static AttDalneTiaFile buildAttFromFile(File filePath, String parentPath, Account currentAccount) {
        if (filePath == null) {
            return new AttDalneTiaFile();
        } else {
            AttDalneTiaFile att = new AttDalneTiaFile();
            att.setName(filePath.getName());
            att.setPuid(currentAccount.getPuid());
            att.setParentPath(parentPath + "/" + filePath.getName());
            att.setAuthor(currentAccount.getName());
            // Size is kept twice: as the byte count in text and as FileSizeFormatter's readable
            // form.
            att.setSize(String.valueOf(filePath.length()));
            att.setFileSize(FileSizeFormatter.formatSize(filePath.length()));
            att.setIsfile(true);
            String name = filePath.getName();
            // Text after the last dot, or the whole name when there is none.
            att.setSuffix(name.substring(name.lastIndexOf(".") + 1));
            att.setUid(currentAccount.getUid());
            return att;
        }
    }

    /**
     * Reads the whole file with StreamUtils.readString. Any exception is printed and "" is
     * returned, and an empty result also comes back as "".
     */
    public static String readFileText(File file) {
        String text = "";

        try {
            FileInputStream stream = new FileInputStream(file);
            text = StreamUtils.readString(stream);
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StringUtils3.isEmpty(text) ? "" : text;
    }

    /**
     * Opens a local file in another installed app through a FileProvider content URI. The
     * authority is the application package name plus ".appFileProvider", so it must match
     * the provider declared in the manifest. Every failure, including a provider that rejects the
     * file, ends in the same "no app" toast.
     */
    public static void openWithSystemApp(Context context, File file, String fileType) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".appFileProvider", file);
            // When the MIME type equals FileSizeFormatter.MIME_TYPES[0], the file goes through
            // buildOpenFileIntent. It is started only when some activity resolves that intent.
            if (Objects.equals(FileSizeFormatter.MIME_TYPES[0], fileType)) {
                Intent openIntent = buildOpenFileIntent(context, file);
                int handlerCount = context.getPackageManager().queryIntentActivities(openIntent, 0).size();
                if (handlerCount > 0) {
                    // An Activity context starts the intent for a result with request code 3000.
                    // Any other context starts it as a new task.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(openIntent, 3000);
                    } else {
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(openIntent);
                    }
                } else {
                    ToastUtil.showToast(context, "沒有支持打开该应用的软件");
                }
            } else {
                // For other types, the VIEW intent carries the content URI and MIME type; it is
                // used only to find the activities that can handle them.
                Intent viewIntent = new Intent();
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.setAction("android.intent.action.VIEW");
                viewIntent.setDataAndType(uri, fileType);
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(viewIntent, 0);
                // If no activity resolves, the method returns without a toast.
                if (!resolveInfos.isEmpty()) {
                    ArrayList<Intent> targetIntents = new ArrayList<>();
                    Iterator<ResolveInfo> iterator = resolveInfos.iterator();

                    while (iterator.hasNext()) {
                        ResolveInfo resolveInfo = iterator.next();
                        Intent targetIntent = new Intent("android.intent.action.VIEW");
                        targetIntent.setType(fileType);
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        // Handlers whose package name contains "com.elnoren" are left out, so the
                        // chooser never offers this app's own viewers for the file.
                        if (!activityInfo.packageName.contains("com.elnoren")) {
                            // Each target is explicit, pinned to one package and activity class,
                            // and carries the content URI as data and a file URI as EXTRA_STREAM.
                            targetIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            targetIntent.setDataAndType(uri, fileType);
                            targetIntent.setPackage(activityInfo.packageName);
                            // Without FLAG_GRANT_READ_URI_PERMISSION the chosen app cannot read
                            // the content URI.
                            targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                            targetIntents.add(targetIntent);
                        }
                    }

                    // Every resolving handler belonged to a com.elnoren package, so a toast is
                    // shown instead of an empty chooser.
                    if (targetIntents.isEmpty()) {
                        ToastUtils2.showMessage(context, "沒有支持打开该应用的软件");
                        return;
                    }

                    // The first target becomes the chooser's main intent, and the rest go in as
                    // initial intents. Example: three handlers, one of them from com.elnoren,
                    // leave two targets: one main and one extra.
                    Intent chooser = Intent.createChooser(targetIntents.remove(0), "立即打开");
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (chooser == null) {
                        return;
                    }

                    chooser.putExtra("android.intent.extra.INITIAL_INTENTS", targetIntents.toArray(new Parcelable[0]));
                    if (!Activity.class.isInstance(context)) {
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    context.startActivity(chooser);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showMessage(context, "沒有支持打开该应用的软件");
        }

    }

    /**
     * Builds a VIEW intent for a content URI from the same ".appFileProvider" authority, typed as
     * the Android package archive MIME type. FileProvider.getUriForFile throws
     * IllegalArgumentException for a file outside the provider's configured paths;
     * openWithSystemApp catches that.
     */
    public static Intent buildOpenFileIntent(Context context, File openFile) {
        Intent openFileIntent = new Intent("android.intent.action.VIEW");
        openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The URI permission flags are added only from API 24 on.
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }

        // The URI comes from the same authority that openWithSystemApp uses, so both depend on one
        // provider entry.
        Uri photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".appFileProvider", openFile);
        openFileIntent.setDataAndType(photoURI, "application/vnd.android.package-archive");
        return openFileIntent;
    }

    /**
     * Accepts rar or zip from the lower-cased suffix field, the two extensions that get the
     * archive icon. Null or a blank suffix gives false.
     */
    public static boolean isArchiveFile(DalneTiaFile1 cloudFile) {
        if (cloudFile == null) {
            return false;
        } else {
            String ext = cloudFile.getSuffix();
            if (StringUtils3.isBlank(ext)) {
                String name = cloudFile.getName();
                if (!StringUtils3.isBlank(name)) {
                    int pos = name.lastIndexOf(".");
                    name.substring(pos + 1, name.length());
                }
            }

            if (!StringUtils3.isBlank(ext)) {
                ext = ext.toLowerCase();
                if (StringUtils3.isEqual("rar", ext) || StringUtils3.isEqual("zip", ext)) {
                    return true;
                }
            }

            return false;
        }
    }

}
