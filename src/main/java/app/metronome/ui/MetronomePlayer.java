/*
 * Runs a metronome by building MIDI data with MidiStream, writing it to a temp file in the app
 * cache, and looping it through a MediaPlayer. A background thread started in the constructor
 * checks the clock every 10 ms and flips the tick view, vibrates and advances the LEDs on each
 * beat. Setters for tempo, meter, note value, rhythm and instrument update the activity's views
 * and then call updateIntervals, which recomputes the beat period and restarts playback if it is
 * running. The UI side and the polling thread share playing, stopped, nextTickTime and
 * beatInterval. onPrepared, registered on the player, sets the start of the tick schedule.
 */
package app.metronome.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvavex.kmmetronome.BlackView;
import com.telvavex.kmmetronome.LedsView;
import com.telvavex.kmmetronome.MetronomActivity;
import com.telvavex.kmmetronome.MetronomeView;
import com.telvavex.kmmetronome.R;
import com.telvavex.kmmetronome.TickView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves both as the polling loop (Runnable) and as the prepared callback for the MediaPlayer
 * instances it creates, and assumes activity is a MetronomActivity in most UI paths.
 */
public class MetronomePlayer implements Runnable, MediaPlayer.OnPreparedListener {
	
	public Activity activity;
	
	public Meter meter = Meter.FOUR_FOUR;
	public int tempo = 120;
	public int volume = 100;
	public int noteValue = 96; // note length in MIDI ticks, 96 being a quarter note
	
	/**
	 * Upper bounds for each tempo name, read by getTempoName. tempoNames has one more entry than
	 * this array, so a tempo above the last bound maps to the final name.
	 */
	public static final int tempoBounds[] = new int[] { 19,40,45,50,55,65,69,72,77,82,86,107,119,132,140,150,167,199 };
	public static final String[] tempoNames = {"Larghissimo", "Grave", "Lento", "Largo", "Larghetto", "Adagio", "Adagietto",
		  									"Andante moderato", "Andante", "Andantino", "Marcia moderato", "Moderato", "Allegretto", "Allegro",
		  									"Vivace", "Vivacissimo", "Allegrissimo", "Presto", "Prestissimo" };
	/**
	 * 13 matches the default tempo of 120, which lies above 13 bounds (19 through 119), giving
	 * "Allegro".
	 */
	public int tempoIndex = 13;
	public String tempoName = "Allegro";
	
	/**
	 * Note lengths in MIDI ticks, in the order quarter, eighth, sixteenth, thirty-second, triplet,
	 * sextuplet, as the drawables in setNoteValue show. A rhythmIndex below this array's length
	 * picks one of these, and higher indices pick rhythm rhythmIndex - 6 from the rhythm list.
	 */
	public static final int noteValues[] = new int[] { 96, 48, 24, 12, 32, 16 };
	
	/**
	 * Denominator derived by showMeter for rhythm patterns, and 1 otherwise. updateIntervals uses
	 * it to scale the beat period.
	 */
	public int subdivision;
	
	/**
	 * setTempo clamps tempo to the range 15..maxTempo, and the modern tempo seek bar gets maxTempo
	 * - 15 as its maximum for premium users.
	 */
	public static int maxTempo = 250;
	
	/**
	 * Accent velocities passed to every MidiStream built for playback and returned by getAccents.
	 */
	public byte strongVelocity = 70;
	public byte mediumVelocity = 75;
	public byte weakVelocity = 80;
	
	public int instrument = 115;
	public boolean skipInstrumentZero = true;
	
	public int rhythmIndex = 0;
	
	/**
	 * When set, stop() may show the unpaid-version dialog.
	 */
	public boolean adsEnabled = true;
	
	public boolean effectsEnabled;
	
	/**
	 * Cache files that releasePlayer has already deleted, kept so deleteTempFiles can try to
	 * delete them again.
	 */
	public ArrayList<File> tempFiles = new ArrayList<File>();
	
    /**
     * Volatile because the polling thread reads these flags. playing gates tick updates, and run()
     * exits once stopped is set.
     */
    public volatile boolean playing;
    public volatile boolean stopped;
    public File midiFile;
    public boolean firstRun = true;
    
    /**
     * When true, onPrepared creates the progress thread for the black view but leaves it
     * unstarted.
     */
    public boolean deferStart;
    
    /**
     * Needs the activity's views to exist already, because updateUi looks them up and dereferences
     * several of them. The polling thread starts last, after the intervals and UI state are set.
     */
    public MetronomePlayer(Activity activity) {
    	this.activity = activity;
    	updateIntervals();
    	this.playbackEnabled = true;
		if (firstRun == true) {
			instrument = 115;			
		}
		updateUi();
		
		new Thread(this).start();
    }
    
