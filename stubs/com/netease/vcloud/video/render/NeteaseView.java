/* Stand-in for the short-video SDK's camera preview view (not served): it renders nothing. */
package com.netease.vcloud.video.render;

import android.content.Context;
import android.view.View;

import com.netease.transcoding.record.MediaRecord;

public class NeteaseView extends View {
    private MediaRecord previewSource;

    public NeteaseView(Context context) {
        super(context);
    }

    /** The recorder whose camera this view shows; set by MediaRecord.startVideoPreview. */
    public MediaRecord getPreviewSource() {
        return previewSource;
    }

    public void setPreviewSource(MediaRecord record) {
        previewSource = record;
    }
}
