/*
 * Holds one of four From values as the source of a to-top click event.
 */
package com.elnoren.mobile.study.home.mainpage2.event;

public class MainToTopClickEvent {
    public From from;

    public MainToTopClickEvent(From from) {
        this.from = from;
    }

    public enum From {MicroRead, Attention, Record, Future}
}
