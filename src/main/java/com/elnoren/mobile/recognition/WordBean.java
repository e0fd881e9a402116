package com.elnoren.mobile.recognition;

import java.util.List;

/**
 * The text recognition answer: one entry per recognised line, in reading order.
 */
public class WordBean {

    private List<WordsResultBean> words_result;

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public void setWords_result(List<WordsResultBean> words_result) {
        this.words_result = words_result;
    }

    public static class WordsResultBean {

        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
