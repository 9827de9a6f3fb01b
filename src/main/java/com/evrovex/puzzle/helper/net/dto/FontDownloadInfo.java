/*
 * Holds a font's download reply: the BaseDto envelope plus a data object. data stays null until
 * set, while its resImg starts as an empty string.
 */
package com.evrovex.puzzle.helper.net.dto;

/**
 * Download info of a font: resImg is the address of its zip.
 */
public final class FontDownloadInfo extends BaseDto {
    private Info data;

    public final Info getData() {
        return this.data;
    }

    public final void setData(Info data) {
        this.data = data;
    }

    public static final class Info {
        private String resImg = "";

        public final String getResImg() {
            return this.resImg;
        }

        public final void setResImg(String resImg) {
            this.resImg = resImg;
        }
    }
}
