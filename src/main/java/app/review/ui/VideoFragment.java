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

import app.text.StringUtils;
import app.util.TextIcons;
import b.n.d.m_2;
import b.n.d.n_2;
import c.f.a.b.b2;
import c.f.a.b.l1;
import c.f.a.b.n1;
import c.f.a.b.o1;
import c.f.a.b.z1;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obvetec.R;
import com.obvetec.model.template.Video;
import com.obvetec.services.ApplicationLoader;

import java.util.List;
import java.util.Objects;

/**
 * Plays one video with a poster, a collapse toggle, an optional subtitle source and fullscreen.
 * The one playerView moves between playerContainer and the dialog.
 */
public class VideoFragment extends m_2 {
	public String mainUrl, subtitleUrl;
	public c.f.a.b.q2.k_2.a_2 dataSourceFactory;
	public ImageView posterImage, toggleImage;
	public RelativeLayout videoLayout, initLayout;
	public LinearLayout rootLayout, loadingLayout;
	public VideoPlayerControls playerControls;
	public TextView playButton, fullscreenButton, subtitleButton;
	public LinearLayout toggleLayout;
	public z1 exoPlayer;
	/**
	 * isFullscreen starts false by the field default.
	 */
	public boolean isFullscreen, subtitleOn = false;
	public Video video;
	/**
	 * Milliseconds saved before a subtitle switch. When it is non-zero, every ready state seeks
	 * here, and it is never reset to 0.
	 */
	public int resumePosition = 0;
	public Dialog fullscreenDialog;
	public FrameLayout playerContainer;
	public PlayerView playerView;
	
