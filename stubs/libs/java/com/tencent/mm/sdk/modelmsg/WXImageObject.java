/*
 * Plain stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which no registry here serves:
 * a shared image (nothing is sent here, so the picture is not kept).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /**
     * The bitmap is dropped here, while the SDK's constructor compresses it into imageData.
     */
    public WXImageObject(Bitmap bitmap) {
    }
}
