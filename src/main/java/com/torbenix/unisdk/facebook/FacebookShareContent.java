/*
 * Converts a share request, given as a type string, a JSON object and an optional byte buffer of
 * image bytes, into Facebook SDK share or game-request content. parseShareContent picks the
 * timeline or messenger parser by type, and both read the "media" array before falling back to a
 * link share built from "content_url". parseShareMedia turns one media entry into a SharePhoto,
 * either from a URL or path or by cutting an index/length slice out of the shared byte buffer and
 * decoding it as a bitmap. Game requests copy title, message and extra data fields straight into
 * the builder.
 */
package com.torbenix.unisdk.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.LogUtil;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShareContent {

    private static final String TAG = "facebook#FacebookShareContent";

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    private static final String KEY_CONTENT_URL = "content_url";

    private static final String KEY_MEDIA = "media";
    private static final String KEY_MEDIA_TYPE = "type";
    private static final String KEY_MEDIA_DATA = "data";

    public static final String MEDIA_TYPE_IMAGE_URL = "image_url";
    public static final String MEDIA_TYPE_IMAGE_DATA = "image_data";
    public static final String MEDIA_TYPE_IMAGE_CHUNK = "image_chunk";

    private static final String KEY_INDEX = "index";
    private static final String KEY_LENGTH = "length";

    private static final String KEY_EXTRA_DATA = "data";


    /**
     * Returns null when data is null or the type matches neither known value; for example
     * "facebook_share_messenger" goes to the messenger parser, and any other string gives null.
     */
    public static ShareContent parseShareContent(String type, JSONObject data, byte[] mediaData) {
        if (data == null) {
            return null;
        }
        ShareContent shareContent = null;
        if ("facebook_share_timeline".equals(type)) {
            shareContent = parseTimelineShareContent(data, mediaData);
        } else if ("facebook_share_messenger".equals(type)) {
            shareContent = parseMessengerShareContent(data);
        }
        return shareContent;
    }

    /**
     * With null data all three fields are passed as null. With non-null data, missing keys come
     * back from optString as empty strings, not null.
     */
    public static GameRequestContent parseGameRequestContent(String type, JSONObject data) {
        String title = data != null ? data.optString(KEY_TITLE) : null;
        String message =  data != null ? data.optString(KEY_MESSAGE) : null;
        String extraData =  data != null ? data.optString(KEY_EXTRA_DATA) : null;
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setMessage(message)
        .setTitle(title)
        .setData(extraData);

        return builder.build();

    }

    /**
     * A non-empty media array always yields photo content, and the link fallback is used only when
     * the array is absent or empty.
     */
    private static ShareContent parseTimelineShareContent(JSONObject data, byte[] mediaData) {
        ShareContent shareContent = null;
        JSONArray shareMedia = data.optJSONArray(KEY_MEDIA);
        int mediaCount = shareMedia != null ? shareMedia.length() : 0;
        if (mediaCount > 0) {
            SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
            for (int i = 0; i < mediaCount; i++) {
                JSONObject mediaObj = shareMedia.optJSONObject(i);
                SharePhoto sharePhoto = parseShareMedia(mediaObj, mediaData);
                if (sharePhoto != null) {
                    builder.addPhoto(sharePhoto);
                } else {
                    LogUtil.e(TAG, "share media parse error:" + mediaObj);
                }
                // The content is rebuilt after each entry, so the final value holds every photo
                // added so far. If every entry fails to parse, the result is photo content with no
                // photos rather than null.
                shareContent = builder.build();
            }
        } else {
            // Returns null when there is neither media nor a non-empty content url.
            String contentUrl = data.optString(KEY_CONTENT_URL);
            if (!TextUtils.isEmpty(contentUrl)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(contentUrl));
                shareContent = builder.build();
            } else {
                LogUtil.e(TAG, "content url is empty!");
            }
        }
        return shareContent;
    }

    /**
     * Only "image_url" entries are considered here, and null is passed as the buffer, so chunked
     * images are never decoded for messenger. Title and message are read but not used in the built
     * content.
     */
    public static ShareContent parseMessengerShareContent(JSONObject data) {
        String title = data.optString(KEY_TITLE);
        String message = data.optString(KEY_MESSAGE);
        String contentUrl = data.optString(KEY_CONTENT_URL);
        JSONArray shareMedia = data.optJSONArray(KEY_MEDIA);
        int mediaCount = shareMedia != null ? shareMedia.length() : 0;
        // Acts as a 0/1 flag recording whether a photo was built.
        int hasImageUrl = 0;
        SharePhoto sharePhoto = null;


        for (int i = 0; i < mediaCount; i++) {
            JSONObject mediaObj = shareMedia.optJSONObject(i);
            if (mediaObj != null) {
                String mediaType = mediaObj.optString(KEY_MEDIA_TYPE);
                // only the first image url entry is used for messenger
                if (MEDIA_TYPE_IMAGE_URL.equals(mediaType)) {
                    sharePhoto = parseShareMedia(mediaObj, null);
                    if (sharePhoto != null) {
                        hasImageUrl = 1;
                    }
                    // The scan stops at the first "image_url" entry whether or not it produced a
                    // photo.
                    break;
                }
            }
        }

        ShareContent shareContent = null;
        // if has image in share, set to photo share type
        if (hasImageUrl == 1) {
            SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
            builder.addPhoto(sharePhoto);
            shareContent = builder.build();
        } else if (!TextUtils.isEmpty(contentUrl)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(contentUrl));
            shareContent = builder.build();
        }
        return shareContent;
    }


    /**
     * Returns null for a null entry and for any type other than "image_url" or "image_chunk".
     */
    private static SharePhoto parseShareMedia(JSONObject data, byte[] mediaData) {
        if (data == null) {
            return null;
        }
        SharePhoto sharePhoto = null;
        String mediaType = data.optString(KEY_MEDIA_TYPE);
        if (MEDIA_TYPE_IMAGE_URL.equals(mediaType)) {
            String mediaUrl = data.optString(KEY_MEDIA_DATA);
            Uri uri = Uri.parse(mediaUrl);
            if (uri.getScheme() == null) {
                // if no scheme assume local file
                uri = Uri.fromFile(new File(mediaUrl));
            }
            sharePhoto = (new SharePhoto.Builder()).setImageUrl(uri).build();
        } else if (MEDIA_TYPE_IMAGE_CHUNK.equals(mediaType)) {
            JSONObject mediaMeta = data.optJSONObject(KEY_MEDIA_DATA);
            if (mediaMeta != null) {
                // Missing keys default to 0. For example, index 100 and length 2048 copy bytes 100
                // to 2147 of mediaData, so the buffer must be non-null and hold index+length
                // bytes.
                int index = mediaMeta.optInt(KEY_INDEX);
                int length = mediaMeta.optInt(KEY_LENGTH);
                byte[] tmp = new byte[length];
                System.arraycopy(mediaData, index, tmp, 0, length);
                Bitmap bitmap = BitmapFactory.decodeByteArray(tmp, 0, length);
                // decodeByteArray gives null for bytes that are not a decodable image, and the
                // entry then yields null.
                if (bitmap != null) {
                    sharePhoto = (new SharePhoto.Builder()).setBitmap(bitmap).build();
                }
            }
        }
        return sharePhoto;
    }

}
