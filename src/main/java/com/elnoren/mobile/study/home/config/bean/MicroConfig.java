package com.elnoren.mobile.study.home.config.bean;

/**
 * The site type answer of the admin service for a unit (siteInter/getSiteType).
 */
public class MicroConfig {
}
