/*
 * Fetches a wiki's content feed with a GET request to the content-entity service and turns the
 * parsed DTO into an immutable list of typed feed items. transform sends successful responses to
 * transformStatic, which passes each item through transformFeedItemDTO; that switch picks one
 * per-type converter by content type. An item whose type is not listed, or whose converter throws,
 * comes back as null and is left out of the feed. Each converter first checks the content type
 * with checkState, so calling one directly with the wrong type throws IllegalStateException.
 */
package com.cydanix.api.request;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.api.model.homefeed.FeedFandomArticle;
import com.cydanix.api.model.homefeed.FeedImage;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.model.homefeed.FeedItemDTO;
import com.cydanix.api.model.homefeed.FeedVideo;
import com.cydanix.api.model.homefeed.FeedWikiArticle;
import com.cydanix.api.model.homefeed.ProfileData;
import com.cydanix.api.model.homefeed.RelatedArticle;
import com.cydanix.api.request.base.BaseGsonRequest;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.HomeFeedResponse;
import com.cydanix.api.response.HomeFeedResponseDTO;
import com.cydanix.api.util.Preconditions;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HomeFeedRequest extends BaseGsonRequest<HomeFeedRequest, HomeFeedResponseDTO, HomeFeedResponse> {

	/**
	 * Conversion exceptions caught below are logged here at WARNING, together with the content
	 * type of the item being converted.
	 */
	private static final Logger DTO_LOGGER = Logger.getLogger("wikia-dto");

	@NotNull
	private final String wikiId;

	public HomeFeedRequest(@NotNull String wikiId) {
		super(BaseRequest.HttpMethod.GET);
		// The id goes through checkNotEmpty before it is stored, and later forms the last path
		// segment of the feed URL.
		this.wikiId = Preconditions.checkNotEmpty(wikiId);
	}

	@Override
	protected Type getResponseType() {
		return HomeFeedResponseDTO.class;
	}

	@Override
	protected HomeFeedRequest self() {
		return this;
	}

	@Override
	protected String getBaseUrl() {
		// For wiki id 123 the path becomes content-feed/from-wiki-id/123 on the content-entity
		// service.
		return getUrlBuilder(BaseRequest.Service.CONTENT_ENTITY, "content-feed/from-wiki-id/" + wikiId)
			.build();
	}

	@Override
	protected HomeFeedResponse transform(HomeFeedResponseDTO data) {
		// A failed response yields an empty feed that carries only the status code, so callers get
		// a non-null item list either way.
		return data.isSuccess()
			? transformStatic(data)
			: new HomeFeedResponse(data.getStatusCode());
	}

	/**
	 * Public and static so a DTO can be converted without a request instance. Item order is kept,
	 * but items that convert to null are left out, so the result can be shorter than data.content;
	 * data.content must not be null.
	 */
	public static HomeFeedResponse transformStatic(HomeFeedResponseDTO data) {
		ImmutableList.Builder<FeedItem> feedItems = new ImmutableList.Builder<>();
		for (FeedItemDTO curFeedItem : data.content) {
			FeedItem feedItem = transformFeedItemDTO(curFeedItem);
			if (feedItem != null) {
				feedItems.add(feedItem);
			}
		}
		return new HomeFeedResponse(feedItems.build(), data.getStatusCode());
	}

	/**
	 * Returns an empty list when there is no related-content block or no article list. Each
	 * article is converted on its own, so one that throws is logged under the parent item's type
	 * and skipped while the rest still appear.
	 */
	private static List<FeedWikiArticle> getRelatedWikiArticles(FeedItemDTO curFeedItem) {
		final List<FeedWikiArticle> feedWikiArticles;
		if (curFeedItem.relatedContent != null && curFeedItem.relatedContent.wikiArticles != null) {
			ImmutableList.Builder<FeedWikiArticle> wikiArticles = new ImmutableList.Builder<>();
			for (FeedItemDTO.ContentWrapper curContentWrapper : curFeedItem.relatedContent.wikiArticles) {
				try {
					FeedWikiArticle wikiArticle = transformWikiArticle(curContentWrapper.content);
					wikiArticles.add(wikiArticle);
				} catch (Exception e) {
					DTO_LOGGER.log(Level.WARNING,
						"Exception occurred while parsing a feed item of type: " + curFeedItem.content.contentType, e);
				}
			}
			feedWikiArticles = wikiArticles.build();
		} else {
			feedWikiArticles = Collections.emptyList();
		}
		return feedWikiArticles;
	}

	@Nullable
	private static FeedItem transformFeedItemDTO(FeedItemDTO curFeedItem) {
		FeedItem feedItem = null;
		try {
			String contentType = curFeedItem.content.contentType;
			switch (contentType) {
				case FeedItemDTO.CONTENT_TYPE_DISCUSSION_THREAD:
					feedItem = transformDiscussionThread(curFeedItem);
					break;
				case FeedItemDTO.CONTENT_TYPE_FANDOM_ARTICLE:
					feedItem = transformFandomArticle(curFeedItem);
					break;
				case FeedItemDTO.CONTENT_TYPE_WIKI_ARTICLE:
					// Only the content is passed, because transformWikiArticle also converts
					// related articles, which have no enclosing FeedItemDTO.
					feedItem = transformWikiArticle(curFeedItem.content);
					break;
				case FeedItemDTO.CONTENT_TYPE_WIKI_IMAGE:
					feedItem = transformWikiImage(curFeedItem);
					break;
				case FeedItemDTO.CONTENT_TYPE_WIKI_VIDEO:
					feedItem = transformWikiVideo(curFeedItem);
					break;
			}
		} catch (Exception e) {
			// An item without content is logged with a null type and skipped like any other.
			DTO_LOGGER.log(Level.WARNING, "Exception occurred while parsing a feed item of type: "
				+ (curFeedItem.content != null ? curFeedItem.content.contentType : null), e);
		}
		return feedItem;
	}

	public static FeedFandomArticle transformFandomArticle(FeedItemDTO feedItemDTO) {
		com.google.common.base.Preconditions.checkState(FeedItemDTO.CONTENT_TYPE_FANDOM_ARTICLE.equals(feedItemDTO.content.contentType));

		FeedItemDTO.Content content = feedItemDTO.content;
		FeedItemDTO.ContentMetadata contentMetadata = content.contentMetadata;
		// Only the first author is read. An authors array that is present but empty throws
		// ArrayIndexOutOfBoundsException, which transformFeedItemDTO catches.
		FeedItemDTO.Author firstAuthor = content.authors != null ? content.authors[0] : null;

		List<FeedWikiArticle> relatedWikiArticles = getRelatedWikiArticles(feedItemDTO);

		// The author profile is null when there is no authors array, and its avatar is null when
		// that author has none.
		ProfileData articleAuthor = firstAuthor != null
			? new ProfileData(firstAuthor.externalUserId, firstAuthor.username, firstAuthor.avatar != null ? firstAuthor.avatar.src : null)
			: null;

		return new FeedFandomArticle(content.id, content.url, content.title, content.image,
			content.getModificationDate(), contentMetadata.itemAbstract, articleAuthor, relatedWikiArticles);
	}

	/**
	 * Unlike a fandom article, a thread always gets a ProfileData: without an authors array, the
	 * id, name and avatar come from the content metadata instead.
	 */
	public static FeedDiscussionThread transformDiscussionThread(FeedItemDTO feedItemDTO) {
		com.google.common.base.Preconditions.checkState(FeedItemDTO.CONTENT_TYPE_DISCUSSION_THREAD.equals(feedItemDTO.content.contentType));

		FeedItemDTO.Content content = feedItemDTO.content;
		FeedItemDTO.Author firstAuthor = content.authors != null ? content.authors[0] : null;
		FeedItemDTO.ContentMetadata contentMetadata = content.contentMetadata;

		// use the author's external id for Wikia users, otherwise fall back to the metadata
		String creatorId = firstAuthor != null && FeedItemDTO.Author.USER_TYPE_WIKIA.equals(firstAuthor.userType) ?
			firstAuthor.externalUserId :
			contentMetadata.authorId;

		// The name comes from the first author whatever its user type, so for a non-Wikia author
		// the id is taken from the metadata while the name is taken from the author.
		String creatorName = firstAuthor != null ? firstAuthor.username : contentMetadata.authorName;

		String avatarSrc;
		// When an author is present but has no avatar, the result is null and does not fall back
		// to the metadata avatar URL.
		if (firstAuthor != null) {
			avatarSrc = firstAuthor.avatar != null ? firstAuthor.avatar.src : null;
		} else {
			avatarSrc = contentMetadata.authorAvatarUrl;
		}

		ProfileData articleAuthor = new ProfileData(creatorId, creatorName, avatarSrc);
		return new FeedDiscussionThread(content.id, content.url, content.title, content.image,
			content.getModificationDate(), contentMetadata.itemAbstract, contentMetadata.category,
			articleAuthor, contentMetadata.getCreationDate());
	}

	/**
	 * Takes bare content so it can serve both top-level items and related articles. Only the last
	 * editor's username is known, so the profile's id and avatar stay null.
	 */
	public static FeedWikiArticle transformWikiArticle(FeedItemDTO.Content content) {
		com.google.common.base.Preconditions.checkState(FeedItemDTO.CONTENT_TYPE_WIKI_ARTICLE.equals(content.contentType));
		FeedItemDTO.ContentMetadata contentMetadata = content.contentMetadata;

		ProfileData lastEditor = new ProfileData(null, contentMetadata.lastEditorUsername, null);
		return new FeedWikiArticle(content.id, content.url, content.title, content.image,
			content.getModificationDate(), contentMetadata.itemAbstract, lastEditor);
	}

	public static FeedImage transformWikiImage(FeedItemDTO feedItemDTO) {
		com.google.common.base.Preconditions.checkState(FeedItemDTO.CONTENT_TYPE_WIKI_IMAGE.equals(feedItemDTO.content.contentType));

		FeedItemDTO.Content content = feedItemDTO.content;
		FeedItemDTO.ContentMetadata contentMetadata = content.contentMetadata;

		// Stays null rather than empty when the DTO has no related articles, unlike the empty list
		// from getRelatedWikiArticles.
		ImmutableList<RelatedArticle> relatedArticlesList = null;
		if (content.relatedArticles != null) {
			ImmutableList.Builder<RelatedArticle> relatedArticles = new ImmutableList.Builder<>();
			for (FeedItemDTO.Article curArticle : content.relatedArticles) {
				RelatedArticle curItem = new RelatedArticle(curArticle.title, curArticle.url);
				relatedArticles.add(curItem);
			}
			relatedArticlesList = relatedArticles.build();
		}

		ProfileData uploader = null;
		if (content.authors != null) {
			// Only the first author is read, and the uploader stays null when there is no authors
			// array.
			FeedItemDTO.Author firstAuthor = content.authors[0];
			uploader = new ProfileData(firstAuthor.externalUserId, firstAuthor.username,
				firstAuthor.avatar != null ? firstAuthor.avatar.src : null);
		}

		return new FeedImage(content.id, content.url, content.image, contentMetadata.width,
			contentMetadata.height, content.getModificationDate(), uploader, relatedArticlesList);
	}

	/**
	 * Picks the uploader's id, name and avatar by the same rules as transformDiscussionThread, but
	 * from the video metadata fields.
	 */
	public static FeedVideo transformWikiVideo(FeedItemDTO feedItemDTO) {
		com.google.common.base.Preconditions.checkState(FeedItemDTO.CONTENT_TYPE_WIKI_VIDEO.equals(feedItemDTO.content.contentType));

		FeedItemDTO.Content content = feedItemDTO.content;
		FeedItemDTO.Author firstAuthor = content.authors != null ? content.authors[0] : null;
		FeedItemDTO.ContentMetadata contentMetadata = content.contentMetadata;

		String userId = firstAuthor != null && FeedItemDTO.Author.USER_TYPE_WIKIA.equals(firstAuthor.userType)
			? firstAuthor.externalUserId
			: contentMetadata.uploaderUserId;

		String userName = firstAuthor != null ? firstAuthor.username : contentMetadata.uploader;

		// A video with no uploader name throws; through transformFeedItemDTO this means the video
		// is logged and left out of the feed.
		if (Strings.isNullOrEmpty(userName)) {
			throw new IllegalStateException("Author name is required. Video id: " + contentMetadata.videoId);
		}

		String avatarUrl;
		if (firstAuthor != null) {
			avatarUrl = firstAuthor.avatar != null ? firstAuthor.avatar.src : null;
		} else {
			avatarUrl = contentMetadata.uploaderAvatar;
		}

		ProfileData uploader = new ProfileData(userId, userName, avatarUrl);
		return new FeedVideo(content.id, content.url, content.title, content.image,
			content.getModificationDate(), contentMetadata.description, uploader,
			contentMetadata.duration, contentMetadata.videoProvider, contentMetadata.videoId);
	}
}
