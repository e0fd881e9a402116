package com.elnoren.bookshelf.wifi;

import android.content.Context;

import com.elnoren.document.Book;

import app.bookimport.BookImportTask;
import app.core.book.server.ServerListener;
import app.file.util.StorageDirs;
import app.notes.BookDao;
import app.notes.ShelfDao;
import app.util2.Logger2;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * wifi传书服务: serves the upload page to a browser in the same WiFi, receives the books it sends
 * and puts them on the shelf.
 * GET / gives the page; POST /upload?name=文件名 carries one book file as the request body.
 */
public class SimpleWebServer extends NanoHTTPD {
    public static final int PORT = 12345;

    private static final String UPLOAD_PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head>\n"
            + "<body>\n"
            + "<h3>WiFi传书</h3>\n"
            + "<p>选择要传到书架的图书文件（epub、pdf、pdz、txt等）</p>\n"
            + "<input type=\"file\" id=\"files\" multiple>\n"
            + "<button onclick=\"sendAll()\">上传</button>\n"
            + "<div id=\"state\"></div>\n"
            + "<script>\n"
            + "function sendAll() {\n"
            + "  var files = document.getElementById('files').files;\n"
            + "  sendOne(files, 0);\n"
            + "}\n"
            + "function sendOne(files, i) {\n"
            + "  var state = document.getElementById('state');\n"
            + "  if (i >= files.length) { return; }\n"
            + "  var file = files[i];\n"
            + "  var xhr = new XMLHttpRequest();\n"
            + "  xhr.open('POST', '/upload?name=' + encodeURIComponent(file.name));\n"
            + "  xhr.upload.onprogress = function (e) {\n"
            + "    if (e.lengthComputable) { state.innerText = file.name + ' ' + Math.floor(e.loaded * 100 / e.total) + '%'; }\n"
            + "  };\n"
            + "  xhr.onload = function () {\n"
            + "    state.innerText = file.name + ' ' + xhr.responseText;\n"
            + "    sendOne(files, i + 1);\n"
            + "  };\n"
            + "  xhr.onerror = function () { state.innerText = file.name + ' 传输失败'; };\n"
            + "  xhr.send(file);\n"
            + "}\n"
            + "</script>\n"
            + "</body></html>";

    public ShelfDao shelfDao;
    public BookDao bookDao;
    public ServerListener listener;
    public String uniqueId;
    public Context context;
    public BookImportTask importer;

    public SimpleWebServer(String hostname, ShelfDao shelfDao, BookDao bookDao, ServerListener listener,
                           String uniqueId, Context context) {
        super(hostname, PORT);
        this.shelfDao = shelfDao;
        this.bookDao = bookDao;
        this.listener = listener;
        this.uniqueId = uniqueId;
        this.context = context.getApplicationContext();
        importer = new BookImportTask(this.context);
        importer.bookUpdater = bookDao;
        importer.bookStore = shelfDao;
    }

    @Override
    public void start() throws IOException {
        super.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        listener.onServerAddress(getListeningPort());
        listener.onServerReady();
    }

    @Override
    public void stop() {
        // Told once: the listener's closeAllConnections comes back here after the server stopped.
        boolean wasAlive = isAlive();
        super.stop();
        if (wasAlive) {
            listener.onServerStopped();
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (Method.GET.equals(session.getMethod()) && ("/".equals(uri) || "/index.html".equals(uri))) {
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML, UPLOAD_PAGE);
        }
        if (Method.POST.equals(session.getMethod()) && "/upload".equals(uri)) {
            return receiveBook(session);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    /**
     * 接收一本书: the body is saved in the cache, imported to the shelf and the saved copy removed.
     */
    private synchronized Response receiveBook(IHTTPSession session) {
        String name = session.getParms().get("name");
        if (name == null || name.trim().length() == 0) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "缺少文件名");
        }
        // Only the last part of the name is kept, so the file cannot leave the upload folder.
        name = new File(name.trim()).getName();
        int dot = name.lastIndexOf('.');
        int bookType = dot > -1 ? Book.getBookType(name.substring(dot)) : -1;
        if (bookType < 0) {
            listener.onTransferError(null, name);
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "不支持的文件格式");
        }
        long total = 0;
        String length = session.getHeaders().get("content-length");
        if (length != null) {
            try {
                total = Long.parseLong(length.trim());
            } catch (NumberFormatException e) {
                total = 0;
            }
        }
        File uploadDir = StorageDirs.externalCacheSubdirectory(context, "wifi").getDirectory();
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }
        File file = new File(uploadDir, name);
        listener.onTransferStart(total);
        listener.onStatusMessage("正在接收" + name);
        try {
            // The body is read up to its length only: the connection stays open for keep-alive.
            InputStream in = session.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long len = 0;
                while (len < total) {
                    int count = in.read(buffer, 0, (int) Math.min(buffer.length, total - len));
                    if (count == -1) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    len += count;
                    listener.onTransferProgress(len, total);
                }
                if (len < total) {
                    throw new IOException("连接中断");
                }
            } finally {
                out.close();
            }
            Book book = importer.importFile(file, bookType);
            if (book == null) {
                listener.onTransferError(null, name);
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "导入失败");
            }
            listener.onTransferComplete(name);
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "传输完成");
        } catch (Exception e) {
            Logger2.log("server", e.toString());
            listener.onTransferError(e, name);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "传输失败");
        } finally {
            file.delete();
            listener.onIdle();
        }
    }
}
