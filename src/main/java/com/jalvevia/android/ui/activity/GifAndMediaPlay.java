/*
 * Ties one MediaPlayer to a GIF button and a progress bar so that a list row can show loading and
 * playing states for one audio clip. The button, progress bar and GifDrawable must be set before
 * prepareAsync or stop is called. prepareAsync hides the button and shows progress. The prepared
 * listener registered in the constructor reverses that and starts both the animation and the
 * audio.
 */
package com.jalvevia.android.ui.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageButton;

public class GifAndMediaPlay {
	int id;
	MediaPlayer mediaPlayer;
	GifDrawable gifFromResource;
	GifImageButton button;
	ProgressBar pbs;
	public GifAndMediaPlay(int id,MediaPlayer m){
		this.id=id;
		mediaPlayer=m;
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				button.setVisibility(View.VISIBLE);
				gifFromResource.start();
				mediaPlayer.start();
				pbs.setVisibility(View.GONE);
				
			}
		});
	}
	public void setButton(GifImageButton button){
		this.button=button;
	}
	public void setProgressBar(ProgressBar pb){
		this.pbs=pb;
	}
	public int getId(){
		return id;
	}
	public void setGifFromResource(GifDrawable g){
		gifFromResource=g;
	}
	public void stop(){
		gifFromResource.stop();
		pbs.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
		mediaPlayer.stop();
	}
	/**
	 * Playing state is taken from the animation, not the MediaPlayer, so it stays true only while
	 * the GIF runs.
	 */
	public boolean isPlaying(){

		return gifFromResource.isPlaying();
		
	}
	public void prepareAsync(){
		button.setVisibility(View.GONE);
		pbs.setVisibility(View.VISIBLE);
		mediaPlayer.prepareAsync();
	}
}
