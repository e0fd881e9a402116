package app.api.chat.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Draws QR codes as bitmaps: black modules on white, UTF-8 text, a one-module margin.
 */
public class QrCodeUtils {

    /**
     * A width x height bitmap of the QR code for content; null when content cannot be encoded.
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * A square size x size QR code.
     */
    public static Bitmap createQrCode(String content, int size) {
        return createQrCode(content, size, size);
    }

    public static Bitmap createQrBitmap(String content, int size) {
        return createQrCode(content, size, size);
    }

    /**
     * The QR code of a group: {"c": group id, "t": server time} DES-encrypted with the QR key and
     * Base64-encoded, the form QRCodeCaptureFragment decrypts when the code is scanned; null
     * when it cannot be made.
     */
    public static Bitmap createQrCode(String groupId, long nowTime, int size) {
        try {
            JSONObject json = new JSONObject();
            json.put("c", groupId);
            json.put("t", nowTime);
            DESKeySpec keySpec = new DESKeySpec("YOUR_QR_KEY".getBytes("UTF-8"));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(keySpec));
            byte[] data = cipher.doFinal(json.toString().getBytes("UTF-8"));
            return createQrCode(Base64.encodeToString(data, Base64.NO_WRAP), size, size);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
