package com.elnoren.reader.epub.animation;

/**
 * How epub pages turn; the ordinal is the stored page style: 0 simulation (the page folds over),
 * 1 cover (the page slides off over the next), 2 slide (the pages move side by side).
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE
}
