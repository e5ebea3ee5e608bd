/*
 * Maps type strings to upvote icon choices, and maps each choice to a drawable resource.
 */
package com.cydanix.discussions.adapter;

import android.support.annotation.DrawableRes;

import com.cydanix.discussions.R;

public enum UpvoteIcon {
	DEFAULT(""),
	HEART("heart"),
	THUMB("thumb"),
	SMILE("smile");

	private String type;

	UpvoteIcon(String type) {
		this.type = type;
	}

	public static UpvoteIcon parse(String type) {
		for (UpvoteIcon icon : values()) {
			// Matching ignores case, so "Heart" yields HEART. A null or unknown string matches
			// nothing and yields DEFAULT, so parse never returns null.
			if (icon.type.equalsIgnoreCase(type)) {
				return icon;
			}
		}
		return DEFAULT;
	}

	@DrawableRes
	public static int getDrawable(UpvoteIcon icon) {
		int res;
		switch (icon){
			case HEART:
				res = R.drawable.ic_heart;
				break;
			case THUMB:
				res = R.drawable.ic_thumb;
				break;
			case SMILE:
				res = R.drawable.ic_smile;
				break;
			default:
				// DEFAULT and any constant not listed above resolve to this drawable.
				res = R.drawable.ic_upvote_18x;
				break;
		}
		return res;
	}
}
