/*
 * Stands in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (not served): the info
 * listener and its buffering codes, as the app uses them.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
