package com.cydanix.api.model.homefeed;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Raw Gson shape of a home feed entry before it is mapped into FeedItem subclasses.
 */
public class FeedItemDTO {

    /**
     * Values expected in Content.contentType; they pick which FeedItem subclass to build.
     */
    public static final String CONTENT_TYPE_DISCUSSION_THREAD = "Discussion Thread";
    public static final String CONTENT_TYPE_WIKI_ARTICLE = "Wiki Article";
    public static final String CONTENT_TYPE_WIKI_IMAGE = "Wiki Image";
    public static final String CONTENT_TYPE_FANDOM_ARTICLE = "Fandom Article";
    public static final String CONTENT_TYPE_WIKI_VIDEO = "Wiki Video";

    /**
     * Generic content item. Fields common to all content types are at the top level of this class,
     * content type specific metadata is contained within the {@link #contentMetadata} object.
     */
    public static final class Content {
        private static final SimpleDateFormat modifiedDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // catch all
        public String id;
        public String url;
        public String title;
        public String image;
        public String contentType;
        public String modified;
        // anchor elements
        public Author[] authors;
        public Article[] relatedArticles;
        // content type specific metadata
        public ContentMetadata contentMetadata;

        public Content(String id, String url, String title, String image, String contentType, String modified, Author author, ContentMetadata contentMetadata, Article[] relatedArticles) {
            this.id = id;
            this.url = url;
            this.title = title;
            this.image = image;
            this.contentType = contentType;
            this.modified = modified;
            // Wraps a single author in a one-element array to match the JSON; a null author leaves
            // authors null.
            this.authors = (author != null) ? new Author[]{author} : null;
            this.contentMetadata = contentMetadata;
            this.relatedArticles = relatedArticles;
        }

        public Date getModificationDate() {
            // Malformed or missing dates fall back to the current time, so FeedItem always gets a
            // non-null date. Each call parses with its own copy, since feeds are mapped on several
            // threads and a SimpleDateFormat is not thread-safe.
            return getParsedDateOrDefault((DateFormat) modifiedDateFormat.clone(), modified);
        }
    }

    /**
     * Author element of the content, note that an element in this array is optional
     */
    public static final class Author {
        public static final String USER_TYPE_FANDOM = "Fandom";
        public static final String USER_TYPE_WIKIA = "Wikia";
        public String username;
        public String userType;
        public String externalUserId;
        public Avatar avatar;

        public Author(String username, String userType, String externalUserId, Avatar avatar) {
            this.username = username;
            this.userType = userType;
            this.externalUserId = externalUserId;
            this.avatar = avatar;
        }
    }

    /**
     * Avatar metadata contained in {@link FeedItemDTO.Author}
     */
    public static final class Avatar {
        public String src;

        public Avatar(String src) {
            this.src = src;
        }
    }

    /**
     * Article element of the content
     */
    public static final class Article {
        public String title;
        public String url;

        public Article(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    /**
     * Metadata specific to a category of Content in {@link Content#contentType}
     */
    public static final class ContentMetadata {
        /**
         * "abstract" is a Java keyword, so the JSON name is mapped onto itemAbstract.
         */
        @SerializedName("abstract")
        public String itemAbstract;
        public String category;
        public String creationDate;
        public String authorId;
        public String authorName;
        public String authorAvatarUrl;
        public String lastEditorUsername;
        public String description;
        public String uploaderUserId;
        public String uploader;
        public String uploaderAvatar;
        @SerializedName("video_provider")
        public String videoProvider;
        @SerializedName("video_id")
        public String videoId;
        public String duration;
        public int width;
        public int height;

        public ContentMetadata(String itemAbstract, String creationDate, String authorId, String authorName, String authorAvatarUrl, String lastEditorUsername, String description, String category, String uploaderUserId, String uploader, String uploaderAvatar, String videoProvider, String videoId, String duration, int width, int height) {
            this.itemAbstract = itemAbstract;
            this.category = category;
            this.creationDate = creationDate;
            this.authorId = authorId;
            this.authorName = authorName;
            this.authorAvatarUrl = authorAvatarUrl;
            this.lastEditorUsername = lastEditorUsername;
            this.description = description;
            this.uploaderUserId = uploaderUserId;
            this.uploader = uploader;
            this.uploaderAvatar = uploaderAvatar;
            this.videoProvider = videoProvider;
            this.videoId = videoId;
            this.duration = duration;
            this.width = width;
            this.height = height;
        }

        public Date getCreationDate() {
            // creationDate holds Unix seconds; for example "1500000000" becomes 1500000000000 ms.
            // A non-numeric value throws NumberFormatException.
            return Strings.isNullOrEmpty(creationDate) ? null : new Date(Long.parseLong(creationDate) * 1000L);
        }
    }

    public Content content;
    public RelatedContent relatedContent;

    public FeedItemDTO(Content content) {
        this.content = content;
    }

    /**
     * The relatedContent object is a generic wrapper that has a collection of Content objects, grouped by the type
     * of related content, such as wikiArticles.
     */
    public static final class RelatedContent {
        public final List<ContentWrapper> wikiArticles;

        public RelatedContent(List<ContentWrapper> wikiArticles) {
            this.wikiArticles = wikiArticles;
        }
    }

    /**
     * Each related entry nests its Content under a "content" key, and this class mirrors that
     * shape.
     */
    public static final class ContentWrapper {
        public Content content;
    }

    /**
     * Any ParseException yields the current time instead of null.
     */
    private static Date getParsedDateOrDefault(DateFormat dateFormat, String dateStr)
    {
        Date result;

        try {
            // parse in the default time zone
            dateFormat.setTimeZone(TimeZone.getDefault());
            // A null dateStr is parsed as empty, which fails like any other bad date.
            Date date = dateFormat.parse(Strings.nullToEmpty(dateStr));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Milliseconds are set to zero so the result has whole-second precision, matching a
            // format that has no millisecond part.
            calendar.set(Calendar.MILLISECOND, 0);
            result = calendar.getTime();
        } catch (ParseException e) {
            result = new Date();
        }

        return result;
    }
}