	@Override
	public View N(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		// These three are found inside playerView, so they travel with it into the fullscreen
		// dialog.
		loadingLayout = (LinearLayout) playerView.findViewById(R.id.layVideoLoad);
		fullscreenButton = (TextView) playerView.findViewById(R.id.txtFull);
		subtitleButton = (TextView) playerView.findViewById(R.id.txtSub);
		
		TextIcons.setIconText(d(), fullscreenButton, "\ue8b9", Color.WHITE, 22f, "fo");
		TextIcons.setIconText(d(), subtitleButton, "\uea2a", Color.WHITE, 22f, "fo");
		TextIcons.setIconText(d(), playButton, "\ue8f6", Color.GRAY, 64f, "fo");
		
		Bundle bundle = this.r;
		// With no arguments the view comes back bare: no listeners and no player.
		if (bundle == null) {
			return view;
		}
		// video must be non-null from here on, and so must its URL below.
		video = (Video) bundle.getSerializable("video");
		
		// Falls back to the thumbnail so a poster still shows when only a thumbnail exists.
		if (video.getPoster() == null && video.getThumbnail() != null) {
			video.setPoster(video.getThumbnail());
		}
		
		rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed first so the sizing runs once, on the first pass where rootLayout has a
				// width.
				rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				
				// 16:9 video area
				videoLayout.setLayoutParams(new LinearLayout.LayoutParams(rootLayout.getWidth(), (rootLayout.getWidth() * 9) / 16));
				// The poster gets the same 16:9 box. A 1080 px wide root gives 1080 * 9 / 16 = 607
				// px, because integer division drops the .5.
				posterImage.setLayoutParams(new RelativeLayout.LayoutParams(rootLayout.getWidth(), (rootLayout.getWidth() * 9) / 16));
				return true;
			}
		});
		
		// Poster and video URLs get the same host replacement with ApplicationLoader.altDomain.
		if (video.getPoster() != null)
			c.i.a.s.f().h(video.getPoster().replace("market-helper.example", ApplicationLoader.altDomain)).e(posterImage,
					new c.i.a.e_2() {
						@Override
						public void b() {
							posterImage.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.VISIBLE);
							videoLayout.setVisibility(View.VISIBLE);
							toggleLayout.setVisibility(View.VISIBLE);
						}
						
						// Failure shows the same views as success, so playback can still start
						// without a poster.
						@Override
						public void a(Exception e) {
							posterImage.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.VISIBLE);
							videoLayout.setVisibility(View.VISIBLE);
							toggleLayout.setVisibility(View.VISIBLE);
						}
					});
		
		// A click listener makes initLayout consume taps, so they do not reach the views beneath
		// it.
		initLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 3: player is ready
				if (exoPlayer.p() != 3) {
					// Not ready yet: show the loading view. The ready callback hides initLayout
					// later, once playback has been requested.
					playButton.setVisibility(View.GONE);
					posterImage.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
				} else {
					// Already ready: no state change will follow, so initLayout is hidden here.
					initLayout.setVisibility(View.GONE);
				}
				exoPlayer.e(true);
			}
		});
		
		toggleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoLayout.getVisibility() == View.VISIBLE) {
					videoLayout.setVisibility(View.GONE);
					// Collapsing stops playback with the same call pause() uses. Expanding does
					// not restart it.
					exoPlayer.e(false);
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
				// A boolean always differs from its negation, so this branch always runs.
				if (isFullscreen != !isFullscreen) {
					
					isFullscreen = !isFullscreen;
					
					// The dialog is created once and reused. FullscreenDialog checks this field on
					// back.
					if (fullscreenDialog == null)
							fullscreenDialog = new FullscreenDialog(VideoFragment.this, d(),
									android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					
					if (isFullscreen) {
						TextIcons.setIconText(d(), fullscreenButton, "\ue8bb", Color.WHITE,
								22f, "fo");
						
						d().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						// A view can have only one parent, so it must leave playerContainer before
						// addContentView.
						playerContainer.removeView(playerView);
						fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						fullscreenDialog.show();
						exoPlayer.e(true);
					} else {
						TextIcons.setIconText(d(), fullscreenButton, "\ue8b9", Color.WHITE,
								22f, "fo");
						
						exitFullscreen();
					}
				}
			}
		});
		
		subtitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause first and remember the position, so the new source seeks back there once
				// ready.
				if (playerControls.isPlaying()) {
					resumePosition = playerControls.getCurrentPosition();
					playerControls.pause();
				}
				subtitleOn = !subtitleOn;
				// The subtitle button is hidden when the video has no subtitle URL, so subtitleUrl
				// is set whenever this runs.
				String url = subtitleOn ? subtitleUrl : mainUrl;
				c.f.a.b.q2.k_2.a_2 factory = dataSourceFactory;
				c.f.a.b.j2.f_2 extractorsFactory = new c.f.a.b.j2.f_2();
				c.f.a.b.m2.j_2 extractorsProvider = new c.f.a.b.m2.j_2(extractorsFactory);
				c.f.a.b.i2.t sessionManagerProvider = new c.f.a.b.i2.t();
				c.f.a.b.q2.t loadErrorPolicy = new c.f.a.b.q2.t();
				Uri uri = Uri.parse(url);
				c.f.a.b.c1.c_2 itemBuilder = new c.f.a.b.c1.c_2();
				itemBuilder.b = uri;
				c.f.a.b.c1 mediaItem = itemBuilder.a();
				Objects.requireNonNull(mediaItem.b);
				c.f.a.b.c1.g_2 itemProperties = mediaItem.b;
				Object tag = itemProperties.h;
				c.f.a.b.c1.e_2 sessionConfig = itemProperties.c_4;
				c.f.a.b.i2.y sessionManager;
				// Same media source construction as at the end of setup and in loadVideo. The
				// three copies must change together.
				if (sessionConfig != null && c.f.a.b.r2.h0.a >= 18) {
					synchronized (sessionManagerProvider.a) {
						if (!c.f.a.b.r2.h0.a(sessionConfig, sessionManagerProvider.b)) {
							sessionManagerProvider.b = sessionConfig;
							sessionManagerProvider.c_4 = sessionManagerProvider.a(sessionConfig);
						}
						sessionManager = sessionManagerProvider.c_4;
						Objects.requireNonNull(sessionManager);
					}
				} else {
					sessionManager = c.f.a.b.i2.y.a;
				}
				c.f.a.b.m2.f0 mediaSource = new c.f.a.b.m2.f0(mediaItem, factory, extractorsProvider, sessionManager,
						loadErrorPolicy, 1048576, null);
				exoPlayer.T(mediaSource);
				exoPlayer.e(true);
				// Highlighted while the subtitle source is active, white otherwise.
				subtitleButton.setTextColor(subtitleOn ? 0xFFFFCC00 : Color.WHITE);
			}
		});
		
		n_2 builderActivity = d();
		z1.b_2 playerBuilder = new z1.b_2(builderActivity);
		c.c.a.a.b_2.s(!playerBuilder.q);
		playerBuilder.q = true;
		exoPlayer = new z1(playerBuilder);
		
		n_2 factoryActivity = d();
		Context context = d();
		// "?" stays as the version text if the package lookup fails.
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
		dataSourceFactory = new c.f.a.b.q2.r(factoryActivity, userAgent);
		
		playerControls = new VideoPlayerControls(exoPlayer);
		
		// getUrl() must be non-null, or setup throws here.
		mainUrl = video.getUrl().replace("market-helper.example", ApplicationLoader.altDomain);
		
		if (video.getUrlSub() != null) {
			subtitleUrl = video.getUrlSub().replace("market-helper.example", ApplicationLoader.altDomain);
		} else {
			subtitleButton.setVisibility(View.GONE);
		}
		
		exoPlayer.A(new n1.c_2() {
			
			@Override
			public void g(boolean playWhenReady, int playbackState) {
				System.out.println("onRenderedFirstFrame");
				// State 3 is ready, as in the play handler. Show the controls, but hide initLayout
				// only when playback was requested.
				if (playbackState == 3) {
					loadingLayout.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					videoLayout.setVisibility(View.VISIBLE);
					toggleLayout.setVisibility(View.VISIBLE);
					if (playWhenReady) {
						initLayout.setVisibility(View.GONE);
					}
					// Restores the position saved by the last subtitle switch.
					if (resumePosition != 0) {
						playerControls.seekTo(resumePosition);
					}
				}
			}
			
			@Override
			public void r(c.f.a.b.q0 error) {
				System.out.println("play error");
			}
			
			// The remaining callbacks only forward to o1 with the same arguments.
			@Override
			public void D(b2 timeline, int reason) {
				o1.q(this, timeline, reason);
			}
			
			@Override
			public void J(int value) {
				o1.h(this, value);
			}
			
			@Override
			public void K(boolean flag, int reason) {
				o1.f(this, flag, reason);
			}
			
			@Override
			public void M(c.f.a.b.m2.o0 groups, c.f.a.b.o2.l_2 selections) {
				o1.r(this, groups, selections);
			}
			
			@Override
			public void O(c.f.a.b.d1 metadata) {
				o1.e(this, metadata);
			}
			
			@Override
			public void R(boolean flag) {
				o1.o(this, flag);
			}
			
			@Override
			public void T(l1 parameters) {
				o1.g(this, parameters);
			}
			
			@Override
			public void X(n1 player, n1.d_2 events) {
				o1.a(this, player, events);
			}
			
			@Override
			public void b() {
			}
			
			@Override
			public void e(n1.f_2 oldPosition, n1.f_2 newPosition, int reason) {
				o1.l(this, oldPosition, newPosition, reason);
			}
			
			@Override
			public void f(int value) {
				o1.i(this, value);
			}
			
			@Override
			public void f0(boolean flag) {
				o1.c(this, flag);
			}
			
			@Override
			public void n(List list) {
				o1.p(this, list);
			}
			
			@Override
			public void q(int value) {
				o1.m(this, value);
			}
			
			@Override
			public void u(boolean flag) {
				o1.b(this, flag);
			}
			
			@Override
			public void v(c.f.a.b.c1 item, int reason) {
				o1.d(this, item, reason);
			}
		});
		
		// The view is bound to the player before the first source is set.
		playerView.setPlayer(exoPlayer);
		
		c.f.a.b.q2.k_2.a_2 factory = this.dataSourceFactory;
		c.f.a.b.j2.f_2 extractorsFactory = new c.f.a.b.j2.f_2();
		c.f.a.b.m2.j_2 extractorsProvider = new c.f.a.b.m2.j_2(extractorsFactory);
		c.f.a.b.i2.t sessionManagerProvider = new c.f.a.b.i2.t();
		c.f.a.b.q2.t loadErrorPolicy = new c.f.a.b.q2.t();
		Uri uri = Uri.parse(mainUrl);
		c.f.a.b.c1.c_2 itemBuilder = new c.f.a.b.c1.c_2();
		itemBuilder.b = uri;
		c.f.a.b.c1 mediaItem = itemBuilder.a();
		Objects.requireNonNull(mediaItem.b);
		Object tag = mediaItem.b.h;
		Objects.requireNonNull(sessionManagerProvider);
		Objects.requireNonNull(mediaItem.b);
		c.f.a.b.c1.e_2 sessionConfig = mediaItem.b.c_4;
		c.f.a.b.i2.y sessionManager;
		if (sessionConfig != null && c.f.a.b.r2.h0.a >= 18) {
			synchronized (sessionManagerProvider.a) {
				if (!c.f.a.b.r2.h0.a(sessionConfig, sessionManagerProvider.b)) {
					sessionManagerProvider.b = sessionConfig;
					sessionManagerProvider.c_4 = sessionManagerProvider.a(sessionConfig);
				}
				sessionManager = sessionManagerProvider.c_4;
				Objects.requireNonNull(sessionManager);
			}
		} else {
			sessionManager = c.f.a.b.i2.y.a;
		}
		c.f.a.b.m2.f0 mediaSource = new c.f.a.b.m2.f0(mediaItem, factory, extractorsProvider, sessionManager,
				loadErrorPolicy, 1048576, null);
		// Playback is not requested here; the play button requests it.
		exoPlayer.T(mediaSource);
		
		return view;
	}
	
	/**
	 * Puts a new video on the same player. Playback stops and initLayout shows until the new
	 * poster loads. The subtitle URL and the subtitle button are left unchanged.
	 */
	public void loadVideo(Video v) {
		
		exoPlayer.e(false);
		// INVISIBLE keeps the layout space. Only a loaded poster makes these visible again, so
		// after a failed poster load they stay hidden.
		posterImage.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.INVISIBLE);
		
		initLayout.setVisibility(View.VISIBLE);
		video = v;
		mainUrl = video.getUrl().replace("market-helper.example", ApplicationLoader.altDomain);
		if (video.getPoster() != null)
			c.i.a.s.f().h(video.getPoster().replace("market-helper.example", ApplicationLoader.altDomain)).e(posterImage,
					new c.i.a.e_2() {
						@Override
						public void b() {
							posterImage.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void a(Exception e) {
						}
					});
		
		c.f.a.b.q2.k_2.a_2 factory = this.dataSourceFactory;
		c.f.a.b.j2.f_2 extractorsFactory = new c.f.a.b.j2.f_2();
		c.f.a.b.m2.j_2 extractorsProvider = new c.f.a.b.m2.j_2(extractorsFactory);
		c.f.a.b.i2.t sessionManagerProvider = new c.f.a.b.i2.t();
		c.f.a.b.q2.t loadErrorPolicy = new c.f.a.b.q2.t();
		Uri uri = Uri.parse(mainUrl);
		c.f.a.b.c1.c_2 itemBuilder = new c.f.a.b.c1.c_2();
		itemBuilder.b = uri;
		c.f.a.b.c1 mediaItem = itemBuilder.a();
		Objects.requireNonNull(mediaItem.b);
		Object tag = mediaItem.b.h;
		Objects.requireNonNull(sessionManagerProvider);
		Objects.requireNonNull(mediaItem.b);
		c.f.a.b.c1.e_2 sessionConfig = mediaItem.b.c_4;
		c.f.a.b.i2.y sessionManager;
		if (sessionConfig != null && c.f.a.b.r2.h0.a >= 18) {
			synchronized (sessionManagerProvider.a) {
				if (!c.f.a.b.r2.h0.a(sessionConfig, sessionManagerProvider.b)) {
					sessionManagerProvider.b = sessionConfig;
					sessionManagerProvider.c_4 = sessionManagerProvider.a(sessionConfig);
				}
				sessionManager = sessionManagerProvider.c_4;
				Objects.requireNonNull(sessionManager);
			}
		} else {
			sessionManager = c.f.a.b.i2.y.a;
		}
		c.f.a.b.m2.f0 mediaSource = new c.f.a.b.m2.f0(mediaItem, factory, extractorsProvider, sessionManager,
				loadErrorPolicy, 1048576, null);
		exoPlayer.T(mediaSource);
		
	}
	
	@Override
	public void O() {
		P = true;
		exoPlayer.Y(false);
	}
	
	/**
	 * Adapts the player to MediaController.MediaPlayerControl. Long millisecond times are cast to
	 * int.
	 */
	public static class VideoPlayerControls implements MediaController.MediaPlayerControl {
		
		public final c.f.a.b.s0 player;
		
		public VideoPlayerControls(c.f.a.b.s0 player) {
			this.player = player;
		}
		
		@Override
		public void start() {
			player.e(true);
		}
		
		@Override
		public void pause() {
			player.e(false);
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
			// Clamps the target, e.g. -500 becomes 0, and 90000 on a 60000 ms video becomes 60000.
			long position = Math.min(timeMillis, getDuration());
			n1 basePlayer = (c.f.a.b.g0) player;
			basePlayer.j(basePlayer.M(), position);
		}
		
		@Override
		public boolean isPlaying() {
			return player.n();
		}
		
		@Override
		public int getBufferPercentage() {
			n1 basePlayer = (c.f.a.b.g0) player;
			long position = basePlayer.m();
			long duration = basePlayer.getDuration();
			// -9223372036854775807L marks an unknown time
			return position == -9223372036854775807L || duration == -9223372036854775807L ? 0 : duration == 0 ? 100
					: c.f.a.b.r2.h0.h((int) (position * 100 / duration), 0, 100);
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
			// MediaController callers must not ask for an audio session id.
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Restores portrait and moves playerView from the dialog back into playerContainer before the
	 * dialog is dismissed.
	 */
	public final void exitFullscreen() {
		d().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		((ViewGroup) playerView.getParent()).removeView(playerView);
		// Index 0 keeps the player beneath the container's other children.
		playerContainer.addView(playerView, 0);
		fullscreenDialog.dismiss();
		
	}

}
