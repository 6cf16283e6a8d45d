/*
 * Extends MediaModel with upload state: a success flag that starts false, the upload result and a
 * group ID, both null until set.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.UploadAttachResult;

public class MediaModelAsyncData extends MediaModel {
    public Boolean isUpLoadSuccessfully = false;
    public ApiDataResult<UploadAttachResult> upLoadResult;
    public Long groupId;
}
