/*
 * Adds nothing to BaseStatisticsBean; it serves as the element type of OvertimeParams' list.
 */
package com.elnoren.mobile.office.bean;

public class OvertimeSsBean extends BaseStatisticsBean {

}
