/*
 * Holds the reply that carries a new work's id. data stays null until set, while its workId starts
 * as an empty string.
 */
package com.evrovex.puzzle.helper.net.dto;

/**
 * A new work's id.
 */
public final class WorkUUIDDto extends BaseDto {
    private Data data;

    public final Data getData() {
        return this.data;
    }

    public final void setData(Data data) {
        this.data = data;
    }

    public static final class Data {
        private String workId = "";

        public final String getWorkId() {
            return this.workId;
        }

        public final void setWorkId(String workId) {
            this.workId = workId;
        }
    }
}
