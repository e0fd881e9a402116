package app.core.feature.image;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Sends a photo to the text recognition engine and hands the answer back as JSON of the form
 * {"words_result":[{"words":"..."}]}. A failure hands back the engine's error message instead.
 */
public class ImageProcessor {

    public static void process(Context context, String filePath, final ResultCallback2 callback) {
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeAccurateBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                callback.onResult(toJson(result.getWordList()));
            }

            @Override
            public void onError(OCRError error) {
                callback.onResult(error.getMessage());
            }
        });
    }

    public static String toJson(List<String> words) {
        JSONObject root = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (words != null) {
                for (String word : words) {
                    array.put(new JSONObject().put("words", word));
                }
            }
            root.put("words_result", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public interface ResultCallback2 {
        void onResult(String result);
    }
}
