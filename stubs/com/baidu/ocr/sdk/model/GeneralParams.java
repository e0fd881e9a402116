// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.GeneralParams).
package com.baidu.ocr.sdk.model;

public class GeneralParams extends GeneralBasicParams {
}
