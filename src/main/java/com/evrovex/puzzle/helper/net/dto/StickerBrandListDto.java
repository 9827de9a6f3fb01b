/*
 * Holds the reply listing the user's sticker brands: the BaseDto envelope plus entries, each with
 * an id, a name and a thumbnail address.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's sticker brands.
 */
public final class StickerBrandListDto extends BaseDto {
    /**
     * Starts as an empty list, so a fresh object lists no brands rather than null. setList stores
     * whatever it is given, null included.
     */
    private List<Brand> list = new ArrayList<>();

    public final List<Brand> getList() {
        return this.list;
    }

    public final void setList(List<Brand> list) {
        this.list = list;
    }

    public static final class Brand {
        /**
         * Every field starts empty instead of null.
         */
        private String brandId = "";
        private String brandName = "";
        private String thumbImg = "";

        public final String getBrandId() {
            return this.brandId;
        }

        public final void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public final String getBrandName() {
            return this.brandName;
        }

        public final void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }

        public final void setThumbImg(String thumbImg) {
            this.thumbImg = thumbImg;
        }
    }
}
