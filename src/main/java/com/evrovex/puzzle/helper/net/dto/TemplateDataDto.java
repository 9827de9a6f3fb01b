/*
 * Holds a template's content reply: the BaseDto envelope plus a data object that stays null until
 * set.
 */
package com.evrovex.puzzle.helper.net.dto;

/**
 * A template's content: JSON text, gzip-compressed and Base64-encoded when compressFlag is 1.
 */
public final class TemplateDataDto extends BaseDto {
    private TemplateData data;

    public final TemplateData getData() {
        return this.data;
    }

    public final void setData(TemplateData data) {
        this.data = data;
    }

    public static final class TemplateData {
        /**
         * Starts as an empty string, not null.
         */
        private String content = "";
        /**
         * Starts at 0, so content is treated as plain JSON unless this is set to 1.
         */
        private int compressFlag;

        public final String getContent() {
            return this.content;
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final int getCompressFlag() {
            return this.compressFlag;
        }

        public final void setCompressFlag(int compressFlag) {
            this.compressFlag = compressFlag;
        }
    }
}
