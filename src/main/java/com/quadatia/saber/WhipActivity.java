/*
 * Runs a lightsaber toy screen: a touch or the power button opens and closes the blade image with
 * a scale animation, open and close sounds and a looping hum, and accelerometer readings trigger
 * random swing or hit sounds plus vibration. The field `scale` is the shared open-state flag,
 * non-null while the blade is open, and the sound-load callbacks read it to decide whether to
 * play. Hilt, blade colour and lock choices persist in the "saberactivity" preferences and are
 * restored in onCreate after rawReflection has filled the sound and hilt lists. A background
 * thread reads key:value settings that can show a dialog, change ad ids and change click
 * thresholds, then loads the banner. Counted events feed sumCount, which loads and shows an
 * interstitial each time a threshold is crossed.
 */
package com.quadatia.saber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements SensorEventListener so that this activity itself receives the accelerometer events it
 * registers for in onCreate and onResume.
 */
public class WhipActivity extends Activity implements SensorEventListener {

	// IMPOSTAZIONE INTERFACE 
	InterstitialAd mInterstitialAd;
	private AdRequest adRequest;
	// VARIABILI SOUNDPOOL 
	SoundPool soundPool, OpenClose, Background, clickpool;
	/**
	 * Each soundIdN / playidN pair belongs to one pool: 1 to soundPool, 2 to OpenClose, 3 to
	 * Background and 4 to clickpool.
	 */
	int soundId, soundId2, soundId3, soundId4;
	/**
	 * laser holds the drawable resource id of the current blade colour, not a sound.
	 */
	int playid, playid2, playid3, playid4, laser;
	// RILEVAZIONE TOCCO E MOVIMENTO
	private long lastUpdate;
	private long lastUpdateMov;
	/**
	 * Timestamps are in milliseconds; lastUpdate marks the last swing or hit sound, and
	 * lastUpdateToc marks only the last hit.
	 */
	private long lastUpdateToc;
	private SensorManager sensorManager;
	// INTERFACE VAR
	private AdView adView;
	Spinner spinner;
	/**
	 * Non-null exactly while the blade is open; oclaser toggles on this, and the swing/hit load
	 * callback and playsoundTouch check it.
	 */
	ScaleAnimation scale;
	boolean opened;
	// VARIABILI DEBUG	
	private String DEBUG_TAG = "WhipActivity2";
	// VARIABILI ADVERTISE
	int countclick = 0;
	/**
	 * Default thresholds for sumCount; check_msg may overwrite them from the fetched settings.
	 */
	int totalclick = 100;
	int nextclick = 200;
	int spinselect = 0;
	int lockselect = 0;
	boolean oklock = false;
	String msg = "";
	String testo;
	String linko;
	/**
	 * Ad unit ids; check_msg may replace them before loadad builds the banner and before the
	 * runnable loads an interstitial.
	 */
	String std_id = "YOUR_BANNER_AD_UNIT_ID";
	String int_id = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	boolean isAdNotShowed = true;
	// ARRAY VARIABILI SOUND LOAD
	ArrayList<Integer> movArray = new ArrayList<Integer>();
	/**
	 * These lists are filled once by rawReflection from resource field names: swing and hit sounds
	 * are picked at random from movArray and tocArray, and swArray is indexed by spinner position.
	 */
	ArrayList<Integer> tocArray = new ArrayList<Integer>();
	ArrayList<Integer> bkArray = new ArrayList<Integer>();
	ArrayList<Integer> swArray = new ArrayList<Integer>();
	Intent BaroLoggerService = null;
	// Caricamento e visualizzazione interstitial
	private Handler handler = new Handler();
	/**
	 * Posted by sumCount, it loads one interstitial and shows it as soon as loading succeeds.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// An interstitial is requested only while this flag is true.
			if (isAdNotShowed) {
				AdRequest adRequest = new AdRequest.Builder().build();
				InterstitialAd.load(
						WhipActivity.this,
						int_id,
						adRequest,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd interstitialAd) {
								mInterstitialAd = interstitialAd;
								// Each callback clears mInterstitialAd once the ad is dismissed or
								// fails to show, so showInterstitial never reuses a spent ad.
								mInterstitialAd.setFullScreenContentCallback(
										new FullScreenContentCallback() {
											@Override public void onAdShowedFullScreenContent() {}

											@Override
											public void onAdFailedToShowFullScreenContent(AdError adError) { mInterstitialAd = null; }

											@Override
											public void onAdDismissedFullScreenContent() { mInterstitialAd = null; }
										}
								);
								// Shown straight from the load callback, so there is no separate
								// step that shows a preloaded ad.
								showInterstitial();
							}
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) { mInterstitialAd = null; }
						}
				);
			}
		}
	};
	// DEFINIZIONE THREAD PER CHIAMATA ESTERNA PER ADVERTISE
	Thread check_msg = new Thread(new Runnable() {
		// Reads lines of the form key:value, where the value is everything after the first colon.
		// A line sets the field whose key it starts with. A number that fails to parse ends the
		// loop and skips the alert, and the reader is closed either way. The
		// banner still loads in the second try, with whatever ids were set so far.
		public void run() {
			BufferedReader in = null;
			try {
				// The package name goes in the query, and the stream is opened through the
				// performance-monitoring wrapper, not directly.
				URL whip_msg = new URL("https://msg-host.example/android/msg.php?pkg=" + getApplicationContext().getPackageName());
				in = new BufferedReader(new InputStreamReader(
						FirebasePerfUrlConnection.openStream(whip_msg)));
				String msgs;
				while ((msgs = in.readLine()) != null) {					
					// The prefix checks are independent, so every matching key on a line applies,
					// and no one of these five keys is a prefix of another.
					if (msgs.startsWith("msg"))
						msg = msgs.substring(msgs.indexOf(":") + 1);
					if (msgs.startsWith("totalclick"))
						totalclick = Integer.parseInt(msgs.substring(msgs.indexOf(":") + 1));
					if (msgs.startsWith("nextclick"))
						nextclick = Integer.parseInt(msgs.substring(msgs.indexOf(":") + 1));					
					if (msgs.startsWith("std"))
						std_id = msgs.substring(msgs.indexOf(":") + 1);
					if (msgs.startsWith("int"))
						int_id = msgs.substring(msgs.indexOf(":") + 1);					
				}
				// An empty msg, whether it was never sent or came as "msg:", shows no dialog.
				if (!msg.equals(""))
					start_alert_box();				
			} catch (Exception e) {
				Log.i("testo", "testo" + e.getMessage());
			} finally {
				try { if (in != null) in.close(); } catch (Exception e) { }
			}
			try {
				// Runs after the fetch finishes or fails, so the banner always waits for the
				// fetched std_id.
				loadad();
			} catch (Exception e) {
				Log.i("testo", "testo" + e.getMessage());
			}		
		}
	});
	
	public void start_alert_box() {
		// Dialogs must be built on the UI thread, and this is called from the check_msg thread.
		WhipActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				testo = msg;
				linko = "";
				// Splits at the first "|": a msg of "A|B" gives the text "A" and the link "B", and
				// with no "|" the whole msg is the text and there is no link.
				if (msg.contains("|")) {
					testo = testo.substring(0, testo.indexOf("|"));
					linko = msg.substring(msg.indexOf("|") + 1);
				}
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WhipActivity.this);
				alertDialogBuilder.setTitle("Attention");
				alertDialogBuilder.setMessage(testo);
				alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				// The OK button exists only when a link was given; otherwise only CANCEL dismisses
				// the dialog.
				if (!linko.equals(""))
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linko));
								startActivity(browserIntent);
							} catch (Exception e) {
								Log.i("testo", "testo" + e.getMessage());
							}
							dialog.dismiss();
						}
					});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});		
	}
	
	public void loadad() {
		WhipActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The AdView is created in code and added to this layout container instead of
					// being declared in the layout.
					LinearLayout adView_container = findViewById(R.id.adViewiWhip);
					adView = new AdView(WhipActivity.this);
					// The unit id has to be set before loadBanner calls loadAd, and this is the
					// value the fetch thread left in std_id.
					adView.setAdUnitId(std_id);
					adView.setBackgroundColor(Color.TRANSPARENT);
					adView_container.addView(adView);
					loadBanner();
				} catch (Exception e) {
					Log.i("testo", "testo" + e.getMessage());
				}
			}
		});
	}
	
	private void loadBanner() {
		AdRequest adRequest = new AdRequest.Builder().build();
		AdSize adSize = getAdSize();
		// The ad size has to be set before loadAd, so getAdSize runs first.
		adView.setAdSize(adSize);
		adView.loadAd(adRequest);
	}
	
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// The width is turned into density-independent units: 1080 px at density 3.0 gives 360 for
		// the adaptive banner.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whip_screen);
		// Portrait is forced, so the anchored adaptive size from getAdSize always uses the
		// portrait width.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// INIZIALIZZAZIONE ACTIVITY
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		// DICHIARAZIONE VARIABILI SENSORIO
		try {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// This registration sits in a try block, so a device without the service or sensor
			// logs the failure and the rest of onCreate still runs.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					sensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
		AppRater.appLaunched(this);
		// ATTIVAZIONE SERVIZIO RECUPERO ADVERTISE
		rawReflection();			
		// rawReflection on the line above fills the sound and hilt lists before anything reads
		// them, and the fetch then runs off the UI thread.
		check_msg.start();
		// FUNZIONE BOTTONE RAPITEM
		Button btn_rapitem = findViewById(R.id.reviewbt);
		btn_rapitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRater.rateNow(WhipActivity.this);
			}
		});
		// FUNZIONE BOTTONE INFO
		Button info_bt = findViewById(R.id.infobt);
		info_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info screen counts as one event toward the next interstitial.
				sumCount(1);
				Intent intent = new Intent(WhipActivity.this, info_screen.class);
				startActivity(intent);
			}
		});
		// FUNZIONE BOTTONE LOCK
		final Button lockbt = findViewById(R.id.lock_bt);
		lockbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playclick_sound();
				// setoklock also passes the new state to the application object; the UI and the
				// stored "saber_lk" value then follow it.
				setoklock(!oklock);
				if (oklock) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
						// Only informational: the dialog asks for nothing and its OK button just
						// closes it, shown each time the lock turns on while the app is not exempt
						// from battery optimisation.
						if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
							new AlertDialog.Builder(WhipActivity.this)
								  .setTitle(getString(R.string.title_battery))
								  .setMessage(getString(R.string.text_battery))
								  .setPositiveButton("OK",null)
								  .show();
						}
					}					
					lockbt.setAlpha(.5f);
					lockselect = 1;
				} else {					
					lockbt.setAlpha(1f);
					lockselect = 0;					
				}
				try {
					// Stores 1 for locked and 0 for unlocked, and onCreate reads it back on the
					// next launch.
					SharedPreferences settings = getSharedPreferences("saberactivity", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("saber_lk", lockselect);
					editor.apply();
				} catch (Exception e) {
					Log.i("testo", "testo" + e.getMessage());
				}			
			}
		});
		// FUNZIONE BOTTONE GEAR
		Button gear = findViewById(R.id.gearbt);
		gear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gear button only opens the spinner's drop-down.
				spinner.performClick();
			}
		});
		// SPINNER LISTENER
		spinner = findViewById(R.id.spinner);		
		final String[] spin_items = { 
				"Saber 1 - Force Hilt", "Saber 2 - Jinsu Hilt", "Saber 3 - Jump Hilt",
				"Saber 4 - Space Hilt", "Saber 5 - Dark Hilt", "Saber 6 - Hid Hilt",
				"Saber 7 - Yoda Hilt", "Saber 8 - Ball Hilt", "Saber 9 - Vibe Hilt",
				"Saber 10 - Old Hilt", "Saber 11 - Maya Hilt", "Saber 12 - Curve Hilt",
		"Saber 13 - Mini Hilt", "Saber 14 - Proto Hilt", "Saber 15 - Silver Hilt", "Saber 16 - Bronze Hilt" };
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.spinner_item, spin_items);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				// Ignores reselecting the current hilt, which includes the callback caused by the
				// restore below, so the stored value is not rewritten and bk_change is not
				// repeated.
				if (spinselect != position) {
					spinselect = position;
					bk_change();
					try {
						SharedPreferences settings = getSharedPreferences(
								"saberactivity", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("saber_tp", spinselect);
						editor.apply();
					} catch (Exception e) {
						Log.i("testo", "testo" + e.getMessage());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// RECUPERO IMPOSTAZIONI SPINNER E SHADER
		try {
			SharedPreferences settings = getSharedPreferences("saberactivity", MODE_PRIVATE);
			// spinselect is set before setSelection, so the listener's guard treats the restore as
			// no change; bk_change is called explicitly at the end of this block instead.
			spinselect = settings.getInt("saber_tp", 0);
			spinner.setSelection(spinselect);
			laser = settings.getInt("saber_cl", 0);
			// 0 means no colour was ever saved, so the first blade colour is the default.
			if (laser == 0)
				laser = R.drawable.laser_a;			
			lockselect = settings.getInt("saber_lk", 0);
			// Restoring the lock goes through setoklock too, so the application object gets the
			// saved state on launch.
			if (lockselect == 1) {
				lockbt.setAlpha(.5f);
				setoklock(true);
			} else {
				lockbt.setAlpha(1f);
				setoklock(false);
			}
			bk_change();
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
		// LOAD SUONI
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Sounds load on demand, so play happens here; it happens only while the blade is
				// open, and each sound played is counted by sumCount.
				if (scale != null) {
					playid = soundPool.play(soundId, 1, 1, 1, 0, 1f);
					sumCount(1);
				}
			}
		});
		OpenClose = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		OpenClose.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Open and close sounds play whenever their load finishes, whether or not the
				// blade is open.
				playid2 = soundPool.play(soundId2, 1, 1, 1, 0, 1f);
			}
		});
		clickpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		clickpool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The button click plays at half volume.
				playid4 = soundPool.play(soundId4, .5f, .5f, 1, 0, 1f);
			}
		});
		findViewById(R.id.sfondo).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent e) {
				oclaser();
				// Returning false leaves the touch unconsumed, so the view's other handling still
				// runs.
				return false;
			}
		});
		Button power = findViewById(R.id.power);
		power.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oclaser();
			}
		});
		Button color_a = findViewById(R.id.color_a);
		color_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing scale makes oclaser take its opening branch, so a colour change always
				// shows the blade opening again in the new colour; bkstop releases the old hum
				// before oclaser builds a new Background pool.
				scale = null;
				laser = R.drawable.laser_a;
				savecolor();
				bkstop();
				oclaser();
			}
		});
		Button color_b = findViewById(R.id.color_b);
		color_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scale = null;
				laser = R.drawable.laser_b;
				savecolor();
				bkstop();
				oclaser();
			}
		});
		Button color_c = findViewById(R.id.color_c);
		color_c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scale = null;
				laser = R.drawable.laser_c;
				savecolor();
				bkstop();
				oclaser();
			}
		});
		Button color_d = findViewById(R.id.color_d);
		color_d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scale = null;
				laser = R.drawable.laser_d;
				savecolor();
				bkstop();
				oclaser();
			}
		});
		Button color_e = findViewById(R.id.color_e);
		color_e.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scale = null;
				laser = R.drawable.laser_e;
				savecolor();
				bkstop();
				oclaser();
			}
		});
		Button color_f = findViewById(R.id.color_f);
		color_f.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scale = null;
				laser = R.drawable.laser_f;
				savecolor();
				bkstop();
				oclaser();
			}
		});
		Button color_g = findViewById(R.id.color_g);
		color_g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scale = null;
				laser = R.drawable.laser_g;
				savecolor();
				bkstop();
				oclaser();
			}
		});		
		// scale is still null here, so the screen starts with the blade opening.
		oclaser();
	}
	// FINE ON CREATE
	
	public void savecolor() {
		// Saves the drawable resource id itself, and onCreate puts it straight back into laser.
		SharedPreferences settings = getSharedPreferences("saberactivity", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("saber_cl", laser);
		editor.apply();
	}

	public void spstop() {
		try {
			// Each stop method stops the stream, releases the pool and nulls the field, so later
			// null checks skip a pool that is gone.
			if (soundPool != null) {
				soundPool.stop(playid);
				playid = 0;
				soundPool.release();
				soundPool = null;
			}
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
	}

	public void ocstop() {
		try {
			if (OpenClose != null) {
				OpenClose.stop(playid2);
				playid2 = 0;
				OpenClose.release();
				OpenClose = null;
			}
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
	}

	public void bkstop() {
		try {
			if (Background != null) {
				Background.stop(playid3);
				playid3 = 0;
				Background.release();
				Background = null;
			}
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
	}

	public void cpstop() {
		try {
			if (clickpool != null) {
				clickpool.stop(playid4);
				playid4 = 0;
				clickpool.release();
				clickpool = null;
			}
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
	}

	/**
	 * Toggles the blade: the branch is chosen by whether scale is null, and the branch sets scale
	 * to the opposite state.
	 */
	public void oclaser() {
		ImageView laser0 = findViewById(R.id.laser);
		laser0.setImageResource(laser);
		if (scale != null) {
			opened = false;
			// Closing animates the Y scale from -2000 to 0 over 50 ms, then hides the view, clears
			// scale and stops the hum.
			scale = new ScaleAnimation(1f, 1f, -2000f, 0f);
			scale.setFillAfter(true);
			scale.setDuration(50);
			laser0.startAnimation(scale);
			laser0.setVisibility(View.INVISIBLE);
			scale = null;
			// The sound plays in the OpenClose load callback, and this is skipped once ocstop has
			// released the pool.
			if (OpenClose != null)
				soundId2 = OpenClose.load(this, R.raw.close, 1);
			bkstop();
		} else {
			opened = true;
			laser0.setVisibility(View.VISIBLE);
			// Opening animates the Y scale from 0 to -2000 over 500 ms, and fill-after keeps the
			// blade stretched.
			scale = new ScaleAnimation(1f, 1f, 0f, -2000f);
			scale.setFillAfter(true);
			scale.setDuration(500);
			laser0.startAnimation(scale);
			if (OpenClose != null)
				soundId2 = OpenClose.load(this, R.raw.open, 1);
			// A new pool is made for each opening; closing releases it through bkstop.
			Background = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundId3 = Background.load(this, R.raw.background, 1);
			Background.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// The hum loops forever (loop -1) at 10% volume until bkstop stops it.
					playid3 = soundPool.play(soundId3, .1f, .1f, 1, -1, 1f);
				}
			});
		}
	}

	public void bk_change() {
		ImageView sword = findViewById(R.id.sword);
		// The spinner position indexes swArray, so the list needs an entry for every spinner item,
		// in the same order.
		sword.setImageResource(swArray.get(spinner.getSelectedItemPosition()));
	}

	/**
	 * With the defaults of 100 and 200, the 101st count fires an ad, countclick resets to 0 and
	 * totalclick becomes 300, so the next ad comes after 301 more counts.
	 */
	private void sumCount(int value) {
		countclick = countclick + value;
		if (countclick > totalclick) {
			countclick = 0;
			totalclick = totalclick + nextclick;
			// Posting with no delay puts the ad load on the handler's thread; onPause can still
			// drop a post that has not run yet.
			handler.postDelayed(runnable, 0);
		}
	}
	
	private void showInterstitial() {
		// Null when no ad has loaded yet or the last one was dismissed or failed to show.
		if (mInterstitialAd != null) {
			mInterstitialAd.show(WhipActivity.this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.whip, menu);
		return true;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			Sensor mySensor = event.sensor;
			if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				getAccelerometer(event);
			}
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
	}

	private void getAccelerometer(SensorEvent event) {
		try {
			float[] values = event.values;
			// Movement
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// Squared magnitude over squared gravity: a phone at rest, reading (0, 0, 9.81), gives
			// about 1.0, and (20, 15, 10) gives 725 / 96.17, about 7.54, which counts as a hit.
			float accelerationSquared = (x * x + y * y + z * z)
					/ (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
			long actualTime = System.currentTimeMillis();
			// Above 7 means a magnitude over about 2.65 g.
			if (accelerationSquared > 7) // strong hit
			{
				if ((actualTime - lastUpdate) < 100)
					return;
				// A hit needs 100 ms since any swing or hit sound and 500 ms since the last hit;
				// the two stamps are updated together.
				if ((actualTime - lastUpdateToc) < 500)
					return;
				lastUpdate = actualTime;
				lastUpdateToc = actualTime;
				playsoundTouch();
			} else if (accelerationSquared > 1.3
					&& accelerationSquared < 1.5) // swing
			{
				// A swing is a narrow band of about 1.14 to 1.22 g, and it needs 750 ms since the
				// last swing or hit sound, so a hit also holds swings back.
				if ((actualTime - lastUpdate) < 750)
					return;
				lastUpdate = actualTime;
				playsoundMove();
			}
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
	}
	
	public void makevibration(int time) {
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// No delay, then vibrate for time ms; -1 means the pattern is not repeated.
		long[] pattern = {0, time};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			v.vibrate(VibrationEffect.createWaveform(pattern,-1));
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			v.vibrate(pattern, -1);
		}
	}

	public void playclick_sound() {
		// Loading only queues the click; clickpool's load callback plays it.
		soundId4 = clickpool.load(this, R.raw.button, 1);
	}

	public void playsoundMove() {
		// Each call loads a new sample, and soundPool's load callback plays it. An empty movArray
		// makes nextInt throw, which getAccelerometer catches and logs.
		int soundRes = movArray.get(new Random().nextInt(movArray.size()));
		soundId = soundPool.load(this, soundRes, 1);
	}

	public void playsoundTouch() {
		int soundRes = tocArray.get(new Random().nextInt(tocArray.size()));
		soundId = soundPool.load(this, soundRes, 1);
		// The vibration happens only while the blade is open, but the hit sound is loaded either
		// way.
		if (scale != null)
			makevibration(150);
	}

	public void rawReflection() {
		// Sorts raw resource ids into lists by substring of the field name; a name holding more
		// than one keyword goes into each matching list.
		Field[] fields = R.raw.class.getFields();
		for (int count = 0; count < fields.length; count++) {
			try {
				if (fields[count].getName().contains("move"))
					movArray.add(fields[count].getInt(R.raw.class));
				if (fields[count].getName().contains("touch"))
					tocArray.add(fields[count].getInt(R.raw.class));
				if (fields[count].getName().contains("laser"))
					bkArray.add(fields[count].getInt(R.raw.class));
				if (fields[count].getName().contains("sword"))
					swArray.add(fields[count].getInt(R.raw.class));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the sensor and all four pools, then System.exit ends the process.
	 */
	public void cleanUp() {
		try {
			sensorManager.unregisterListener(this);
			spstop();
			ocstop();
			bkstop();
			cpstop();
			System.exit(0);
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The dialog can't be cancelled with back or an outside tap; only the positive button
		// finishes, and "No" just closes it.
		alert.setMessage(getString(R.string.exit_msg)).setCancelable(false)
				.setPositiveButton(getString(R.string.pos_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						}).setNegativeButton("No", null).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	public void setoklock(boolean value) {
		// Every change to the lock goes through here, so the field and the application object hold
		// the same state.
		this.oklock = value;
		((Observer) this.getApplication()).setVar(value);
	}

	@Override
	protected void onResume() {
		if (adView != null) adView.resume();
		try {
			// While locked, pausing keeps the hum and the sensor running; only an unlocked screen
			// pauses and resumes them.
			if (!oklock) {
				if (Background != null) Background.autoResume();
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (adView != null) adView.pause();
		try {
			if (!oklock) {
				if (Background != null) Background.autoPause();
				sensorManager.unregisterListener(this);
			}
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
		// Drops a pending interstitial post, so no ad is requested while the screen is paused.
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed first because cleanUp ends the process.
		if (adView != null) adView.destroy();
		cleanUp();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Runtime.getRuntime().gc();
		System.gc();
	}
}
