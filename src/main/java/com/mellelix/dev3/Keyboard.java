/*
 * Runs a numeric keypad screen for looking up tour spots by number, then showing each spot's
 * pictures and playing its audio. Digit buttons append to inputText, and OK parses the text and
 * hands it to selectById, which searches TourConfig.allSpots and calls showSpot. showSpot loads
 * pictures with Glide, restarts a Timer-driven slideshow and starts a MediaPlayer, and a
 * background thread moves the audio progress bar. currentIndex and slideIndex are shared with
 * SlideRunnable, which reads them on the UI thread at each tick. An interstitial ad is loaded in
 * onCreate and shown on pause and resume; dismissing it finishes the activity.
 */
package com.mellelix.dev3;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellelix.dev3.layout.SpotPickerDialog;
import com.mellelix.dev3.model.SpotData;
import com.mellelix.dev3.model.TourConfig;
import com.mellelix.dev3.util.IntentKeys;
import com.mellelix.dev3.util.SpotPickListener;
import com.mellelix.lintianshan.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;

public class Keyboard extends androidx.appcompat.app.AppCompatActivity {
	ImageView spotImage;
	private TextView titleText;
	private TextView inputText;
	private View audioPosition;
	private RelativeLayout audioPositionBackground;
	private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
	private Timer slideTimer;
	/**
	 * Index into TourConfig.allSpots of the spot on screen, or -1 when none is shown;
	 * SlideRunnable skips its ticks at -1, and the page button acts only when this is 0 or more.
	 */
	int currentIndex=-1;
	private ImageView pageButton;
	private ImageView playButton;
	private ImageView backspaceButton;
	private ImageView okButton;
	private ImageView ibtn0Image;
	private ImageView ibtn1Image;
	private ImageView ibtn2Image;
	private ImageView ibtn3Image;
	private ImageView ibtn4Image;
	private ImageView ibtn5Image;
	private ImageView ibtn6Image;
	private ImageView ibtn7Image;
	private ImageView ibtn8Image;
	private ImageView ibtn9Image;
	private ImageView captionDivider;
	private ImageView powerButton;
	private ImageView menuButton;
	private Thread progressThread;
	PathResolver pathResolver;
	private MediaPlayer mediaPlayer;
	/**
	 * Window in milliseconds within which a second back press exits.
	 */
	private final long delayMs=1000;
	private void showInterstitialAd(){
		if(this.interstitialAd!=null){
			interstitialAd.show(this);
		}
	}
	/**
	 * Any running timer is cancelled first, so only one slideshow timer exists at a time; the
	 * first tick comes after 5 s and then every 5 s, each posting a SlideRunnable to the UI
	 * thread.
	 */
	private void startSlideshow(){
		final TourConfig con=TourConfig.getInstance();
		if(slideTimer!=null){
			slideTimer.cancel();
			slideTimer=null;
		}
		slideTimer = new Timer();
		slideTimer.scheduleAtFixedRate(new SlideTask(this,con), 5000, 5000);
	}
	/**
	 * Shows TourConfig's log text in a scrollable dialog; it is reached by entering 1108 and
	 * pressing OK.
	 */
	private void showLogDialog(){
		final androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
		final ScrollView scroll=new ScrollView(this);
		final TextView tex=new TextView(this);
		tex.setText(TourConfig.getInstance().getLog());
		tex.setPadding(5,5,5,5);
		final LinearLayout l=new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(tex);
		scroll.addView(l);
		builder.setView(scroll)
			.setPositiveButton("OK", null);
		final androidx.appcompat.app.AlertDialog diag =builder.create();
		diag.show();

	}
	/**
	 * Sets the title and, if the spot has pictures, shows the first and restarts the slideshow;
	 * otherwise it shows home.jpg and stops the timer. Audio starts only when mp3File is set, so a
	 * spot without it leaves any current player untouched.
	 */
	private void showSpot(SpotData sd){
		this.titleText.setText(sd.name);
		if(sd.picFiles.size()>0) {
			Glide.with(this)
					.load(this.pathResolver.resolve(sd.picFiles.get(0)))
					.into(this.spotImage);
			// Reset before the timer starts, so the first tick moves from picture 0 to picture 1.
			slideIndex=0;
			startSlideshow();
		}else{
			Glide.with(this)
					.load( this.pathResolver.resolve("home.jpg"))
					.into(this.spotImage);
			//停止幻燈片
			if(slideTimer!=null) {
				slideTimer.cancel();
				slideTimer=null;
			}
		}
		if(sd.mp3File!=null)this.playVoice(sd.mp3File);
	}

