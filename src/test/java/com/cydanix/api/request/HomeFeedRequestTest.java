/*
 * Checks the home feed mapping from a hand-built response body to typed feed items. The body goes
 * through the shared Gson instance into the response DTO and then through
 * HomeFeedRequest.transformStatic, and the test reads the resulting items back. Kept items must
 * stay in body order, while entries that lack what their kind needs are left out.
 */
package com.cydanix.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydanix.api.GsonSingleton;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.api.model.homefeed.FeedFandomArticle;
import com.cydanix.api.model.homefeed.FeedImage;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.model.homefeed.FeedVideo;
import com.cydanix.api.model.homefeed.FeedWikiArticle;
import com.cydanix.api.response.HomeFeedResponse;
import com.cydanix.api.response.HomeFeedResponseDTO;

import java.util.List;

import org.junit.Test;

public class HomeFeedRequestTest {

    /**
     * Builds one feed entry as single-quoted JSON, which the parser used here accepts; extra is
     * spliced into the content fields and must start with a comma, and metadata becomes the inside
     * of contentMetadata. The string ends in three braces closing metadata, content and the entry.
     */
    private static String item(String id, String type, String extra, String metadata) {
        return "{'content': {'id': '" + id + "', 'url': 'http://h/" + id + "', 'title': 'T " + id + "', 'contentType': '"
                + type + "', 'modified': '2017-06-01T10:00:00'" + extra + ", 'contentMetadata': {" + metadata + "}}}";
    }

    @Test
    public void transformsEveryKindInOrderAndDropsBrokenItems() {
        String author = ", 'authors': [{'username': 'Poster', 'userType': 'Wikia', 'externalUserId': '5', 'avatar': {'src': 'a.png'}}]";
        // For the fandom article, replaceFirst swaps the entry's last two braces for a content
        // close, a relatedContent field beside content, and the entry close, so relatedContent
        // sits at the entry level and holds two wiki articles; r2, with empty metadata, is the one
        // the assertions expect to be left out.
        String body = "{'content': ["
                + item("fa", "Fandom Article", ", 'image': 'fa.png'", "'abstract': 'teaser'").replaceFirst("}}$",
                        "}, 'relatedContent': {'wikiArticles': [" + item("r1", "Wiki Article", "", "'lastEditorUsername': 'Ed'")
                        + ", " + item("r2", "Wiki Article", "", "") + "]}}")
                + ", " + item("dt", "Discussion Thread", author, "'category': 'General', 'creationDate': '1496307600'")
                + ", " + item("dt2", "Discussion Thread", "", "'category': 'General', 'authorName': 'Anon', 'authorId': '9'")
                + ", " + item("wa", "Wiki Article", "", "'abstract': 'intro', 'lastEditorUsername': 'Ed'")
                + ", " + item("wi", "Wiki Image", ", 'image': 'wi.png', 'relatedArticles': [{'title': 'Art', 'url': 'u'}]",
                        "'width': 800, 'height': 600")
                + ", " + item("wv", "Wiki Video", ", 'image': 'wv.png'",
                        "'uploader': 'Vid', 'uploaderUserId': '8', 'video_provider': 'youtube', 'video_id': 'abc'")
                // kept: no modified date, which falls back to the time of mapping
                + ", {'content': {'id': 'nd', 'url': 'u', 'contentType': 'Wiki Article', 'contentMetadata': {'lastEditorUsername': 'Ed'}}}"
                // dropped: unknown type, empty authors, no metadata, image without image, video without provider, no content
                + ", " + item("x1", "Poll", "", "")
                + ", " + item("x2", "Fandom Article", ", 'authors': []", "")
                + ", {'content': {'id': 'x3', 'url': 'u', 'contentType': 'Wiki Article', 'modified': '2017-06-01T10:00:00'}}"
                + ", " + item("x4", "Wiki Image", "", "")
                + ", " + item("x5", "Wiki Video", ", 'image': 'v.png'", "'uploader': 'Vid', 'video_id': 'abc'")
                + ", {'relatedContent': {}}"
                + "]}";
        // The status code is not part of the body, so it is set on the DTO by hand before mapping.
        HomeFeedResponseDTO dto = GsonSingleton.get().fromJson(body, HomeFeedResponseDTO.class);
        dto.setStatusCode(200);

        // Taken before mapping and rounded down to whole seconds, e.g. 1496307600123 becomes
        // 1496307600000, so the >= check on the undated item holds even if its fallback time keeps
        // only second precision.
        long mapped = System.currentTimeMillis() / 1000 * 1000;
        HomeFeedResponse response = HomeFeedRequest.transformStatic(dto);

        List<FeedItem> items = response.getFeedItems();
        assertEquals(200, response.getStatusCode());
        // Seven kept: the fandom article, two discussion threads, the wiki article, the image, the
        // video and the undated article; the six entries after it are dropped.
        assertEquals(7, items.size());
        FeedFandomArticle fandom = (FeedFandomArticle) items.get(0);
        assertEquals("teaser", fandom.getDescription());
        assertEquals(1, fandom.getRelatedWikiArticles().size());
        assertEquals("r1", fandom.getRelatedWikiArticles().get(0).getId());
        FeedDiscussionThread thread = (FeedDiscussionThread) items.get(1);
        // The thread with an authors list takes its profile from that author: externalUserId gives
        // the user id and avatar.src the avatar URL.
        assertEquals("5", thread.getProfileData().getUserId());
        assertEquals("a.png", thread.getProfileData().getAvatarUrl());
        // creationDate arrives as seconds in a string, 1496307600, and is read as 1496307600000
        // milliseconds.
        assertEquals(1496307600000L, thread.getCreationDate().getTime());
        // This thread has no authors, so its name and id come from authorName and authorId in the
        // metadata.
        FeedDiscussionThread anonymous = (FeedDiscussionThread) items.get(2);
        assertEquals("Anon", anonymous.getProfileData().getUsername());
        assertEquals("9", anonymous.getProfileData().getUserId());
        assertEquals("Ed", ((FeedWikiArticle) items.get(3)).getProfileData().getUsername());
        FeedImage image = (FeedImage) items.get(4);
        // item() gave this entry the title "T wi", yet the mapped image has no title.
        assertNull(image.getTitle());
        assertEquals(800, image.getImageWidth());
        assertEquals("Art", image.getRelatedArticles().get(0).getTitle());
        FeedVideo video = (FeedVideo) items.get(5);
        assertEquals("youtube", video.getProvider());
        assertEquals("8", video.getProfileData().getUserId());
        assertEquals("nd", items.get(6).getId());
        // The undated entry comes last, and its modification date is no earlier than the moment
        // taken just before mapping.
        assertTrue(items.get(6).getModificationDate().getTime() >= mapped);
    }
}
