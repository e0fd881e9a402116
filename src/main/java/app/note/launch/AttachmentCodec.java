package app.note.launch;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 笔记附件json在数据库中以UTF-8的URL编码保存
 */
public class AttachmentCodec {

    public static final String CHARSET = "utf-8";

    public static String encode(String attachments) throws UnsupportedEncodingException {
        return URLEncoder.encode(attachments, CHARSET);
    }

    public static String decode(String attachments) throws UnsupportedEncodingException {
        return URLDecoder.decode(attachments, CHARSET);
    }
}
