/*
 * Holds one page of templates: the BaseDto envelope plus entries, each with an id, a preview image
 * address, a page size and a selected flag that the list keeps for itself.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of templates for a photo count. selected is local list state.
 */
public final class TemplateListDto extends BaseDto {
    private List<Template> list = new ArrayList<>();

    public final List<Template> getList() {
        return this.list;
    }

    public final void setList(List<Template> list) {
        this.list = list;
    }

    public static final class Template {
        private String templateId = "";
        private String renderImg = "";
        /**
         * Width and height are ints and start at 0 until set.
         */
        private int pageWidth;
        private int pageHeight;
        /**
         * Not part of the reply, but TemplateDiffCallback compares it, so flipping it on an item
         * in a new list makes DiffUtil redraw that row.
         */
        private boolean selected;

        public final String getTemplateId() {
            return this.templateId;
        }

        public final void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public final String getRenderImg() {
            return this.renderImg;
        }

        public final void setRenderImg(String renderImg) {
            this.renderImg = renderImg;
        }

        public final int getPageWidth() {
            return this.pageWidth;
        }

        public final void setPageWidth(int pageWidth) {
            this.pageWidth = pageWidth;
        }

        public final int getPageHeight() {
            return this.pageHeight;
        }

        public final void setPageHeight(int pageHeight) {
            this.pageHeight = pageHeight;
        }

        public final boolean isSelected() {
            return this.selected;
        }

        public final void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
