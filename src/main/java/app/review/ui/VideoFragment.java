/*
 * Plays a Video passed in the fragment arguments with ExoPlayer, showing a 16:9 poster and a play
 * button until playback is ready. onCreateView finds the views, builds the player and a data
 * source factory with an app user agent, and prepares the main address without starting it. The
 * player listener then swaps the loading, play and overlay views. It also seeks back to
 * resumePosition after the subtitle button has switched between mainUrl and subtitleUrl.
 * Fullscreen moves playerView into a FullscreenDialog and exitFullscreen moves it back. loadVideo
 * puts another video on the same player, and onDestroy releases the player.
 */
package app.review.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.text.StringUtils;
import app.util.TextIcons;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.obvetec.R;
import com.obvetec.model.template.Video;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;


public class VideoFragment extends Fragment {
	/**
	 * Both addresses have a fixed host replaced with ApplicationLoader.altDomain. subtitleUrl
	 * stays null when the video has no subtitle address, and the subtitle button is hidden then.
	 */
	public String mainUrl, subtitleUrl;
	public DataSource.Factory dataSourceFactory;
	public ImageView posterImage, toggleImage;
	public RelativeLayout videoLayout, initLayout;
	public LinearLayout rootLayout, loadingLayout;
	public VideoPlayerControls playerControls;
	public TextView playButton, fullscreenButton, subtitleButton;
	public LinearLayout toggleLayout;
	public SimpleExoPlayer exoPlayer;
	/**
	 * subtitleOn picks which address the subtitle button prepares next. It starts false, so
	 * mainUrl plays first.
	 */
	public boolean isFullscreen, subtitleOn = false;
	public Video video;
	/**
	 * Milliseconds saved before a subtitle switch. When it is non-zero, the next ready state seeks
	 * here and resets it to 0.
	 */
	public int resumePosition = 0;
	/**
	 * Created on the first fullscreen tap and reused after that.
	 */
	public Dialog fullscreenDialog;
	public FrameLayout playerContainer;
	public PlayerView playerView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_player, container, false);
		rootLayout = (LinearLayout) view.findViewById(R.id.layRoot);
		playerView = (PlayerView) view.findViewById(R.id.player_view);
		videoLayout = (RelativeLayout) view.findViewById(R.id.layVideo);
		toggleLayout = (LinearLayout) view.findViewById(R.id.layToggle);
		toggleImage = (ImageView) view.findViewById(R.id.imgToggle);
		playerContainer = (FrameLayout) view.findViewById(R.id.player_container);
		
		playButton = (TextView) view.findViewById(R.id.txtPlay);
		posterImage = (ImageView) view.findViewById(R.id.imgPoster);
		initLayout = (RelativeLayout) view.findViewById(R.id.layInit);
		// These three views are looked up inside playerView, so they move with it into the
		// fullscreen dialog and back.
		loadingLayout = (LinearLayout) playerView.findViewById(R.id.layVideoLoad);
		fullscreenButton = (TextView) playerView.findViewById(R.id.txtFull);
		subtitleButton = (TextView) playerView.findViewById(R.id.txtSub);
		
		TextIcons.setIconText(getActivity(), fullscreenButton, "\ue8b9", Color.WHITE, 22f, "fo");
		TextIcons.setIconText(getActivity(), subtitleButton, "\uea2a", Color.WHITE, 22f, "fo");
		TextIcons.setIconText(getActivity(), playButton, "\ue8f6", Color.GRAY, 64f, "fo");
		
		Bundle bundle = getArguments();
		if (bundle == null) {
			return view;
		}
		video = (Video) bundle.getSerializable("video");
		
		// A video without a poster uses its thumbnail instead.
		if (video.getPoster() == null && video.getThumbnail() != null) {
			video.setPoster(video.getThumbnail());
		}
		
		rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself, so the size is set once, on the first draw, when
				// rootLayout has a real width.
				rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				
				// 16:9 video area
				videoLayout.setLayoutParams(new LinearLayout.LayoutParams(rootLayout.getWidth(), (rootLayout.getWidth() * 9) / 16));
				// The height is width × 9 / 16 in integer math. A width of 1080 gives 9720 / 16 =
				// 607.
				posterImage.setLayoutParams(new RelativeLayout.LayoutParams(rootLayout.getWidth(), (rootLayout.getWidth() * 9) / 16));
				return true;
			}
		});
		
		// Success and error reveal the same views, so the play button appears even when the poster
		// fails to load.
		if (video.getPoster() != null)
			Picasso.get().load(video.getPoster().replace("market-helper.example", ApplicationLoader.altDomain)).into(posterImage,
					new Callback() {
						@Override
						public void onSuccess() {
							posterImage.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.VISIBLE);
							videoLayout.setVisibility(View.VISIBLE);
							toggleLayout.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onError(Exception e) {
							posterImage.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.VISIBLE);
							videoLayout.setVisibility(View.VISIBLE);
							toggleLayout.setVisibility(View.VISIBLE);
						}
					});
		
		// The empty listener makes initLayout clickable, so taps on the overlay do not reach the
		// views beneath it.
		initLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 3: player is ready
				if (exoPlayer.getPlaybackState() != 3) {
					// While the player is not ready, the poster and button give way to the loading
					// view, and the ready listener brings the button back.
					playButton.setVisibility(View.GONE);
					posterImage.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					// 1: idle after a failed load, so the source is loaded again
					if (exoPlayer.getPlaybackState() == 1)
						exoPlayer.prepare();
				} else {
					initLayout.setVisibility(View.GONE);
				}
				exoPlayer.setPlayWhenReady(true);
			}
		});
		
		toggleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoLayout.getVisibility() == View.VISIBLE) {
					// Collapsing stops playback with the same call pause() uses. Expanding does
					// not restart it. The pause comes first, or the ready callback it causes would
					// show videoLayout again.
					exoPlayer.setPlayWhenReady(false);
					videoLayout.setVisibility(View.GONE);
					toggleImage.setImageResource(R.drawable.wlist_down);
				} else {
					videoLayout.setVisibility(View.VISIBLE);
					toggleImage.setImageResource(R.drawable.wlist_up);
				}
			}
		});
		
		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullscreen != !isFullscreen) {
					
					// The flag is flipped first, so the branch below follows the new state.
					isFullscreen = !isFullscreen;
					
					if (fullscreenDialog == null)
							fullscreenDialog = new FullscreenDialog(VideoFragment.this, getActivity(),
									android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					
					if (isFullscreen) {
						TextIcons.setIconText(getActivity(), fullscreenButton, "\ue8bb", Color.WHITE,
								22f, "fo");
						
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						// A view can have only one parent, so playerView is detached from the
						// container before it goes into the dialog.
						playerContainer.removeView(playerView);
						fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						fullscreenDialog.show();
						exoPlayer.setPlayWhenReady(true);
					} else {
						TextIcons.setIconText(getActivity(), fullscreenButton, "\ue8b9", Color.WHITE,
								22f, "fo");
						
						exitFullscreen();
					}
				}
			}
		});
		
		subtitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preparing a new source restarts at 0, so the position is saved now and restored
				// by the ready listener.
				resumePosition = playerControls.getCurrentPosition();
				if (playerControls.isPlaying()) {
					playerControls.pause();
				}
				subtitleOn = !subtitleOn;
				String url = subtitleOn ? subtitleUrl : mainUrl;
				ProgressiveMediaSource mediaSource = mediaSource(url);
				exoPlayer.prepare(mediaSource);
				exoPlayer.setPlayWhenReady(true);
				subtitleButton.setTextColor(subtitleOn ? 0xFFFFCC00 : Color.WHITE);
			}
		});
		
		FragmentActivity builderActivity = getActivity();
		SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(builderActivity);
		if (exoPlayer != null) {
			// If the view is created again, the previous player is released before a new one
			// replaces it.
			exoPlayer.release();
		}
		exoPlayer = playerBuilder.build();
		
		FragmentActivity factoryActivity = getActivity();
		Context context = getActivity();
		// "?" is kept when the package lookup fails.
		String versionName = "?";
		try {
			String packageName = context.getPackageName();
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the placeholder version
		}
		String release = Build.VERSION.RELEASE;
		int capacity = StringUtils.addLength(release, StringUtils.addLength(versionName, 13 + 38));
		// The user agent carries the app version name and the Android release.
		String userAgent = StringUtils.appendThreeAndBuild(new StringBuilder(capacity).append("Market Helper").append("/")
				.append(versionName).append(" (Linux;Android "), release, ") ", "ExoPlayerLib/2.14.1");
		dataSourceFactory = new DefaultDataSourceFactory(factoryActivity, userAgent);
		
		// The subtitle button and the ready listener read and seek the position through this
		// wrapper around the same player.
		playerControls = new VideoPlayerControls(exoPlayer);
		
		mainUrl = video.getUrl().replace("market-helper.example", ApplicationLoader.altDomain);
		
		if (video.getUrlSub() != null) {
			subtitleUrl = video.getUrlSub().replace("market-helper.example", ApplicationLoader.altDomain);
		} else {
			subtitleButton.setVisibility(View.GONE);
		}
		
		exoPlayer.addListener(new Player.Listener() {
			
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				System.out.println("onRenderedFirstFrame");
				// State 3 is ready. The saved position is applied once and reset to 0, so later
				// ready states do not jump back to it.
				if (playbackState == 3) {
					loadingLayout.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					videoLayout.setVisibility(View.VISIBLE);
					toggleLayout.setVisibility(View.VISIBLE);
					// The overlay is hidden only when play was requested. A prepare without play
					// keeps the overlay and the play button.
					if (playWhenReady) {
						initLayout.setVisibility(View.GONE);
					}
					if (resumePosition != 0) {
						playerControls.seekTo(resumePosition);
						resumePosition = 0;
					}
				}
			}
			
			@Override
			public void onPlayerError(PlaybackException error) {
				System.out.println("play error");
				// The loading view gives way to the play button, which tries again.
				loadingLayout.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), R.string.tryAgain, Toast.LENGTH_SHORT).show();
			}
		});
		
		playerView.setPlayer(exoPlayer);
		
		ProgressiveMediaSource mediaSource = mediaSource(mainUrl);
		// ExoPlayer starts with play-when-ready off, so this only loads the video, and the play
		// button starts it.
		exoPlayer.prepare(mediaSource);
		
		return view;
	}
	
	public void loadVideo(Video v) {
		
		// The current video is paused, and the overlay returns with the button hidden until the
		// new poster loads.
		exoPlayer.setPlayWhenReady(false);
		posterImage.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.INVISIBLE);
		
		initLayout.setVisibility(View.VISIBLE);
		video = v;
		mainUrl = video.getUrl().replace("market-helper.example", ApplicationLoader.altDomain);
		if (video.getPoster() != null)
			Picasso.get().load(video.getPoster().replace("market-helper.example", ApplicationLoader.altDomain)).into(posterImage,
					new Callback() {
						@Override
						public void onSuccess() {
							posterImage.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onError(Exception e) {
						}
					});
		
		ProgressiveMediaSource mediaSource = mediaSource(mainUrl);
		exoPlayer.prepare(mediaSource);
		
	}
	
	/** The progressive source the player plays a video address from. */
	private ProgressiveMediaSource mediaSource(String url) {
		// Every source is built from dataSourceFactory, so onCreateView must set that factory
		// before the first call.
		MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(url)).build();
		// 1048576 bytes, or 1 MiB, are loaded between checks on whether loading should continue.
		return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
				.setDrmSessionManagerProvider(new DefaultDrmSessionManagerProvider())
				.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy())
				.setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(mediaItem);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After release the player cannot be used again.
		exoPlayer.stop();
		exoPlayer.release();
	}
	
	public static class VideoPlayerControls implements MediaController.MediaPlayerControl {
		
		public final ExoPlayer player;
		
		public VideoPlayerControls(ExoPlayer player) {
			this.player = player;
		}
		
		@Override
		public void start() {
			player.setPlayWhenReady(true);
		}
		
		@Override
		public void pause() {
			player.setPlayWhenReady(false);
		}
		
		@Override
		public int getDuration() {
			return (int) player.getDuration();
		}
		
		@Override
		public int getCurrentPosition() {
			return (int) player.getCurrentPosition();
		}
		
		@Override
		public void seekTo(int timeMillis) {
			// Keep the position between the start and the end of the video.
			timeMillis = Math.max(0, timeMillis);
			long position = Math.min(timeMillis, getDuration());
			Player basePlayer = (BasePlayer) player;
			// The seek stays within the current window.
			basePlayer.seekTo(basePlayer.getCurrentWindowIndex(), position);
		}
		
		@Override
		public boolean isPlaying() {
			return player.isPlaying();
		}
		
		@Override
		public int getBufferPercentage() {
			Player basePlayer = (BasePlayer) player;
			long position = basePlayer.getBufferedPosition();
			long duration = basePlayer.getDuration();
			// -9223372036854775807L marks an unknown time
			return position == -9223372036854775807L || duration == -9223372036854775807L ? 0 : duration == 0 ? 100
					: Util.constrainValue((int) (position * 100 / duration), 0, 100);
		}
		
		@Override
		public boolean canPause() {
			return true;
		}
		
		@Override
		public boolean canSeekBackward() {
			return true;
		}
		
		@Override
		public boolean canSeekForward() {
			return true;
		}
		
		@Override
		public int getAudioSessionId() {
			throw new UnsupportedOperationException();
		}
	}
	
	public final void exitFullscreen() {
		// The screen goes back to portrait, and playerView is taken from whatever holds it,
		// normally the dialog.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		((ViewGroup) playerView.getParent()).removeView(playerView);
		// Index 0 puts the player back beneath any other children of the container.
		playerContainer.addView(playerView, 0);
		fullscreenDialog.dismiss();
		
	}

}
