package io.dcloud.feature.shortvideo;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int layoutManager = 0x7f02009b;
        public static final int reverseLayout = 0x7f0200cd;
        public static final int spanCount = 0x7f0200d9;
        public static final int stackFromEnd = 0x7f0200df;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f05005e;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f05005f;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f050060;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int black_transparent_color = 0x7f060058;
        public static final int border = 0x7f060059;
        public static final int clip_ic_back = 0x7f06005a;
        public static final int clip_ic_done = 0x7f06005b;
    }

    public static final class id {
        private id() {
        }

        public static final int border_text = 0x7f07002f;
        public static final int done_btn = 0x7f07006a;
        public static final int finish_clip_btn = 0x7f070071;
        public static final int item_touch_helper_previous_elevation = 0x7f0700bf;
        public static final int start_time_Text = 0x7f070120;
        public static final int thumb_image = 0x7f070135;
        public static final int thumb_layout = 0x7f070136;
        public static final int thumb_recycler_view = 0x7f070137;
        public static final int video_view = 0x7f07014f;
    }

    public static final class layout {
        private layout() {
        }

        public static final int video_clip_layout = 0x7f09005f;
        public static final int video_thumb_item = 0x7f090063;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.descendantFocusability, 0x7f020078, 0x7f020079, 0x7f02007a, 0x7f02007b, 0x7f02007c, 0x7f02009b, 0x7f0200cd, 0x7f0200d9, 0x7f0200df};
        public static final int RecyclerView_android_descendantFocusability = 0x00000001;
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int RecyclerView_fastScrollEnabled = 0x00000002;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000003;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000004;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000005;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000006;
        public static final int RecyclerView_layoutManager = 0x00000007;
        public static final int RecyclerView_reverseLayout = 0x00000008;
        public static final int RecyclerView_spanCount = 0x00000009;
        public static final int RecyclerView_stackFromEnd = 0x0000000a;
    }
}
