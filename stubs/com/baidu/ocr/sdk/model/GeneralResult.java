// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.GeneralResult): the recognised words.
package com.baidu.ocr.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult {

    private final List<String> wordList = new ArrayList<>();

    public List<String> getWordList() {
        return wordList;
    }
}
