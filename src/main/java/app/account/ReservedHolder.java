package app.account;

/**
 * 此
 * 是占位类
 *
 * */
public class ReservedHolder {}
