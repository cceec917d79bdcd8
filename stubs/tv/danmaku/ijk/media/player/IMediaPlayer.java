/* Stand-in for ijkplayer's player interface (not served): the info listener IjkVideoView calls. */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer player, int what, int extra);
    }
}
