/*
 * Camera preview view that turns touches into camera control on the MediaRecord it was given: a
 * two-finger move zooms and a first-finger press focuses. Pinch distance is compared with the
 * distance at which zoom last changed, and each step past 5 pixels moves zoom by 2, clamped
 * between 0 and the maximum read from the recorder.
 */
package io.dcloud.shortvideo.record;

import android.content.Context;
import android.view.MotionEvent;

import com.netease.transcoding.record.MediaRecord;
import com.netease.vcloud.video.render.NeteaseView;

public class MediaRecordView extends NeteaseView {

    private int mMaxZoomValue = 0;
    private int mCurrentZoomValue = 0;

    /**
     * -1 marks that no pinch baseline exists yet, so the first two-finger move only records a
     * distance and changes no zoom.
     */
    private float mLastDistance = -1;
    private float mCurrentDistance;

    private float eventX = 0f;
    private MediaRecord mMediaRecord;

    public MediaRecordView(Context context, MediaRecord record) {
        super(context);
        mMediaRecord = record;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            if (event.getPointerCount() >= 2){
            // The distance between the first two pointers; any further pointers are ignored.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            mCurrentDistance = (float) Math.sqrt(x * x + y * y);

            //记录第一次的位置
            if (mLastDistance < 0) {
                mLastDistance = mCurrentDistance;
            } else {
                if (mMediaRecord != null) {
                    // Range and position are read back from the recorder before each step, so the
                    // step starts from the recorder's own value rather than a copy kept here.
                    mMaxZoomValue = mMediaRecord.getCameraMaxZoomValue();
                    mCurrentZoomValue = mMediaRecord.getCameraZoomValue();
                }

                //当前位置比上一位大的时候，执行放大
                if (mCurrentDistance - mLastDistance > 5) {
                    mCurrentZoomValue = (mCurrentZoomValue + 2);
                    if (mCurrentZoomValue > mMaxZoomValue) {
                        mCurrentZoomValue = mMaxZoomValue;
                    }
                    if (mMediaRecord != null) {
                        mMediaRecord.setCameraZoomPara(mCurrentZoomValue);
                    }
                    // The baseline moves only when zoom steps, so a slow pinch still adds up until
                    // it crosses the band.
                    mLastDistance = mCurrentDistance;
                }
                //当前位置比上一位小的时候，执行缩小
                else if (mLastDistance - mCurrentDistance > 5) {
                    mCurrentZoomValue = (mCurrentZoomValue - 2);
                    if (mCurrentZoomValue < 0) {
                        mCurrentZoomValue = 0;
                    }
                    if (mMediaRecord != null) {
                        mMediaRecord.setCameraZoomPara(mCurrentZoomValue);
                    }
                    mLastDistance = mCurrentDistance;
                }
            }
        }
        }
        else if(event.getAction() == MotionEvent.ACTION_DOWN){
            // A new gesture measures its pinch from its own first move.
            mLastDistance = -1;
            if(mMediaRecord != null) {
                // Raw screen coordinates are passed, not coordinates relative to this view.
                mMediaRecord.setCameraFocus(event.getRawX(), event.getRawY(), 200);
            }
        }

        // false is returned for every event, so this view never reports a touch as consumed.
        return false;
    }
}
