// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OnResultListener).
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
