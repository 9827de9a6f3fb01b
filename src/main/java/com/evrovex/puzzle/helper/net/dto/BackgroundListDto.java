/*
 * Holds the reply for a page of backgrounds: the BaseDto envelope plus entries, each with an id, a
 * name and a thumbnail address.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of backgrounds.
 */
public final class BackgroundListDto extends BaseDto {
    /**
     * Starts as an empty list, so a fresh object has no backgrounds rather than null. setList
     * stores whatever it is given, null included.
     */
    private List<Background> list = new ArrayList<>();

    public final List<Background> getList() {
        return this.list;
    }

    public final void setList(List<Background> list) {
        this.list = list;
    }

    public static final class Background {
        /**
         * Every field starts empty instead of null.
         */
        private String bgId = "";
        private String bgName = "";
        private String thumbImg = "";

        public final String getBgId() {
            return this.bgId;
        }

        public final void setBgId(String bgId) {
            this.bgId = bgId;
        }

        public final String getBgName() {
            return this.bgName;
        }

        public final void setBgName(String bgName) {
            this.bgName = bgName;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }

        public final void setThumbImg(String thumbImg) {
            this.thumbImg = thumbImg;
        }
    }
}
