package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the ijkplayer library, which is not served: the type only; the app declares a
 * field of it and never calls it.
 */
public class IjkMediaPlayer {
}
