/*
 * Extends BaseStatisticsBean unchanged, as the element type of OutParams.goOutList.
 */
package com.elnoren.mobile.office.bean;

public class OutSsBean extends BaseStatisticsBean {}
