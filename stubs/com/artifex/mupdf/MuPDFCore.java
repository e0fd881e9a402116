// Stand-in for com.artifex.mupdf.MuPDFCore of MuPDF (not served by the registry): opens a PDF file and draws
// its pages, through android.graphics.pdf.PdfRenderer. A file that the platform's renderer can't open, even where
// the renderer fails with an Error (a JVM that opens java.io gives it a NoSuchMethodError), is reported as an
// IOException from the constructor.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {

    private final ParcelFileDescriptor mFileDescriptor;
    private final PdfRenderer mRenderer;

    public MuPDFCore(String filename) throws Exception {
        mFileDescriptor = ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            mRenderer = new PdfRenderer(mFileDescriptor);
        } catch (LinkageError e) {
            throw new IOException("PdfRenderer can't open " + filename, e);
        }
    }

    public synchronized int countPages() {
        return mRenderer.getPageCount();
    }

    /**
     * The size of the page in points.
     */
    public synchronized PointF getPageSize(int page) {
        PdfRenderer.Page pdfPage = mRenderer.openPage(page);
        try {
            return new PointF(pdfPage.getWidth(), pdfPage.getHeight());
        } finally {
            pdfPage.close();
        }
    }

    /**
     * Draws the part (patchX, patchY, patchW, patchH) of the page, scaled to pageW x pageH, into the
     * bitmap on a white ground.
     */
    public synchronized void drawPage(int page, Bitmap bitmap, int pageW, int pageH,
                                      int patchX, int patchY, int patchW, int patchH) {
        PdfRenderer.Page pdfPage = mRenderer.openPage(page);
        try {
            bitmap.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.postScale(pageW / (float) pdfPage.getWidth(), pageH / (float) pdfPage.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            matrix.postScale(bitmap.getWidth() / (float) patchW, bitmap.getHeight() / (float) patchH);
            pdfPage.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            pdfPage.close();
        }
    }

    public synchronized void onDestroy() {
        mRenderer.close();
        try {
            mFileDescriptor.close();
        } catch (IOException ignored) {
            // The renderer is closed; a failing descriptor close leaves nothing to do.
        }
    }
}
