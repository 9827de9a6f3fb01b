/*
 * Holds a filter's download reply: the BaseDto envelope plus a data object. data stays null until
 * set, while its resImg starts as an empty string.
 */
package com.evrovex.puzzle.helper.net.dto;

/**
 * Download info of a filter: resImg is the address of its image.
 */
public final class FilterInfoDto extends BaseDto {
    private FilterInfo data;

    public final FilterInfo getData() {
        return this.data;
    }

    public final void setData(FilterInfo data) {
        this.data = data;
    }

    public static final class FilterInfo {
        private String resImg = "";

        public final String getResImg() {
            return this.resImg;
        }

        public final void setResImg(String resImg) {
            this.resImg = resImg;
        }
    }
}
