/*
 * Hosts the touch test screen: it loads the layout and connects the MultitouchView to a counter
 * TextView through the newTouchListener callback. It restores three display options (lines,
 * numbers and size) from the default SharedPreferences, pushes them into the view, and writes each
 * one back with commit whenever the user changes it. It also requests an interstitial ad at start
 * and shows it 8 seconds after it arrives. When a back press finishes the activity, it asks
 * AppBrain for another interstitial.
 */
package velmeto.multitouchtest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class MainActivity extends Activity implements MultitouchView.newTouchListener,AdListener {
	
	private TextView counter;
	private MultitouchView multitouchView;
	private CheckBox lines,numbers;
	private Spinner size;
	/**
	 * The order matches positions 0, 1 and 2, which setSize in MultitouchView maps to small,
	 * medium and big ring radii. The stored "size" preference holds one of these positions.
	 */
	private String[] SpinnerData = { "small", "medium", "big" };
	private SharedPreferences sharedPreferences;
	private InterstitialAd interstitial;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppBrain is set up here, and onBackPressed later relies on it to show an interstitial.
        AppBrain.initApp(this);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        interstitial = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
        // The activity itself is the listener, and onReceiveAd schedules the display.
        interstitial.setAdListener(this);
        AdRequest request = new AdRequest();
        interstitial.loadAd(request);
        
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        counter = (TextView)findViewById(R.id.counter);
        multitouchView = (MultitouchView)findViewById(R.id.multi_touch);
        multitouchView.setOnNewTouchListener(this);
        
        lines = (CheckBox)findViewById(R.id.lines);
        numbers = (CheckBox)findViewById(R.id.numbers);
        // Both options default to true when no value has been saved yet.
        lines.setChecked(sharedPreferences.getBoolean("lines", true));
        numbers.setChecked(sharedPreferences.getBoolean("numbers", true));
        
        // The view flags and the check boxes are set before the listeners below are attached, so
        // restoring them does not fire a callback or write the same values back.
        multitouchView.setLines(lines.isChecked());
        multitouchView.setNumbers(numbers.isChecked());
        
        lines.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		multitouchView.setLines(isChecked);
    			// commit writes synchronously and its result is ignored, so each toggle is saved
    			// at once.
    			SharedPreferences.Editor editor = sharedPreferences.edit();
    			editor.putBoolean("lines", isChecked);
    			editor.commit();
        	}
        });
        
        numbers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		multitouchView.setNumbers(isChecked);
    			SharedPreferences.Editor editor = sharedPreferences.edit();
    			editor.putBoolean("numbers", isChecked);
    			editor.commit();
        	}
        });
        
        size = (Spinner)findViewById(R.id.size);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
        		this, android.R.layout.simple_spinner_item, SpinnerData);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        size.setAdapter(spinnerArrayAdapter);
        size.setPrompt("Select size:");
        // The default of 1 ("medium") matches the radii that MultitouchView.init sets, so the view
        // and the spinner agree before any selection is handled.
        size.setSelection(sharedPreferences.getInt("size",1));
        size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			
    			// The position is passed unchanged, and setSize ignores any value outside 0 to 2.
    			multitouchView.setSize(position);
    			SharedPreferences.Editor editor = sharedPreferences.edit();
    			editor.putInt("size", position);
    			editor.commit();
    			
    		}

    		// Nothing changes when the selection is cleared, so the last size stays in effect.
    		public void onNothingSelected(AdapterView<?> parent) {
    			
    		}
    		
    	});
        
        // Any failure while finding the label or building the device name is swallowed, and the
        // label keeps its layout text.
        try {
        	TextView phone = (TextView)findViewById(R.id.phone_name);
        	phone.setText(getDeviceName());
        } catch(Exception e) { }

    }
    
	/**
	 * MultitouchView calls this after each new touch with the number of fingers currently tracked.
	 */
	public void touched(int number) {
		
		counter.setText(String.valueOf(number));
		
	}

    @Override
    public void onBackPressed() {
    	
    	super.onBackPressed();
    	// The interstitial is shown only when super.onBackPressed has actually left the activity
    	// finishing.
    	if(isFinishing()) {
    		AppBrain.getAds().showInterstitial(this);
    	}
    	
    }

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		
		// Only the interstitial requested in onCreate triggers the delayed display.
		if (ad == interstitial) {
			// The Handler binds to the looper of the thread delivering this callback, and the
			// Runnable shows the ad 8000 ms later.
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
			     public void run() { 
			          interstitial.show();
			     } 
			}, 8000);
		} 
		
	}
	
	/**
	 * Avoids repeating the brand. Brand "acme" with model "acme X1" gives "Acme X1", and model
	 * "X1" also gives "Acme X1". The prefix check is case-sensitive, so model "Acme X1" gives
	 * "Acme Acme X1".
	 */
	public String getDeviceName() {

		  String manufacturer = Build.BRAND;
		  String model = Build.MODEL;

		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } 
		  else {
		    return capitalize(manufacturer) + " " + model;
		  }
		  
		}


		/**
		 * Uppercases only the first character, so "x1" becomes "X1". Null or empty input gives "",
		 * and a string that already starts uppercase is returned unchanged.
		 */
		private String capitalize(String s) {
			
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } 
		  else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		  
		}
    
}
