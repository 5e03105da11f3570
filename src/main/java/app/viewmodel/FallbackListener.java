package app.viewmodel;

import android.net.Uri;

import b.q.k.r;

import c.f.b.b.a1;
import c.f.b.b.b1;
import c.f.b.b.b2.l;
import c.f.b.b.m1;
import c.f.b.b.x1.a_2;
import c.f.b.b.z0;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.util.List;

/**
 * Forwards every player event to the defaults and acts only on playback errors.
 */
public class FallbackListener implements b1.a_2 {

	public final PlayerViewModel viewModel;
	public final Uri fallbackUri;


	public FallbackListener(PlayerViewModel viewModel, Uri streamUri) {
		this.viewModel = viewModel;
		fallbackUri = streamUri;
	}

	@Override
	public void r(c.f.b.b.r0 mediaItem, int reason) {
		a1.d(this, mediaItem, reason);
	}

	@Override
	public void z(m1 timeline, int reason) {
		a1.n(this, timeline, reason);
	}

	@Override
	public void k(List<a_2> metadata) {
		a1.m(this, metadata);
	}

	@Override
	public void D(boolean playWhenReady, int playbackState) {
		a1.e(this, playWhenReady, playbackState);
	}

	@Override
	public void C(int repeatMode) {
		a1.g(this, repeatMode);
	}

	@Override
	public void S(boolean shuffleModeEnabled) {
		a1.c(this, shuffleModeEnabled);
	}

	@Override
	public void p(boolean isLoading) {
		a1.b(this, isLoading);
	}

	@Override
	public void f(int playbackState) {
		a1.k(this, playbackState);
	}

	@Override
	public void d(int reason) {
		a1.h(this, reason);
	}

	/**
	 * Switches to the fallback sound unless the failing stream already was that sound, which stops
	 * an endless retry.
	 */
	@Override
	public void m(ExoPlaybackException error) {
		Uri networkErrorUri = r.g0();
		if (!fallbackUri.equals(networkErrorUri)) {
			viewModel.playAlarm(networkErrorUri);
		}
	}

	@Override
	public void G(c.f.b.b.z1.n0 trackGroups, l trackSelections) {
		a1.o(this, trackGroups, trackSelections);
	}

	@Override
	public void P(boolean isLoading) {
		a1.a(this, isLoading);
	}

	@Override
	public void K(z0 playbackParameters) {
		a1.f(this, playbackParameters);
	}

	@Override
	@Deprecated
	public void e(boolean playWhenReady, int playbackState) {
		a1.j(this, playWhenReady, playbackState);
	}

	@Override
	@Deprecated
	public void c() {
		a1.l(this);
	}
}
