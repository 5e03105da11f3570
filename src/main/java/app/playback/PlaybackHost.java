package app.playback;

/**
 * Base type of the callback through which the player reports to the music service.
 */
public abstract class PlaybackHost { }
