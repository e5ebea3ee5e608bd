/*
 * Holds the answer of the wiki configuration request, filled by parsing, with the HTTP status kept
 * by BaseResponse. Forums can always be read as a list, which is empty when the answer had none,
 * while the switches may be absent as a whole. The ad positions and frequencies are boxed, so a
 * missing value stays null instead of reading as 0.
 */
package com.cydanix.api.model.config;

import com.cydanix.api.response.BaseResponse;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wiki's configuration: the discussion forums the app knows and the wiki's switches.
 */
public class WikiConfigurationResponse extends BaseResponse {

    private List<ForumPayload> forums;
    private Variables variables;

    @NotNull
    public List<ForumPayload> getForums() {
        // A null field, as left by an answer without forums or by an error body parsed as an empty
        // object, yields the shared immutable empty list, so callers must not add to the result.
        return forums == null ? Collections.<ForumPayload>emptyList() : forums;
    }

    @Nullable
    public Variables getVariables() {
        return variables;
    }

    public static class ForumPayload {

        private String siteId;
        /** Host and port of the forum's wiki, without the scheme. */
        private String domain;

        public String getSiteId() {
            return siteId;
        }

        public String getDomain() {
            return domain;
        }
    }

    public static class Variables {

        private boolean adEnabled;
        private boolean imageUploadEnabled;
        /**
         * Null means the answer gave no value, so callers must check before unboxing.
         */
        private Integer threadsAdStartPosition;
        private Integer threadsAdFrequency;
        private Integer feedAdStartPosition;
        private Integer feedAdFrequency;

        public boolean isAdEnabled() {
            return adEnabled;
        }

        public boolean isImageUploadEnabled() {
            return imageUploadEnabled;
        }

        public Integer getThreadsAdStartPosition() {
            return threadsAdStartPosition;
        }

        public Integer getThreadsAdFrequency() {
            return threadsAdFrequency;
        }

        public Integer getFeedAdStartPosition() {
            return feedAdStartPosition;
        }

        public Integer getFeedAdFrequency() {
            return feedAdFrequency;
        }
    }
}
