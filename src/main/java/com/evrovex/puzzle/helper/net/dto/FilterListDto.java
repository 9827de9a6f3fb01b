/*
 * Holds the reply for one page of filters: the BaseDto envelope plus entries, each with an id, a
 * name, a label colour and a thumbnail address.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of filters under one tag.
 */
public final class FilterListDto extends BaseDto {
    /**
     * Starts as an empty list, so a fresh object lists no filters rather than null. setList stores
     * whatever it is given, null included.
     */
    private List<Filter> list = new ArrayList<>();

    public final List<Filter> getList() {
        return this.list;
    }

    public final void setList(List<Filter> list) {
        this.list = list;
    }

    public static final class Filter {
        private String filterId = "";
        private String filterName = "";
        /**
         * Kept as text; nothing here parses it, so a malformed value passes through unchanged.
         */
        private String labelColor = "";
        private String thumbImg = "";

        public final String getFilterId() {
            return this.filterId;
        }

        public final void setFilterId(String filterId) {
            this.filterId = filterId;
        }

        public final String getFilterName() {
            return this.filterName;
        }

        public final void setFilterName(String filterName) {
            this.filterName = filterName;
        }

        public final String getLabelColor() {
            return this.labelColor;
        }

        public final void setLabelColor(String labelColor) {
            this.labelColor = labelColor;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }

        public final void setThumbImg(String thumbImg) {
            this.thumbImg = thumbImg;
        }
    }
}
