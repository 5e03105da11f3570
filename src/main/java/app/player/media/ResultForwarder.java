package app.player.media;

import app.util.AppHelpers;

import app.util.ValueCallback;

/**
 * Ignores its value and reruns AppHelpers.loadOnCast on the player's current fields, sending the outcome to
 * onResult.
 */
public final class ResultForwarder implements ValueCallback {
   
	public final RadioPlayer player;

   
	public ResultForwarder(RadioPlayer player) {
		this.player = player;
	}

	@Override
	public final void accept(Object value) {
		final RadioPlayer player = this.player;
		AppHelpers.loadOnCast(
			player.sessionManager, player.metadata, player.appContext,
			player::onResult);
	}
}
