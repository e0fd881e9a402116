package com.elnoren.reader.bookreader;

/**
 * The controls of the reader's panels whose use is reported to the reader screen through
 * ReaderActionListener.onClickButton, with the value the control chose.
 */
public enum EnumReaderButton {
    /** value: 1 zoom in, -1 zoom out */
    EpubZoom,
    /** value: 0 normal, 1 night */
    ReadMode,
    /** value: the chosen page mode */
    PageMode,
    /** value: 0 to 3, or 100 for never */
    ScreenCloseMode,
    /** value: lightness 0 to 255 */
    LightnessSeekBar
}
