/*
 * Callback that ignores its value and calls the player's completePending; stopWhenReady hands it
 * to AppHelpers.stopCast.
 */
package app.player.media;

import app.util.ValueCallback;

public final class CompletionForwarder implements ValueCallback {
   
	public final RadioPlayer player;

   
	public CompletionForwarder(RadioPlayer player) {
		this.player = player;
	}

	@Override
	public final void accept(Object value) {
		player.completePending();
	}
}
