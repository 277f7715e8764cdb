// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareContent), written from this app's callers:
// what one share carries; the stand-in shares nothing, so it holds nothing.
package com.umeng.socialize;

/**
 * Empty here; Umeng's ShareContent carries the text and media.
 */
public class ShareContent {
}
