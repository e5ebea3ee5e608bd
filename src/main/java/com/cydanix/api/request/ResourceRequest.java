/*
 * GETs the resources service's "resources" path with no body and parses the answer into a
 * ResourceResponse.
 */
package com.cydanix.api.request;

import com.cydanix.api.request.base.BaseModelRequest;
import com.cydanix.api.response.ResourceResponse;

public class ResourceRequest extends BaseModelRequest<ResourceResponse> {

    public ResourceRequest() {
        super(HttpMethod.GET, ResourceResponse.class, Service.RESOURCES, "resources", null);
    }
}