	/**
	 * Does nothing without a player; the icon shows playpause_1 while playing and playpause_0
	 * while paused.
	 */
	private void togglePlayback(){
		if(this.mediaPlayer!=null) {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				playButton.setImageResource(R.mipmap.playpause_0);
			}else{
				mediaPlayer.start();
				playButton.setImageResource(R.mipmap.playpause_1);
			}
		}
	}
	/**
	 * Marks all spots as shown in the config and passes the index under IntentKeys.SPOT_INDEX.
	 * finish() takes this screen off the back stack.
	 */
	public void openListPage(int spotIndex){
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		final TourConfig conf=TourConfig.getInstance();

		conf.showAllSpots();
		bundle.putInt(IntentKeys.SPOT_INDEX, spotIndex);
		intent.putExtras(bundle);
		intent.setClass(this, ListDataPage.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Each spot's string id is parsed before comparing, so input 12 matches an id of "012"; the
	 * first match wins. The progress bar is hidden here, and playVoice shows it again through
	 * startProgress when audio starts.
	 */
	public void selectById( int id ){
		final TourConfig data=TourConfig.getInstance();
		boolean found= false;

		audioPositionBackground.setVisibility(View.INVISIBLE);
		for(int i=0;i<data.allSpots.size();++i){
			SpotData sd=data.allSpots.get(i);
			if(id ==Integer.parseInt(sd.id) ){
				currentIndex=i;
				showSpot(sd);
				found =true;
				break;
			}
		}
		// With currentIndex at -1, a still-running slideshow timer makes no changes, because
		// SlideRunnable returns early.
		if(!found){
			currentIndex=-1;
			releasePlayer();
			this.titleText.setText(getString(R.string.INPUT));
			Glide.with(this)
					.load(this.pathResolver.resolve("home.jpg"))
					.into(this.spotImage);
			Toast.makeText(
				getApplicationContext(),
				getString(R.string.NO_ITEM),
				Toast.LENGTH_LONG).show();
		}
		// The input is cleared whether or not a spot was found.
		this.inputText.setText("");
	}
	/**
	 * Any current player is released first so only one MediaPlayer exists. prepare() is
	 * synchronous. A missing file, or one that fails to play, shows a toast and leaves no player.
	 */
	void playVoice(String path){
		String fullPath=null;

		//播放新導覽語音
		releasePlayer();
		try{
			fullPath=this.pathResolver.resolve(path).toString();

			// The resolved path is checked on disk first, so a missing file gives a toast instead
			// of an exception.
			if(new File(fullPath).exists()){
				mediaPlayer=new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(fullPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				startProgress(mediaPlayer.getDuration());
			}else{
				Toast.makeText(
					this,
					getString(R.string.NO_VOICE),
					Toast.LENGTH_LONG).show();
			}
			
		}catch(IllegalArgumentException | IllegalStateException | IOException e){
			releasePlayer();
			Toast.makeText(this, getString(R.string.NO_VOICE), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Bar width is maxWidth times the ratio, truncated: 600 px at 0.25 gives 150 px. It is called
	 * from the progress thread, so the layout change is posted to the UI thread.
	 */
	void updateProgress(float currRatio,int maxWidth){
		final int w=(int)(maxWidth*currRatio);
		final RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)this.audioPosition.getLayoutParams();
		params.width=w;
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				audioPosition.setLayoutParams(params);
			}
		});
	}
	/**
	 * The picker's listener scans every spot by string id without stopping, so if ids repeat, the
	 * last match is the one left on screen.
	 */
	void showSearchDialog(){

		Dialog dialogSearch=new SpotPickerDialog(this, new SpotPickListener(){

				@Override
				public void onSpotSelected(String id){
					int i=0;

					for(SpotData sd:TourConfig.getInstance().allSpots){
						if(sd.id.equals(id)){
							currentIndex=i;
							showSpot(sd);
						}
						++i;
					}
				}
				@Override
				public void onDismiss(){

				}
		});


			// The dialog is shown before its window attributes are copied and changed. The width
			// fills the screen, the height is 80% of it (2000 px gives 1600), and it sits 100 px
			// down from the top.
			dialogSearch.show();

			WindowManager.LayoutParams params=new WindowManager.LayoutParams();
			params.copyFrom(dialogSearch.getWindow().getAttributes());
			DisplayMetrics dm = new DisplayMetrics();
			// 取得螢幕屬性
			this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			params.width =WindowManager.LayoutParams.MATCH_PARENT;
			params.height = (int)((dm.heightPixels) *0.8);
			params.y=100;

			dialogSearch.getWindow().setAttributes(params );
			dialogSearch.getWindow().setGravity(Gravity.TOP);
			
	}
	/**
	 * The width is read from the measured background, so the layout must already be drawn. The
	 * loop polls every 500 ms and updates only while playing; an interrupt during sleep throws
	 * InterruptedException, which ends the thread.
	 */
	void startProgress(int totalLength){
		final int width=this.audioPositionBackground.getMeasuredWidth();


		//進度條歸零
		this.updateProgress(0.f,width);
		this.audioPositionBackground.setVisibility(View.VISIBLE);
			progressThread=new Thread( new Runnable(){
					@Override
					public void run(){
					try{
						while(!Thread.currentThread().isInterrupted()){
							if(mediaPlayer!=null && mediaPlayer.isPlaying()){
								updateProgress(mediaPlayer.getCurrentPosition()/(float)mediaPlayer.getDuration(),width);
							}
							Thread.sleep(500);
						}
					}catch(Exception e){

					}
				}

			});
			progressThread.start();
			playButton.setImageResource(R.mipmap.playpause_1);
	}
	/**
	 * Interrupting ends the polling loop, and the icon returns to the paused state.
	 */
	void stopProgressThread(){
		if(progressThread!=null){
			progressThread.interrupt();
			progressThread=null;
		}
		playButton.setImageResource(R.mipmap.playpause_0);
	}
	/**
	 * stop() is called only while playing; reset and release then free the player. The field is
	 * set to null so the other methods see no player. With no player it does nothing.
	 */
	void releasePlayer(){
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			stopProgressThread();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	/**
	 * Time of the last back press that showed the exit toast; null until the first press.
	 */
	private Date lastBackTime=null;

	@Override
	public void onBackPressed() {
		Date now = new Date();
		if(lastBackTime==null ||  
		   now.getTime()-lastBackTime.getTime()>delayMs){
			lastBackTime = now;
			Toast.makeText(this, getString(R.string.MORE_TO_EXIT_GUIDE), Toast.LENGTH_SHORT).show();
		}else{
			super.onBackPressed();
		}
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_keyboard);
		
		final RelativeLayout adLayout=findViewById(R.id.admob_layout);
		final TourConfig tc=TourConfig.getInstance();
		// The interstitial is loaded only when at least two ad ids exist, and it uses the second.
		if( tc.admobIds.size()>1){
			final String adID=tc.admobIds.get(1);
			final com.google.android.gms.ads.FullScreenContentCallback adListener =
				new com.google.android.gms.ads.FullScreenContentCallback(){
					@Override
					public void onAdDismissedFullScreenContent(){
						// Clearing the field stops showInterstitialAd from showing it again, and
						// the activity then closes.
						interstitialAd = null;
						finish();
					}
				};

			tc.appendLog("InterstitialAd:"+adID);
			com.google.android.gms.ads.interstitial.InterstitialAd.load(
				this,
				adID,
				new com.google.android.gms.ads.AdRequest.Builder().build(),
				new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback(){
						@Override
						public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad){

							interstitialAd = ad;
							interstitialAd.setFullScreenContentCallback(adListener);
							tc.appendLog("InterstitialAd loaded");
						}
						@Override
						public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError err){
							tc.appendLog("InterstitialAd error:"+err.toString());
						}
				});
		}
		// Built before any resolve call, since the Glide loads below and later depend on it.
		pathResolver=new PathResolver(this, getString(R.string.dirName)); 
		inputText = this.findViewById(R.id.inputText);
		ibtn1Image = this.findViewById(R.id.ibtn1);
		ibtn2Image = this.findViewById(R.id.ibtn2);
		ibtn3Image = this.findViewById(R.id.ibtn3);
		backspaceButton = this.findViewById(R.id.ibtnBs);
		ibtn4Image = this.findViewById(R.id.ibtn4);
		ibtn5Image = this.findViewById(R.id.ibtn5);
		ibtn6Image = this.findViewById(R.id.ibtn6);
		pageButton=findViewById(R.id.ibtnPage);
		ibtn7Image = this.findViewById(R.id.ibtn7);
		ibtn8Image = this.findViewById(R.id.ibtn8);
		ibtn9Image = this.findViewById(R.id.ibtn9);
		playButton=findViewById(R.id.ibtnPlay);
		ibtn0Image = this.findViewById(R.id.ibtn0);
		okButton = this.findViewById(R.id.ibtnOk);
		captionDivider = this.findViewById(R.id.caption_div2);
		powerButton = this.findViewById(R.id.power);
		spotImage=findViewById(R.id.spotImg);
		titleText=this.findViewById(R.id.textView9);
		audioPositionBackground=this.findViewById(R.id.audioPosBg);
		audioPosition=this.findViewById(R.id.audioPos);
		menuButton=this.findViewById(R.id.menu);
		Glide.with(this)
				.load(pathResolver.resolve("home.jpg"))
				.into(spotImage);
		// With no banner, the ad area is hidden so it takes no space.
		final AdBannerLoader adLoader=new AdBannerLoader(this);
		final View adBanner = adLoader.loadBanner();
		if(adBanner!=null ){
			adLayout.addView(adBanner);
		}else{
			adLayout.setVisibility(View.GONE);
		}
		
		captionDivider.setImageResource(R.mipmap.caption1);
		// One listener serves all buttons and the picture, dispatching on view id.
		ibtn0Image.setOnClickListener(clickListener);
		ibtn1Image.setOnClickListener(clickListener);
		ibtn2Image.setOnClickListener(clickListener);
		ibtn3Image.setOnClickListener(clickListener);
		ibtn4Image.setOnClickListener(clickListener);
		ibtn5Image.setOnClickListener(clickListener);
		ibtn6Image.setOnClickListener(clickListener);
		ibtn7Image.setOnClickListener(clickListener);
		ibtn8Image.setOnClickListener(clickListener);
		ibtn9Image.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		pageButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		backspaceButton.setOnClickListener(clickListener);	
		powerButton.setOnClickListener(clickListener);
		spotImage.setOnClickListener(clickListener);
		menuButton.setOnClickListener(clickListener);
		
	}

	/**
	 * The back key goes through the double-press rule; other keys return false and are not
	 * consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
		

			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void onPause(){
		super.onPause();
		// Playback is paused as the play button pauses it, so it can resume, and the slide timer
		// is cancelled so no tick runs while paused.
		if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()){
			this.togglePlayback();
		}

		// Shows the loaded interstitial, if there is one; its dismissal finishes the activity
		// through the callback set in onCreate.
		this.showInterstitialAd();
		//停止幻燈片
		if(slideTimer!=null) {
			slideTimer.cancel();
			slideTimer=null;
		}

	}
	@Override
	public void onDestroy(){
		// Releasing the player also stops the progress thread.
		super.onDestroy();
		this.releasePlayer();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Text options are reapplied to the title on each resume, and a loaded interstitial is
		// shown here as well.
		Option.applyTextOptions(new Object[]{this.titleText},1);
		Toast.makeText(this,this.getString(R.string.ENTER_GUIDE_MODE),Toast.LENGTH_SHORT).show();
		this.showInterstitialAd();
	
	}
	ImageView.OnClickListener clickListener =
       new ImageView.OnClickListener() {

           @Override
           public void onClick(View v) {
			// The text is read once, so every case works on the input as it was before the click.
			String curr=inputText.getText().toString();
			
			switch (v.getId()) {
				
			case R.id.ibtn0:
					
					inputText.setText(curr +"0");
					break;
			case R.id.ibtn1:
				inputText.setText(curr+"1");
				break;
			case R.id.ibtn2:
				inputText.setText(curr+"2");
				break;
			case R.id.ibtn3:
				inputText.setText(curr+"3");
				break;
			case R.id.ibtn4:
				inputText.setText(curr+"4");
				break;
			case R.id.ibtn5:
				inputText.setText(curr+"5");
				break;
			case R.id.ibtn6:
				inputText.setText(curr+"6");
				break;
			case R.id.ibtn7:
				inputText.setText(curr+"7");
				break;
			case R.id.ibtn8:
				inputText.setText(curr+"8");
				break;
			case R.id.ibtn9:
				inputText.setText(curr+"9");
				break;
			case R.id.ibtnPlay:
			// Tapping the picture toggles playback just as the play button does.
			case R.id.spotImg:
				togglePlayback();
					
				break;
			case R.id.ibtnPage:
					
				// The list page opens only while a spot is shown.
				if(currentIndex>=0) openListPage(currentIndex);
				
				break;
			case R.id.menu:
				showSearchDialog();
					break;
			// The power button follows the same two-press rule as back.
			case R.id.power:
				onBackPressed();
				break;
			case R.id.ibtnOk:
				
				// Empty input is looked up as id 0, and "1108" opens the log instead of a
				// lookup. A number beyond int range matches no spot and is looked up as -1.
				if(curr.equals(""))curr="0";
				if(curr.equals("1108") ){
					showLogDialog();
					inputText.setText("");
					
					break;
				}
				int id;
				try{
					id=Integer.parseInt(curr);
				}catch(NumberFormatException e){
					id=-1;
				}
				selectById(id);


				break;

			case R.id.ibtnBs:
			
				// Removes the last character; on empty input it does nothing.
				if(curr.length()>0){
					final String text =curr.substring(0,curr.length()-1);
					inputText.setText(text);
				}
				break;

			}	

         }
     };
	/**
	 * Index into the current spot's picFiles of the picture on screen; showSpot sets it to 0 and
	 * SlideRunnable advances it.
	 */
	int slideIndex=0;
}