    /**
     * Cached views that share one slot in the layout and get swapped in and out of it. rhythmView
     * is detached from its parent on first lookup so it can later be inserted where noteImageView
     * sits.
     */
    public TextView rhythmView = null;
    public ImageView noteImageView = null;
    
    /**
     * Resets subdivision to 1 so that showMeter can replace it. If the rhythm list returns no
     * lines for the current index, the meter changes instead: 4/4 becomes 3/4, and anything else
     * becomes 2/4.
     */
    public final void refreshMeter() {
    	subdivision = 1;
    	ArrayList<Integer> meter = MetronomActivity.rhythms.getLines(rhythmIndex - noteValues.length);
    	
		final String meterName;
		if (meter == null) {
			setMeter(this.meter.isSameMeter(Meter.FOUR_FOUR) ? Meter.THREE_FOUR : Meter.TWO_FOUR);
		} else {
			meterName = MetronomActivity.rhythms.getName(rhythmIndex - noteValues.length);
			showMeter(meterName, meter);
		}
    }
    
    /**
     * Three ranges: below 6 picks a note value; 6 up to 6 + size picks a rhythm pattern; anything
     * higher wraps to 0, the quarter note. For example, with 3 rhythms, index 9 falls outside and
     * becomes 0.
     */
    public void setRhythmIndex(int rhythmIndex) {
    	this.rhythmIndex = rhythmIndex;
    	
    	if (this.rhythmIndex >= noteValues.length) {
    		int size = MetronomActivity.rhythms.size();
    		if (this.rhythmIndex < noteValues.length + size) {
    			refreshMeter();
    		} else {
    			this.rhythmIndex = 0;
    			setNoteValue(noteValues[this.rhythmIndex]);
    		}    		
    	} else {
    		// Plain note values use no subdivision, so updateIntervals keeps one tick per beat.
    		// setMeter refreshes the meter label and LED count.
    		subdivision = 1;
    		this.setMeter(meter);
    		setNoteValue(noteValues[this.rhythmIndex]);
    	}
    }
    
