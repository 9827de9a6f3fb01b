/*
 * Holds the tags of one resource type: the BaseDto envelope plus entries, each with an id and a
 * name, both starting empty instead of null.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one resource type.
 */
public final class ResTagListDto extends BaseDto {
    /**
     * Starts as an empty list, so a fresh object has no tags. setList stores whatever it is given,
     * null included.
     */
    private List<Tag> list = new ArrayList<>();

    public final List<Tag> getList() {
        return this.list;
    }

    public final void setList(List<Tag> list) {
        this.list = list;
    }

    public static final class Tag {
        private String tagId = "";
        private String tagName = "";

        public final String getTagId() {
            return this.tagId;
        }

        public final void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public final String getTagName() {
            return this.tagName;
        }

        public final void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }
}
