/*
 * Holds the reply listing the user's fonts: the BaseDto envelope plus entries, each with two
 * identifiers, a name, a thumbnail address and an MD5 string. Every field starts empty instead of
 * null.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's fonts.
 */
public final class FontListDto extends BaseDto {
    /**
     * Starts as an empty list, so a fresh object lists no fonts rather than null. setList stores
     * whatever it is given, null included.
     */
    private List<Font> list = new ArrayList<>();

    public final List<Font> getList() {
        return this.list;
    }

    public final void setList(List<Font> list) {
        this.list = list;
    }

    public static final class Font {
        private String fontId = "";
        private String fontKey = "";
        private String fontName = "";
        private String thumbImg = "";
        /**
         * Stored exactly as set; nothing here computes it or checks it against a file.
         */
        private String fontMd5 = "";

        public final String getFontId() {
            return this.fontId;
        }

        public final void setFontId(String fontId) {
            this.fontId = fontId;
        }

        public final String getFontKey() {
            return this.fontKey;
        }

        public final void setFontKey(String fontKey) {
            this.fontKey = fontKey;
        }

        public final String getFontName() {
            return this.fontName;
        }

        public final void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }

        public final void setThumbImg(String thumbImg) {
            this.thumbImg = thumbImg;
        }

        public final String getFontMd5() {
            return this.fontMd5;
        }

        public final void setFontMd5(String fontMd5) {
            this.fontMd5 = fontMd5;
        }
    }
}
