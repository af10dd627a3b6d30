/*
 * Runs a narrated slideshow of twelve HTML slides from the app's assets in a WebView, with slide
 * 987 as the menu page. Link clicks are intercepted, and the first number in the URL picks the
 * slide; 999 opens a market search instead. Each slide change loads the page, sets the button
 * visibility, then calls PlayAudio, which stops the previous clip and starts the slide's own clip.
 * currentSlide, mp and isPlaying are shared by the navigation, pause and lifecycle methods, and a
 * finished clip advances through nextSlide.
 */
package net.solsaro.heart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlashCardsIntro extends Activity {
    //slide 999 is reserved for the market search
    //slide 987 is reserved for menu page
    private WebView mWebView;
    private Button pauseButton,nextButton,backButton;
    /**
     * Indexed by slide number, so slide 0 plays audio01 and slide 11 plays audio12.
     */
    private Integer[] Audioid = {R.raw.audio01,R.raw.audio02,R.raw.audio03,R.raw.audio04,R.raw.audio05,R.raw.audio06,R.raw.audio07,R.raw.audio08,R.raw.audio09,R.raw.audio10,R.raw.audio11,R.raw.audio12,};
    /**
     * isPlaying is 1 while the clip runs and 0 when it is stopped or paused.
     */
    private int isPlaying,currentSlide;
    private MediaPlayer mp;
   
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    mWebView.saveState(outState);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        

        
        
//        WebView Init
        mWebView = findViewById(R.id.webview);
        pauseButton = findViewById(R.id.pause);
        nextButton = findViewById(R.id.next);
        backButton = findViewById(R.id.back);
        // The app opens on the menu page, which shows no navigation buttons.
        hideButtons(true);
               
        
//        WebSettings init
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        
        // Pages are scaled from a 480-pixel-wide layout; a 720-pixel screen gives 1.5, so the
        // initial scale is 150 percent.
        float zmFactor = (width/480f);
        mWebView.setInitialScale((int)(100*zmFactor));
        
        
        mWebView.setKeepScreenOn(true);
        
      
//      load links and start page
        mWebView.setWebViewClient(new WebViewClient(){
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                
                
    			final Pattern pattern = Pattern.compile("\\d+");
    			final Matcher matcher = pattern.matcher(url);
    			// Every link URL must contain digits; for slide5.html the first run, 5, becomes
    			// the slide number.
    			matcher.find();
                int newSlidenumber = Integer.valueOf(matcher.group());          
                if (newSlidenumber == 999){
                	    Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://search?q=Sample Developer"));
                        startActivity(i);
                }
                else
                {
                view.loadUrl(url);
                currentSlide = newSlidenumber;
                if (currentSlide == 987)
                { //arriving at main page, hide buttons
                	hideButtons(true);
                }
                else
                {
                	hideButtons(false);
                }
                PlayAudio(newSlidenumber);
                }
                // Returning true keeps the WebView from loading the URL itself, since the branches
                // above have already handled it.
                return true;
            }
        });
        
		  //start app
		  currentSlide = 987;
		  // Loaded directly rather than through the client, so no clip starts and the buttons stay
		  // hidden.
		  mWebView.loadUrl("file:///android_asset/heart/slide987.html");   
        
    }
    
    //Handle Back Button Pressed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
         // With page history present, the back key is consumed and does nothing; otherwise the
         // default handling applies.
         if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
              return true;
         } 
        return super.onKeyDown(keyCode, event);
    }
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {     
	    super.onConfigurationChanged(newConfig);
	} 

	public void PlayAudio(int slidenumber)
	{
		if (mp != null)
		{
			   // The old clip is stopped even when the new slide has no audio, such as the menu.
			   mp.stop();
			   isPlaying = 0;
			   pauseButton.setText("Play");
		}
		
		// Only real slides, 0 to 11, get a clip; the menu number 987 skips this block.
		if (slidenumber < 986)
		{
		// The previous player is released before a new one replaces it.
		if (mp != null) { mp.release(); }
		mp = MediaPlayer.create(this, Audioid[slidenumber]);
		   mp.start();
		   isPlaying = 1;
		   pauseButton.setText("Pause");
		}
		// Labels the slide position from 1, so slide 4 shows "Next (5/12)".
		nextButton.setText("Next (" + (currentSlide+1) + "/12)");
		
		// The current player advances the show when its clip ends.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                nextSlide();
            }
         });
	}
	public void hideButtons(boolean buttonstatus)
	{
		   if (buttonstatus){
		   pauseButton.setVisibility(View.INVISIBLE);
		   backButton.setVisibility(View.INVISIBLE);
		   nextButton.setVisibility(View.INVISIBLE);
		   } else
		   {
		   pauseButton.setVisibility(View.VISIBLE);
		   backButton.setVisibility(View.VISIBLE);
		   nextButton.setVisibility(View.VISIBLE);
		   }
	}
	
	   public void pauseAudio(View v) { 
		   
			if (mp != null)
			{
				// The button text always names the action the next tap will take.
				if (isPlaying > 0)
				{
					pauseButton.setText("Play");
					mp.pause();
					isPlaying = 0;
				}else
				{
					pauseButton.setText("Pause");
					mp.start();
					isPlaying = 1;
				}
			   
		   }	
	   }
	   
		protected void onPause() {
			
			// Audio paused here is not resumed automatically; the button reads Play so the user
			// can restart it.
			if ((mp != null) && (isPlaying > 0)){
				pauseButton.setText("Play");
		    	mp.pause();
				isPlaying = 0;
		    }	   
		super.onPause();
		}

		@Override
		protected void onDestroy() {
			if (mp != null) { mp.release(); }
			super.onDestroy();
		}
		  
		public void transitionSlide(View v) {
		    switch (v.getId()) {
		        case R.id.back:
		        	// Back is ignored on the menu, and from slide 0 it returns to the menu.
		        	if (currentSlide == 987){ return;}
		        	if (currentSlide == 0){ currentSlide = 987; }
		        	else{ currentSlide--; }
		            break;
		        case R.id.next:
		        	// Next goes from the menu to slide 0 and from slide 11 back to the menu.
		        	if (currentSlide == 987){ currentSlide = 0; }
		        	else if (currentSlide == 11){ currentSlide = 987; }
		        	else{ currentSlide++; }
		            break;
		    } //end switch
	
		    mWebView.loadUrl("file:///android_asset/heart/slide" + currentSlide + ".html");
		    if (currentSlide == 987)
		    {
			   hideButtons(true);
		    }else
		    {
		       hideButtons(false);
		    }
		    PlayAudio(currentSlide);
		} //end transition slide

	  /**
	   * Called when a clip ends; it follows the same wrap rule as the Next button.
	   */
	  public void nextSlide(){
						
			if (currentSlide == 987){ currentSlide = 0; }
			else
			{
		    // After the last slide, 11, the show returns to the menu, where the buttons hide and
		    // no clip starts.
		    if (currentSlide == 11){ currentSlide = 987; }
		    else{ currentSlide++; }
			
		    mWebView.loadUrl("file:///android_asset/heart/slide" + currentSlide + ".html");
		    if (currentSlide == 987)
		    {
			   hideButtons(true);
		    }
		    else
		    {
		       hideButtons(false);
		    }
		    PlayAudio(currentSlide);
			}
		
	  }

    
}
