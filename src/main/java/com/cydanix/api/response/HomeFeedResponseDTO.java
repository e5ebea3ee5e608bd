/*
 * Gson target for the feed response; content holds the raw items before they are converted.
 */
package com.cydanix.api.response;

import com.cydanix.api.model.homefeed.FeedItemDTO;

import java.util.List;

public class HomeFeedResponseDTO extends BaseResponse {

	public List<FeedItemDTO> content;
}
