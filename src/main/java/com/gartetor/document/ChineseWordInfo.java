package com.gartetor.document;

/**
 * A candidate word of a dictation result and its score.
 */
public class ChineseWordInfo {

    private String word;
    private int score;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