    /**
     * Looks up and caches the two views when needed, swaps the rhythm text back to the note image,
     * picks the image for noteValue and the view mode, re-enables the meter arrows and recomputes
     * the intervals. A noteValue not in the table sets a null bitmap.
     */
    public void setNoteValue(int noteValue) {
    	this.noteValue = noteValue;
    	
		if (rhythmView == null) {
			rhythmView = (TextView)activity.findViewById(viewMode != MODERN ? R.id.editRhythm : R.id.editRhythm2);
			if (rhythmView != null) {
				((ViewGroup)rhythmView.getParent()).removeView(rhythmView);
			}
		}
		if (noteImageView == null) {
			noteImageView = (ImageView)activity.findViewById(R.id.noteImage);
		}

		// rhythmShown means rhythmView currently holds the slot. The note image is inserted at the
		// same child index, so the layout order stays the same.
		if (rhythmShown) {
			ViewGroup vgroup = (ViewGroup) rhythmView.getParent();
			if (vgroup != null) {
				int index = vgroup.indexOfChild(rhythmView);
				vgroup.removeView(rhythmView);
				vgroup.addView(noteImageView, index);
			}
		}
    	
		Bitmap bmp = null;
		if (viewMode == MODERN) {
			if (noteValue == 96)      bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.quarter_white);
	    	else if (noteValue == 48) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.eight_white);
	    	else if (noteValue == 24) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sixteenth_white);
	    	else if (noteValue == 32) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.triplet_white);
	    	else if (noteValue == 16) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sextuplet_white);
	    	else if (noteValue == 12) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.thirty_second_white);    		
		} else {
	    	if (noteValue == 96)      bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.quarter);
	    	else if (noteValue == 48) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.eight);
	    	else if (noteValue == 24) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sixteenth);
	    	else if (noteValue == 32) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.triplet);
	    	else if (noteValue == 16) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sextuplet);
	    	else if (noteValue == 12) bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.thirty_second);
		}
    	
    	noteImageView.setImageBitmap(bmp);
		rhythmShown = false;

    	// Classic layouts use ImageButton and modern ones use Button for the meter arrows. Any
    	// exception from the casts or lookups is swallowed, so updateIntervals below still runs.
    	try {
    		if (viewMode != MODERN) {
    			((ImageButton)activity.findViewById(R.id.meterLeftButton)).setEnabled(true);
    			((ImageButton)activity.findViewById(R.id.meterRightButton)).setEnabled(true);
    		} else {
    			((Button)activity.findViewById(R.id.meterLeftButton)).setEnabled(true);
    			((Button)activity.findViewById(R.id.meterRightButton)).setEnabled(true);
    		}
    		if (viewMode == MODERN) {
    			LedsView v = ((LedsView)activity.findViewById(R.id.ledsView));
    			// LED count follows the meter: 2/4 gives 2, 3/4 gives 3, and anything else gives
    			// 4.
    			int l = 4;
    			if (meter.isSameMeter(Meter.TWO_FOUR)) l = 2;
    			else if (meter.isSameMeter(Meter.THREE_FOUR)) l = 3;
    			else l = 4;
    			v.setSize(l);
    			v.postInvalidate();
    		}
    	} catch (Exception e) {}

		updateIntervals();
    }
    
    /**
     * True while the rhythm name is displayed in place of the note image. startPlayback then plays
     * meterPattern instead of a plain beat.
     */
    public boolean rhythmShown;
    public ArrayList<Integer> meterPattern;
    
    /**
     * Derives a time signature from a rhythm pattern, shows it with the rhythm name, sizes the
     * LEDs, sets subdivision and disables the meter arrows. An empty pattern skips the signature
     * part and only swaps the views.
     */
    public void showMeter(String meterName, ArrayList<Integer> ticks) {
		this.meterPattern = ticks;
		Integer[] t = new Integer[ticks.size()];
		if (t.length != 0) {
			t = ticks.toArray(t);
			for (int i=0;i<t.length;i++) {
				// Only the low byte of each entry is used as the tick code.
				t[i] = t[i] & 0xFF;
			}
			for (int i=0;i<t.length;i++) {
				// Codes 1 to 4 become tick lengths 12, 24, 48 and 96. Any other value stays as it
				// is.
				switch(t[i]) {
				case 1: t[i] = 12; break;
				case 2: t[i] = 24; break;
				case 3: t[i] = 48; break;
				case 4: t[i] = 96; break;
				}
			}
			// After sorting, t[0] is the shortest note, which sets the denominator and the
			// counting unit.
			Arrays.sort(t);
			int msum = 0;
			int denominator = 4;
			if (t[0] == 96) denominator = 4;
			else if (t[0] == 48) denominator = 8;
			else if (t[0] == 24) denominator = 16;
			else denominator = 32;
			// The numerator counts how many shortest notes fit in the pattern, using integer
			// division. Example: codes 4,3,3 give 96,48,48, sorted to 48,48,96, so the denominator
			// is 8 and msum is 1+1+2 = 4, giving 4/8.
			for (Integer i : t) msum += (i & 0xFF) / t[0];
			Log.d("Metronom", "Meter: " + msum + "/" + denominator);
			
			// greatest common divisor of numerator and denominator
			int a = msum, b = denominator;
			while (b != 0) {
				int c = a % b;
				a = b; b = c;
			}
			int div = a;
			// Numerators up to 8 are shown unreduced. Larger ones are divided by the gcd. Example:
			// twelve sixteenths give 12/16, with gcd 4, so the result is 3/4.
			if (msum <= 8) {
				div = 1;
			}
			// Keeps the denominator from falling below 4 when possible. Example: sixteen eighths
			// give 16/8 with gcd 8, which would give 2/1; since 8 is a multiple of 4, div becomes
			// 8/4 = 2, giving 8/4.
			if (denominator / div < 4) {
				if (div % 4 == 0) {
					div = denominator / 4;
				}
			}
			if (div != denominator) {
				msum = msum / div;
				denominator = denominator / div;
			}
			
			
			TextView v = (TextView)activity.findViewById(R.id.meter);
			v.setText(msum + "/" + denominator);
			v.postInvalidate();
			LedsView v2 = (LedsView)activity.findViewById(R.id.ledsView);
			// The LED row holds a simpler count than the label. A numerator over 8 is first scaled
			// to a denominator of 4, then divided at most twice by max(msum/8, 2). Example: a
			// label of 9/8 becomes 4/4 (9/2 and 8/2), so there are 4 LEDs and subdivision is 4.
			if (v2 != null) {
				if (msum > 8 && denominator > 4) {
					int divisor = denominator / 4;
					denominator = denominator / divisor;
					msum = msum / divisor;					
				}
				if (msum > 8) {
					int divisor = msum / 8;
					if (divisor < 2) divisor = 2;
					msum = msum / divisor;
					denominator = denominator / divisor;
				}
				if (msum > 8) {
					int divisor = msum / 8;
					if (divisor < 2) divisor = 2;
					msum = msum / divisor;
					denominator = denominator / divisor;
				}

				subdivision = denominator;
				Log.d("Metronom", "setting nom=" + msum + " denom=" + denominator);
				v2.setSize(msum);
				v2.postInvalidate();
			}
		}
		// Classic and modern layouts use different ids for the rhythm container and text view.
		LinearLayout l = (LinearLayout)activity.findViewById(viewMode != MODERN ? R.id.intervale_layout : R.id.intervale_layout2);
		if (rhythmView == null) {
			rhythmView = (TextView)activity.findViewById(viewMode != MODERN ? R.id.editRhythm : R.id.editRhythm2);
			if (rhythmView == null) {
				if (l == null) return;
				activity.getLayoutInflater().inflate(viewMode != MODERN ? R.id.editRhythm : R.id.editRhythm2, l, false);
			}
			((ViewGroup)rhythmView.getParent()).removeView(rhythmView);
		}
		if (noteImageView == null) {
			noteImageView = (ImageView)activity.findViewById(R.id.noteImage);
		}
		rhythmView.setText(meterName);
		// Puts rhythmView at the note image's index, unless it is already shown.
		if (!rhythmShown) {
			ViewGroup vgroup = (ViewGroup) noteImageView.getParent();
			int index = vgroup.indexOfChild(noteImageView);
			vgroup.removeView(noteImageView);
			vgroup.addView(rhythmView, index);
		}
		
		rhythmShown = true;
		// The pattern fixes the meter, so the meter arrows stay disabled until setNoteValue
		// enables them again.
		if (viewMode != MODERN) {
			((ImageButton)activity.findViewById(R.id.meterLeftButton)).setEnabled(false);
			((ImageButton)activity.findViewById(R.id.meterRightButton)).setEnabled(false);
		} else {
			((Button)activity.findViewById(R.id.meterLeftButton)).setEnabled(false);
			((Button)activity.findViewById(R.id.meterRightButton)).setEnabled(false);
		}
		
		updateIntervals();
    }
    
    public boolean playbackEnabled = true;

    /**
     * Timing state: beatInterval is the exact period in ms, used by run() to schedule ticks;
     * beatIntervalMs is its whole-ms form, used for the first tick after onPrepared; beatCount
     * goes up on each successful start.
     */
    public long startTime;
    public double beatInterval;
    public int beatCount;
    public double nextTickTime;
    public long beatIntervalMs;
	public Vibrator vibrator;
    
    /**
     * Plays a single MIDI note once, without looping and without the prepared listener, so the
     * tick schedule is left alone. Any previous player is released first. Errors are logged and
     * swallowed.
     */
    public void playSound(int pitch, int instrument, int volume) {
    	MidiStream midi = null;
    	FileOutputStream fos = null;
    	FileInputStream fis = null;
        try {    
        	releasePlayer();
        	
        	midi = new MidiStream(pitch, instrument);
        	
        	player = new MediaPlayer();		// tworzymy odtwarzacz
    
        	midiFile = File.createTempFile("midi", "a.midi", activity.getCacheDir());
        	midiFile.deleteOnExit();
        	fos = new FileOutputStream(midiFile);
            byte[] blob = new byte[midi.midiBytes.length];
            int offset = 0;
            int readed = 0;
            // Copies the whole MidiStream into blob before writing, looping until every byte has
            // been read.
            do {
            	readed = midi.read(blob, offset, blob.length - offset);
            	offset += readed;
            } while (offset < blob.length);
            fos.write(blob);
            fos.flush();
            
            fis = new FileInputStream(midiFile);
        	player.setDataSource(fis.getFD());
            player.prepare();
            
            // the standard Midi from MediaPlayer is loaded - let's give it a spin
            player.start();
            // The volume parameter here hides the field; a value of 0..100 is scaled to
            // MediaPlayer's 0..1 gain.
            player.setVolume(volume * 1.0f / 100, volume * 1.0f / 100);
            
        } catch (Exception e) {
        	Log.d("Metronome", "20 " + e.getMessage());
        } finally {
        	// Streams are closed only when the MidiStream was created; otherwise nothing was
        	// opened.
        	if (midi != null) {
        		try {
        			midi.close();
        			if (fos != null) fos.close();
        			if (fis != null) fis.close();
        		} catch (Exception e) {
                	Log.d("Metronome", "21 " + e.getMessage());
        		}
        	}
        }
    }
    
    
    
    /**
     * Plays a rhythm pattern at the current tempo and instrument. With forever false, the file
     * loops, the prepared listener starts the tick schedule and playing is set. With forever true,
     * it plays through once with no listener and playing stays false.
     */
    public void playMeter(final ArrayList<Integer> meter, final boolean forever) {
    	releasePlayer();
    	MidiStream midi = null;
    	FileOutputStream fos = null;
    	FileInputStream fis = null;
        try {    
        	midi = new MidiStream(this.tempo, meter, instrument, strongVelocity, mediumVelocity, weakVelocity, forever);    		        	
        	
        	player = new MediaPlayer();		// tworzymy odtwarzacz
        	if (!forever) {      
        		player.setOnPreparedListener(this);
        	}
        
        	midiFile = File.createTempFile("midi", "a.midi", activity.getCacheDir());
        	midiFile.deleteOnExit();
        	fos = new FileOutputStream(midiFile);
            byte[] blob = new byte[midi.midiBytes.length];
            int offset = 0;
            int readed = 0;
            do {
            	readed = midi.read(blob, offset, blob.length - offset);
            	offset += readed;
            } while (offset < blob.length);
            fos.write(blob);
            fos.flush();
            
            fis = new FileInputStream(midiFile);
        	player.setDataSource(fis.getFD());
            player.prepare();
            
            player.setLooping(!forever);
            
            // the standard Midi from MediaPlayer is loaded - let's give it a spin
            player.start();
            if (!forever) playing = true;            
            player.setVolume(volume * 1.0f / 100, volume * 1.0f / 100);
            beatCount++;
       	                
        } catch (Exception e) {
        	Log.d("Metronome", "23 " + e.getMessage());
        } finally {
        	if (midi != null) {
        		try {
        			midi.close();
        			if (fos != null) fos.close();
        			if (fis != null) fis.close();
        		} catch (Exception e) {
                	Log.d("Metronome", "24 " + e.getMessage());
        		}                	
        	}
        }
    }
    
    /**
     * Entry point for starting the beat. A shown rhythm plays its pattern in a loop, and this
     * check comes before playbackEnabled, so patterns play even when plain playback is disabled.
     * Otherwise a loop is built from tempo, meter and noteValue.
     */
    public final void startPlayback() {
    	if (rhythmShown) {
    		playMeter(this.meterPattern, false);
    		return;
    	}
    	
    	if (!playbackEnabled) {
    		return;
   		}
    	
    	releasePlayer();
    	MidiStream midi = null;
    	FileOutputStream fos = null;
    	FileInputStream fis = null;
        try {    
        	midi = new MidiStream(this.tempo, meter, noteValue, instrument, strongVelocity, mediumVelocity, weakVelocity);    		        	
        	
        	player = new MediaPlayer();		// tworzymy odtwarzacz
        	// Registered before prepare(), so onPrepared can set the tick clock for this player.
        	player.setOnPreparedListener(this);
        
        	midiFile = File.createTempFile("midi", "a.midi", activity.getCacheDir());
        	midiFile.deleteOnExit();
        	fos = new FileOutputStream(midiFile);
            byte[] blob = new byte[midi.midiBytes.length];
            int offset = 0;
            int readed = 0;
            do {
            	readed = midi.read(blob, offset, blob.length - offset);
            	offset += readed;
            } while (offset < blob.length);
            fos.write(blob);
            fos.flush();
            
            fis = new FileInputStream(midiFile);
        	player.setDataSource(fis.getFD());
            player.prepare();

            player.setLooping(true);
            
            // the standard Midi from MediaPlayer is loaded - let's give it a spin
            player.start();
            playing = true;            
            player.setVolume(this.volume * 1.0f / 100, this.volume * 1.0f / 100);
            beatCount++;
       	                
        } catch (Exception e) {
        	Log.d("Metronome", "23 " + e.getMessage());
        } finally {
        	if (midi != null) {
        		try {
        			midi.close();
        			if (fos != null) fos.close();
        			if (fis != null) fis.close();
        		} catch (Exception e) {
                	Log.d("Metronome", "24 " + e.getMessage());
        		}                	
        	}
        }
    }
    

    public MediaPlayer player;
 
    /**
     * Stops and releases the current player, ignoring state errors, then deletes its temp file and
     * records it in tempFiles. Clearing playing makes the polling thread stop ticking.
     */
    public void releasePlayer() {
    	if (player != null) {
    		try {
    			if (player.isPlaying()) {
    			    player.stop();
    			}
    			player.release();
    		} catch (Exception err) {
    			// do nothing
    		}
    	}
    	if (midiFile != null) {
    		midiFile.delete();
    		tempFiles.add(midiFile);
    		midiFile = null;
    	}
    	playing = false;
    }

    /**
     * Starts the tick schedule: the first beat is handled here right away, and the next is due
     * beatIntervalMs later for run() to pick up. In black mode, a progress thread is created only
     * once, while progressThread is null.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
    	startTime = System.currentTimeMillis();
    	nextTickTime = startTime + beatIntervalMs;
		
    	((MetronomActivity)activity).tickView.setLeft(!((MetronomActivity)activity).tickView.left);
    	((MetronomActivity)activity).tickView.postInvalidate();
		if (effectsEnabled && vibrator != null) {
			vibrator.vibrate(50);
		}
		if (viewMode == MODERN) {
			LedsView view = (LedsView)activity.findViewById(R.id.ledsView);
			view.setPhase(0);
			view.postInvalidate();
		}
    	if (viewMode == BLACK && progressThread == null) {
    		progressThread = new ProgressThread(this);
    	    if (!deferStart) { 
    	    	progressThread.start();
    	    }
    	}
    }
    
    public Thread progressThread = null;
    
    /**
     * Modern layouts show the bare meter name, while other layouts add a localized "Meter:"
     * prefix. Ends by recomputing intervals, which restarts playback if it is running.
     */
    public void setMeter(Meter meter) {
    	this.meter = meter;
    	
		String txt;
    	if (viewMode == MODERN) {
    		txt = meter.name;		
    	} else {
    		txt = activity.getString(R.string.Meter) + ": " + meter.name;
    	}
		TextView v = (TextView)activity.findViewById(R.id.meter);
		v.setText(txt);
		
		int l = 4;
		if (meter.isSameMeter(Meter.TWO_FOUR)) l = 2;
		else if (meter.isSameMeter(Meter.THREE_FOUR)) l = 3;
		else l = 4;

		if (viewMode == MODERN) {
			LedsView v2 = (LedsView)activity.findViewById(R.id.ledsView);
			if (v2 != null) {
				v2.setSize(l);
				v2.postInvalidate();
			}
		}
		updateIntervals();
    }
    
    /**
     * The beat period is 60000 / tempo ms, so 120 bpm gives 500 ms. A subdivision above 4 divides
     * it by subdivision/4 (8 gives 250 ms, 16 gives 125 ms). A subdivision of 2 doubles it to 1000
     * ms. With 3 or 4, integer division makes 4/subdivision equal 1, so the period is unchanged.
     */
    public final void updateIntervals() {
    	if (viewMode == MODERN) {
    		LedsView v = (LedsView)activity.findViewById(R.id.ledsView);
    		if (v != null) {
    			v.setPhase(-1);
    			v.postInvalidate();
    		}
    	}
		beatInterval = 60000.0f / tempo;
        beatIntervalMs = (long)(60000.0 / tempo);
        Log.d("Metronom", "calculated intervals1 : " + beatInterval);
        if (subdivision > 4) {
        	beatInterval /= (subdivision / 4);
        	beatIntervalMs /= (subdivision / 4);
        	Log.d("Metronom", "calculated intervals2 : " + beatInterval);
        } else if (subdivision > 1) {
        	beatInterval *= 4 / subdivision;
        	beatIntervalMs *= 4 / subdivision;
        	Log.d("Metronom", "calculated intervals3 : " + beatInterval);
        }
        // Rebuilding the MIDI loop while playing keeps the sound in step with the new period.
        if (playing) {
        	startPlayback();
        }
    }
    
    /**
     * Layout modes. viewMode is static, so every instance shares it.
     */
    private static final int MODERN = 2, CLASSIC = 0, BLACK = 1;
    public static int viewMode = CLASSIC;
    
    /**
     * Retries deletion of every file that releasePlayer recorded.
     */
    public void deleteTempFiles() {
    	for (File f : tempFiles) {
    		f.delete();
    	}
    }
    
    public void setEffects(boolean value) {
    	effectsEnabled = value;
    	ToggleButton b = (ToggleButton)activity.findViewById(R.id.effects);
    	b.setChecked(value);
    }
    
    /**
     * Counts the bounds strictly below tempo. Example: 120 exceeds 13 bounds, giving "Allegro",
     * and anything above 199 gives "Prestissimo". As a side effect, it stores that index in
     * tempoIndex.
     */
    public final String getTempoName(int tempo) {
    	int tempoIndex = 0;
		for (int i=0;i<tempoBounds.length;i++) {
    		if (tempoBounds[i] < tempo) {
    			tempoIndex++;
    		} else {
    			break;
    		}
    	}
		this.tempoIndex = tempoIndex;
    	return tempoNames[tempoIndex];
    }
    
    public BlackView blackView;
    
    /**
     * Replaces the activity's layout, so the cached views on the shared metronome instance are
     * cleared and looked up again in the new layout. Classic and black share the compact layout
     * and differ only in visibility. The modern layout wires the seek bars instead.
     */
    public void setViewMode(int mode) {
    	viewMode = mode;
    	((MetronomActivity)activity).compactLayout = mode != MODERN;
   	
    	if (((MetronomActivity)activity).compactLayout) {
            activity.setContentView(R.layout.metronome_activity);
        	MetronomActivity.metronome.noteImageView = null;
        	MetronomActivity.metronome.rhythmView = null;
        	MetronomActivity.metronome.rhythmShown = false;
            ((MetronomActivity)activity).tickView = (TickView) activity.findViewById(R.id.tick);
        	MetronomeView mp = (MetronomeView) activity.findViewById(R.id.metronome);
        	
        	int h = ((MetronomActivity)activity).getActionBar().getHeight();
        	mp.setActionBarHeight(h);
    	} else {
            activity.setContentView(R.layout.modern_activity);
        	MetronomActivity.metronome.noteImageView = null;
        	MetronomActivity.metronome.rhythmView = null;
        	MetronomActivity.metronome.rhythmShown = false;
        	SeekBar b = (SeekBar)activity.findViewById(R.id.bpm_seekBar);
        	if (((MetronomActivity)activity).premium) {
            	b.setMax(maxTempo - 15);
        	}
        	b.setOnSeekBarChangeListener((MetronomActivity)activity);
        	SeekBar vbar = (SeekBar)activity.findViewById(R.id.volume_seekBar);
        	vbar.setOnSeekBarChangeListener((MetronomActivity)activity);
        	((MetronomActivity)activity).updateBpmSeekBar(MetronomActivity.metronome.tempo);
        	((MetronomActivity)activity).setupRhythmsList();
    	}
    	
    	((MetronomActivity)activity).setupEffectsButton();
    	// The ad banner is removed from the old layout, when one is recorded, and added to the new
    	// main_layout.
    	if (((MetronomActivity)activity).adBannerAdded) {
    		System.out.println("------- inappacticw" + ((MetronomActivity)activity).adView);
    		if (((MetronomActivity)activity).layout != null) {
    			((MetronomActivity)activity).layout.removeView(((MetronomActivity)activity).adView);
    		}
    		((MetronomActivity)activity).layout = (LinearLayout)((MetronomActivity)activity).findViewById(R.id.main_layout);
    		((MetronomActivity)activity).layout.addView(((MetronomActivity)activity).adView);
    	}
      	MetronomActivity.metronome.updateUi();
      	
    	// Only CLASSIC and BLACK toggle these views; in modern mode they stay as the layout
    	// defines them.
    	final View view = activity.findViewById(R.id.metronome);
    	final View tick = activity.findViewById(R.id.tick);
    	final View black = activity.findViewById(R.id.black);
    	blackView = (BlackView)black;
    	switch (mode) {
    	case CLASSIC:
    		view.setVisibility(View.VISIBLE);
    		tick.setVisibility(View.VISIBLE);
    		black.setVisibility(View.INVISIBLE);
    		break;
    	case BLACK:
    		view.setVisibility(View.INVISIBLE);
    		tick.setVisibility(View.INVISIBLE);
    		black.setVisibility(View.VISIBLE);
    		break;
    	}
    }
    
	/**
	 * Pushes every setting into the current layout, ending with setRhythmIndex, which redraws the
	 * note image or rhythm. setMeter and setRhythmIndex each recompute the intervals.
	 */
	public void updateUi() {
    	final String name = getTempoName(this.tempo);
    	final TextView ptempo = (TextView)activity.findViewById(R.id.tempo);
        ptempo.setText(name);
    	final TextView ptempoBpm = (TextView)activity.findViewById(R.id.bpm);
        ptempoBpm.setText((viewMode == MODERN ? "" : activity.getString(R.string.bpm) + ": ") + this.tempo);
    	setMeter(meter);
		setVolume(volume);
		if (viewMode != MODERN) {
			final TextView pinstrument = (TextView)activity.findViewById(R.id.instrument);
			if (pinstrument != null) {
				pinstrument.setText(activity.getString(R.string.Instrument) + ": " + instrument);
			}
		}
		ToggleButton b = (ToggleButton)activity.findViewById(R.id.effects);
		b.setChecked(effectsEnabled);
    	this.setRhythmIndex(rhythmIndex);
	}
	
	/**
	 * Only values in 0..100 are stored. The player gain is changed only while playing, and state
	 * errors from a released player are ignored. Classic layouts show the volume as text, and
	 * modern ones move the seek bar.
	 */
	public void setVolume(int volume) {
		if (volume >= 0 && volume <= 100) this.volume = volume;
		if (player != null) {
			if (playing) {
				try {
					player.setVolume(volume * 1.0f / 100, volume * 1.0f / 100);
				} catch (IllegalStateException e) {
				}
			}
		}
    	if (viewMode != MODERN) {
    		final TextView pvolume = (TextView)activity.findViewById(R.id.volume);
    		if (pvolume != null) {
    			pvolume.setText(activity.getString(R.string.Volume) + ": " + volume);
    		}
    	} else {
    		SeekBar v = (SeekBar)activity.findViewById(R.id.volume_seekBar);
    		if (v != null) {
    			v.setProgress(volume);
    		}
    	}
	}
	
	public byte[] getAccents() {
		return new byte[] { strongVelocity, mediumVelocity, weakVelocity };
	}
	
    /**
     * Stops sound and ticking, resets the LEDs and unchecks the start toggle, whose id differs
     * between layouts. The ad dialog appears only when a rewarded ad is loaded and more than 5
     * minutes have passed since the last one. Because of the post-increment, it is shown at most
     * twice.
     */
    public void stop() {
		playing = false;    	
		this.releasePlayer();
		if (viewMode == MODERN) {
			LedsView v = (LedsView)activity.findViewById(R.id.ledsView);
			v.setPhase(-1);
			v.postInvalidate();
		}
		try {
			final ToggleButton start = ((viewMode != MODERN) ? (ToggleButton)activity.findViewById(R.id.start) : (ToggleButton)activity.findViewById(R.id.play));
			start.setChecked(false);
		} catch (Exception e) {}
		
		if (adsEnabled) {
			MetronomActivity metronomActivity = (MetronomActivity)activity;
    		boolean adLoaded = metronomActivity.rewardedVideoAd.isLoaded();
    		if (adLoaded) {
    			long ct = System.currentTimeMillis();
    			if (ct - metronomActivity.lastAdTime > 5 * 60000) {
   					if (metronomActivity.unpaidDialogCount++ < 2) { 
   						metronomActivity.lastAdTime = System.currentTimeMillis();
   						metronomActivity.runOnUiThread(new UnpaidVersionDialog(metronomActivity, adLoaded));
   					}
    			}
    		}
		}
		
    }
    
    /**
     * Instrument 0 is replaced by 1. The new velocities reach the sound through updateIntervals,
     * which rebuilds the loop if it is playing.
     */
    public void setInstrument(int instrument, byte strong, byte medium, byte weak) {
    	if (instrument == 0) instrument = 1;
    	this.instrument = instrument;
        this.strongVelocity = strong;
        this.mediumVelocity = medium;
        this.weakVelocity = weak;
        
    	if (viewMode != MODERN) {
    		final TextView pinstrument = (TextView)activity.findViewById(R.id.instrument);
    		if (pinstrument != null) {
    			pinstrument.setText(activity.getString(R.string.Instrument) + ": " + instrument);
    		}
    	} else {
    		LedsView v = (LedsView)activity.findViewById(R.id.ledsView);
    		if (v != null) {
    			v.setPhase(-1);
    			v.postInvalidate();
    		}
    	}
    	updateIntervals();
    }
    
	/**
	 * Only "4/4", "3/4" and "2/4" are recognised. Any other string leaves the meter unchanged and,
	 * in modern mode, sets the LED count to 0.
	 */
	public void setMeterByName(final String s) {
		int l = 0;
		if (s.equals("4/4")) {
			setMeter(Meter.FOUR_FOUR);
			l = 4;
		} else if (s.equals("3/4")) {
			setMeter(Meter.THREE_FOUR);
			l = 3;
		} else if (s.equals("2/4")) {
			setMeter(Meter.TWO_FOUR);
			l = 2;
		}
		if (viewMode == MODERN) {
			LedsView v = (LedsView)activity.findViewById(R.id.ledsView);
			if (v != null) {
				v.setSize(l);
				v.postInvalidate();
			}
		}
	}
	
	/**
	 * Clamps to 15..maxTempo; for example, 10 becomes 15. Then the tempo name and bpm labels are
	 * refreshed and the intervals recomputed.
	 */
	public void setTempo(int tempo) {
    	if (tempo < 15) {
    		tempo = 15;
    	} else if (tempo > maxTempo) {
    		tempo = maxTempo;
    	}
		this.tempo = tempo;
		tempoName = getTempoName(tempo);
    	final TextView ptempo = (TextView)activity.findViewById(R.id.tempo);
    	ptempo.setText(tempoName);
    	final TextView ptempoBpm = (TextView)activity.findViewById(R.id.bpm);
    	ptempoBpm.setText((viewMode == MODERN ? "" : activity.getString(R.string.bpm) + ": ") + tempo);
    	updateIntervals();
	}

    /**
     * Polling loop on the background thread. Each due tick advances nextTickTime by the exact
     * double beatInterval, so at 70 bpm the 857.14 ms period does not lose fractions over time. A
     * 10 ms sleep bounds how late a tick can be seen.
     */
    @Override
    public void run() {
    	while (!stopped) { 
    		if (playing) {
    			double t = System.currentTimeMillis();
    			if (t >= nextTickTime) {
    				nextTickTime += beatInterval;
    				((MetronomActivity)activity).tickView.setLeft(!((MetronomActivity)activity).tickView.left);
    				((MetronomActivity)activity).tickView.postInvalidate();
    				if (effectsEnabled && vibrator != null) {
    					vibrator.vibrate(50);
    				}
    				if (viewMode == MODERN) {
    					LedsView view = (LedsView)activity.findViewById(R.id.ledsView);
    					// The LED phase wraps back to 0 at the LED count, so lights run in a cycle
    					// across the bar.
    					if (++view.phase == view.size) view.phase = 0;
    					view.postInvalidate();
    				}
    			}
    		}
    		try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
    	}
	}
}
