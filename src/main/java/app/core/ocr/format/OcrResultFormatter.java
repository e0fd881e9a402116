package app.core.ocr.format;

import com.elnoren.ocr.core.bean.ImageOcrData;
import com.elnoren.ocr.core.bean.ImageOcrItem;

import java.util.List;

/**
 * Turns recognized OCR items into the text handed to notes and callers.
 */
public class OcrResultFormatter {

    /**
     * Item texts in list order, each followed by a <br> separator; no data gives an empty string.
     */
    public static String toText(ImageOcrData data) {
        StringBuilder builder = new StringBuilder();
        if (data == null) {
            return builder.toString();
        }
        List<ImageOcrItem> itemList = data.getItemList();
        if (itemList == null) {
            return builder.toString();
        }
        for (ImageOcrItem item : itemList) {
            if (item != null && item.getText() != null) {
                builder.append(item.getText()).append("<br>");
            }
        }
        return builder.toString();
    }
}
