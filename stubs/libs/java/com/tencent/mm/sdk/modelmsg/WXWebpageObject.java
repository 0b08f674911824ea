/*
 * Plain stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which no registry here serves:
 * a shared web page link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
