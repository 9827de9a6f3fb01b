/*
 * Holds the reply for one page of stickers: the BaseDto envelope plus entries, each with an id, an
 * image address and a recolour flag.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of one brand's stickers; discolor is 1 for a sticker that may be recoloured.
 */
public final class StickerListDto extends BaseDto {
    /**
     * Starts as an empty list, so a fresh object lists no stickers rather than null.
     */
    private List<Sticker> list = new ArrayList<>();

    public final List<Sticker> getList() {
        return this.list;
    }

    public final void setList(List<Sticker> list) {
        this.list = list;
    }

    public static final class Sticker {
        private String pasterId = "";
        private String resImg = "";
        /**
         * An int, so it is never null and starts at 0. Since only 1 marks a recolourable sticker,
         * a new Sticker is not recolourable until the flag is set.
         */
        private int discolor;

        public final String getPasterId() {
            return this.pasterId;
        }

        public final void setPasterId(String pasterId) {
            this.pasterId = pasterId;
        }

        public final String getResImg() {
            return this.resImg;
        }

        public final void setResImg(String resImg) {
            this.resImg = resImg;
        }

        public final int getDiscolor() {
            return this.discolor;
        }

        public final void setDiscolor(int discolor) {
            this.discolor = discolor;
        }
    }
}
