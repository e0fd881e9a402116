package com.elnoren.mobile.player.web.model;

/**
 * One video of a scribe video series, as ScribeVideoApi's item list answers it. Nothing in the app
 * reads its fields yet, so it holds none.
 */
public class VideoSeriesItem {
}
