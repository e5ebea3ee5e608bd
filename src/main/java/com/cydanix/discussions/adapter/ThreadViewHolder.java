/*
 * Fills one recycled card from a Post, reading the card's child views once in the constructor and
 * rewiring every listener on each bind. The shown vote and moderation state come from
 * UpVoteManager and ModerationStateManager rather than from the post alone, so a change made in
 * the app shows before the server confirms it. Taps are passed on to the two listener interfaces
 * with the adapter position read at tap time. The overflow menu is built fresh on each tap from
 * the post's permissions and the moderation state captured at bind.
 */
package com.cydanix.discussions.adapter;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.model.discussion.PostCreator;
import com.cydanix.api.model.discussion.PostPermissions;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.commons.view.AvatarView;
import com.cydanix.discussions.R;
import com.cydanix.discussions.helper.ModerationStateManager;
import com.cydanix.discussions.helper.UpVoteManager;
import com.cydanix.discussions.utils.DiscussionLabelProvider;

import org.jetbrains.annotations.Nullable;

/**
 * The card of a thread (its title, category and reply count) or of a reply: author, date, moderation state, text,
 * image, upvotes, reply, share and, for a signed-in user, the actions the post allows.
 */
public class ThreadViewHolder extends RecyclerView.ViewHolder {

    /**
     * Taps on the card itself: a thread card reports its Thread, a reply card its Post.
     */
    public interface OnThreadClickedListener {
        void onThreadItemClicked(Thread thread);

        void onPostItemClicked(Post post);
    }

    /**
     * Taps on the card's parts; the int positions are the adapter position at tap time.
     */
    public interface OnThreadOptionClickedListener {
        /** source: what was tapped, for tracking. */
        void onReplyButtonClicked(String threadId, String source);

        void onUserProfileClicked(String userId, String userName, @Nullable String avatarUrl, @Nullable PostCreator.Badge badge);

        void onThreadShared(String threadId);

        /** isUpVoted: the vote the tap gives (the shown one turned over). Returns whether the vote was given. */
        boolean onUpVoteClicked(Post post, boolean isUpVoted, int position);

        /**
         * The id is the thread id for a thread card and the post id for a reply card.
         */
        void onMoreClicked(String id, int position);

        void onEditClicked(Post post, int position);

        void onReportClicked(Post post, ModerationType moderationType, int position);

        void onApproveClicked(Post post, ModerationType moderationType, int position);

        void onDeleteClicked(Post post, ModerationType moderationType, int position);

        void onLockClicked(Post post, ModerationType moderationType, int position);

        /**
         * The id is the thread id when isThread is true, otherwise the post id.
         */
        void onImageClicked(ContentImage image, String id, boolean isThread);
    }

    /**
     * When null, the card gets no click handler, so a tap on the card itself does nothing.
     */
    @Nullable
    private final OnThreadClickedListener clickedListener;
    private final OnThreadOptionClickedListener optionListener;
    private final AvatarView avatar;
    private final TextView author;
    private final TextView info;
    private final TextView state;
    private final View more;
    private final TextView title;
    private final TextView content;
    private final ImageView image;
    private final TextView upvote;
    private final TextView reply;
    private final TextView share;

    public ThreadViewHolder(View itemView, @Nullable OnThreadClickedListener clickedListener,
                            OnThreadOptionClickedListener optionListener) {
        super(itemView);
        this.clickedListener = clickedListener;
        this.optionListener = optionListener;
        avatar = (AvatarView) itemView.findViewById(R.id.thread_avatar);
        author = (TextView) itemView.findViewById(R.id.thread_author);
        info = (TextView) itemView.findViewById(R.id.thread_info);
        state = (TextView) itemView.findViewById(R.id.thread_state);
        more = itemView.findViewById(R.id.thread_more);
        title = (TextView) itemView.findViewById(R.id.thread_title);
        content = (TextView) itemView.findViewById(R.id.thread_content);
        image = (ImageView) itemView.findViewById(R.id.thread_image);
        upvote = (TextView) itemView.findViewById(R.id.thread_upvote);
        reply = (TextView) itemView.findViewById(R.id.thread_reply);
        share = (TextView) itemView.findViewById(R.id.thread_share);
        avatar.setUpAvatarSize(AvatarView.AvatarSize.SMALL_30, true);
        // The upvote icon is set once here, since bind only changes the label's text and colour.
        upvote.setCompoundDrawablesWithIntrinsicBounds(IconProvider.getUpvoteDrawable(), 0, 0, 0);
    }

