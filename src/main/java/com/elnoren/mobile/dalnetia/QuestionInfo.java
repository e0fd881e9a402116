package com.elnoren.mobile.dalnetia;

/**
 * The question bank's count for a quiz file in the cloud disk.
 */
public class QuestionInfo {

    public int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
