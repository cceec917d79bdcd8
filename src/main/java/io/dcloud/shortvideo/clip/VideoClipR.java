/*
 * Gathers the clip layout, view, thumbnail and drawable resource ids from the feature's R class as
 * constants, so VideoClipView refers to them through one interface.
 */
package io.dcloud.shortvideo.clip;

import io.dcloud.common.DHInterface.IReflectAble;
import io.dcloud.feature.shortvideo.R;

public interface VideoClipR extends IReflectAble{

    int LAYOUT_VIDEO_CLIP = R.layout.video_clip_layout;
    int ID_VIDEO_VIEW = R.id.video_view;
    int ID_THUMB_LAYOUT = R.id.thumb_layout;
    int ID_THUMB_RECYCLE = R.id.thumb_recycler_view;
    int ID_BORDER_TEXT = R.id.border_text;
    int ID_START_TIME_TEXT = R.id.start_time_Text;
    int ID_BACK_CLIP = R.id.finish_clip_btn;
    int ID_FINISH_CLIP = R.id.done_btn;

    int LAYOUT_VIDEO_THUMB_ITEM = R.layout.video_thumb_item;
    int ID_THUMB_IMAGE = R.id.thumb_image;

    int DRAWABLE_BLACK_TRANS_COLOR = R.drawable.black_transparent_color;


}