    public void bind(final Post post, boolean loggedIn) {
        final Context context = itemView.getContext();
        final boolean isThread = post instanceof Thread;
        final PostCreator creator = post.getCreator();
        final View.OnClickListener profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionListener.onUserProfileClicked(creator.getId(), creator.getName(), creator.getAvatarUrl(), creator.getBadge());
            }
        };
        avatar.loadAvatar(creator.getAvatarUrl(), true);
        avatar.setOnClickListener(profileClick);
        author.setText(creator.getName());
        author.setOnClickListener(profileClick);
        // A post with no creation date shows an empty date rather than failing.
        final CharSequence date = post.getCreationDate() == null ? ""
                : DateUtils.getRelativeTimeSpanString(post.getCreationDate().getTime());
        // A thread shows its forum and then the date, joined by " · ", while a reply shows the
        // date alone.
        info.setText(isThread ? context.getString(R.string.category_in, ((Thread) post).getForumName()) + " · " + date : date);

        // Read from the manager so a moderation made in the app shows before the post is reloaded.
        final ModerationStateManager.ModerationState moderationState = ModerationStateManager.get(context).getModerationState(post);
        // Only one state is shown, with deleted first, then reported, then locked; a post both
        // deleted and reported shows only the deleted text.
        state.setText(moderationState.isDeleted() ? context.getString(R.string.thread_deleted) : moderationState.isReported()
                ? context.getString(R.string.thread_reported) : moderationState.isLocked() ? context.getString(R.string.thread_locked) : "");

        // The title is hidden for replies and filled only for threads, since only a Thread's
        // content is read as having one.
        title.setVisibility(isThread ? View.VISIBLE : View.GONE);
        if (isThread) {
            title.setText(((Thread) post).getContent().getTitle());
        }
        content.setText(post.getContent().getRawContent());
        bindImage(post, isThread);

        // The count already includes a vote given in the app: UpVoteManager adds or removes one
        // from the server's count.
        final UpVoteManager.UpVoteState upVoteState = UpVoteManager.get().getUpVotesState(post);
        upvote.setText(DiscussionLabelProvider.getUpvoteLabel(context) + " " + upVoteState.getCount());
        upvote.setTextColor(ContextCompat.getColor(context, upVoteState.isUpVoted() ? R.color.active_element : R.color.wikia_color_6));
        upvote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the vote captured at this bind, so each tap asks for the
                // other vote; getAdapterPosition is read at tap time because items may have moved
                // since bind.
                optionListener.onUpVoteClicked(post, !upVoteState.isUpVoted(), getAdapterPosition());
            }
        });
        // Only a thread card shows the reply count; a reply card shows the bare label.
        reply.setText(isThread ? DiscussionLabelProvider.getReplyLabel(context) + " " + ((Thread) post).getPostCount()
                : DiscussionLabelProvider.getReplyLabel(context));
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replies and shares always use the thread id, so the same buttons on a reply card
                // act on its whole thread.
                optionListener.onReplyButtonClicked(post.getThreadId(), "button");
            }
        });
        share.setText(DiscussionLabelProvider.getShareLabel(context));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionListener.onThreadShared(post.getThreadId());
            }
        });

        // The overflow button is shown only to a signed-in user, though its listener is set either
        // way.
        more.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the menu opens with the moderation state from
                // this bind.
                optionListener.onMoreClicked(isThread ? post.getThreadId() : post.getPostId(), getAdapterPosition());
                showActions(post, isThread, moderationState);
            }
        });
        // Passing null clears a listener left on the recycled view by an earlier bind.
        itemView.setOnClickListener(clickedListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isThread) {
                    clickedListener.onThreadItemClicked((Thread) post);
                } else {
                    clickedListener.onPostItemClicked(post);
                }
            }
        });
    }

    /**
     * Shows the post's content image, or hides the image view when the post has none.
     */
    private void bindImage(Post post, final boolean isThread) {
        final ContentImage contentImage = post.getContent().getContentImage();
        if (contentImage == null) {
            image.setVisibility(View.GONE);
            // Cancels any pending load into this recycled view, so an earlier post's image cannot
            // arrive after the view was reused.
            Glide.clear(image);
            return;
        }
        final String id = isThread ? post.getThreadId() : post.getPostId();
        image.setVisibility(View.VISIBLE);
        // The placeholder shows until Glide has loaded the image URL.
        Glide.with(image.getContext()).load(contentImage.getUrl()).placeholder(R.drawable.hero_placeholder).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionListener.onImageClicked(contentImage, id, isThread);
            }
        });
    }

    /** The actions the server allows on the post, in its moderation state as shown. */
    private void showActions(final Post post, boolean isThread, ModerationStateManager.ModerationState moderationState) {
        // Each item below is added only when the server's permission and the shown state both
        // allow it: edit and delete are not offered for a deleted post, approve only for a
        // reported one, undelete only for a deleted one, and lock or unlock only for a thread.
        final PostPermissions permissions = post.getPermissions();
        final PopupMenu menu = new PopupMenu(itemView.getContext(), more);
        add(menu, permissions.canEdit() && !moderationState.isDeleted(), R.string.thread_action_edit, null);
        add(menu, permissions.canReport() && !moderationState.isReported(), R.string.thread_action_report, ModerationType.REPORT);
        add(menu, permissions.canModerate() && moderationState.isReported(), R.string.thread_action_approve, ModerationType.APPROVE);
        add(menu, permissions.canDelete() && !moderationState.isDeleted(), R.string.thread_action_delete, ModerationType.DELETE);
        add(menu, permissions.canUndelete() && moderationState.isDeleted(), R.string.thread_action_undelete, ModerationType.UNDELETE);
        add(menu, isThread && permissions.canLock() && !moderationState.isLocked(), R.string.thread_action_lock, ModerationType.LOCK);
        add(menu, isThread && permissions.canLock() && moderationState.isLocked(), R.string.thread_action_unlock, ModerationType.UNLOCK);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int position = getAdapterPosition();
                // The item's order carries its action: 0 is edit, and any other order is one more
                // than a ModerationType ordinal, so an order of 3 maps back to values()[2].
                final ModerationType type = item.getOrder() == 0 ? null : ModerationType.values()[item.getOrder() - 1];
                if (type == null) {
                    optionListener.onEditClicked(post, position);
                } else if (type == ModerationType.REPORT) {
                    optionListener.onReportClicked(post, type, position);
                } else if (type == ModerationType.APPROVE) {
                    optionListener.onApproveClicked(post, type, position);
                } else if (type == ModerationType.DELETE || type == ModerationType.UNDELETE) {
                    optionListener.onDeleteClicked(post, type, position);
                } else {
                    optionListener.onLockClicked(post, type, position);
                }
                // Returning true marks the tap as handled.
                return true;
            }
        });
        menu.show();
    }

    /**
     * Items that are not allowed are skipped; the title resource also serves as the item id.
     */
    private static void add(PopupMenu menu, boolean allowed, @StringRes int title, @Nullable ModerationType type) {
        if (allowed) {
            // The menu sorts items by order, so edit comes first and the moderation actions follow
            // in ModerationType order.
            menu.getMenu().add(Menu.NONE, title, type == null ? 0 : type.ordinal() + 1, title);
        }
    }
}
