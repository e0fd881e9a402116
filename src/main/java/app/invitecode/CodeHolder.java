/*
 * Mutable holder whose public value can be replaced after construction.
 */
package app.invitecode;

/**
 * 提供值 值放入的容器
 */
public class CodeHolder {

    public String value;

    public CodeHolder(String value) {
        this.value = value;
    }
}
