/*
 * Holds a reply that Gson fills from JSON: a nested data object with two URL strings and a pair of
 * header values keyed Content-Type and Host. Each getter returns its stored field as is, and each
 * setter replaces it.
 */
package com.evrovex.puzzle.helper.net.dto;

import com.google.gson.annotations.SerializedName;

public final class SignatureDto extends BaseDto {
    /**
     * Null until it is set or filled from a data key, so callers must check it before reading the
     * nested values.
     */
    private DataBean data;

    public final DataBean getData() {
        return this.data;
    }

    public final void setData(DataBean data) {
        this.data = data;
    }

    public static final class DataBean {
        /**
         * The string fields start as empty strings, so a missing key reads as empty, but headers
         * stays null when the reply has no headers object.
         */
        private HeadersBean headers;
        private String imgUrl = "";
        private String uploadUrl = "";

        public static final class HeadersBean {
            /**
             * These names contain a hyphen or start with a capital letter, so they cannot be Java
             * field names and are given to SerializedName instead.
             */
            @SerializedName("Content-Type")
            private String contentType = "";

            @SerializedName("Host")
            private String host = "";

            public final String getContentType() {
                return this.contentType;
            }

            public final String getHost() {
                return this.host;
            }

            public final void setContentType(String contentType) {
                this.contentType = contentType;
            }

            public final void setHost(String host) {
                this.host = host;
            }
        }

        public final HeadersBean getHeaders() {
            return this.headers;
        }

        public final String getImgUrl() {
            return this.imgUrl;
        }

        public final String getUploadUrl() {
            return this.uploadUrl;
        }

        public final void setHeaders(HeadersBean headersBean) {
            this.headers = headersBean;
        }

        public final void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public final void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }
    }
}
