package com.elnoren.mobile.group;

/**
 * Answer of a praise (like) request.
 */
public class PraiseResult {


}
