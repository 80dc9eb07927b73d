/*
 * Lets the user build a rhythm as a list of integer note codes by dragging items from a palette
 * row at the top of the view, and can also turn a series of tap timestamps into such a list plus a
 * tempo. onDraw lays the notes out left to right in wrapped rows below the palette. It stores each
 * note's corner in noteX/noteY and each palette slot's edge in paletteEnds. onTouchEvent and
 * findNoteIndex hit-test against those stored values, so touches are judged by the last completed
 * draw. A down event picks up a palette item or a note, move events drag it or scroll the rows,
 * and the up event reorders, deletes through the trash slot, or toggles the accent bit of the
 * target note.
 */
package com.telvavex.kmmetronome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.metronome.ui.AccentResetThread;
import app.metronome.ui.AddRhythmListener;
import app.metronome.ui.Meter;
import app.metronome.ui.RemoveRhythmListener;
import app.metronome.ui.RhythmList;
import app.metronome.ui.RhythmNameWatcher;

import java.util.ArrayList;

public class RhythmKnockerView extends View {
	// note values; 0x100 marks an accented note
	public static final int[] noteValues = {96, 48, 24, 12};
    public static final int[] tupletValues = {4, 3, 2, 1};
    /**
     * Palette slot order: the four note values, the four tuplet values, then -2 for the accent
     * slot and -1 for the trash slot, both set at the end of the constructor.
     */
    public int[] noteTypes;

	/**
	 * The rhythm being edited, taken from rhythms.getLines(0) in the constructor; every touch edit
	 * and setNotesFromTaps changes this list in place.
	 */
	public ArrayList<Integer> lines = new ArrayList<Integer>();
	public Paint paint;
	public TextView textView;
	public RhythmList rhythms;

	public int maxNotes = 64;
	/**
	 * Top-left corner of each laid-out note in content coordinates, without scrollOffset; written
	 * by onDraw and read by findNoteIndex.
	 */
	public int[] noteX;
	public int[] noteY;
	/**
	 * Right edge of each palette slot, filled by onDraw; the last entry holds the trash slot's
	 * left edge, which equals the accent slot's right edge.
	 */
	public int[] paletteEnds;
	public boolean isTouching;
	/**
	 * Incremented on every down and up event and on most drag moves, so it moves on from the value
	 * handed to AccentResetThread.
	 */
	public int touchCount;
	public int noteWidth;
	public int noteHeight;
	/**
	 * Top-left corner where the dragged bitmap is drawn, half a note size up and left of the
	 * finger; while scrolling, dragY holds the last raw y instead.
	 */
	public int dragX, dragY;
	public boolean whiteScreen;
	public EditText nameTextField;
	/**
	 * Index in lines of the item being dragged, or -1; onDraw leaves it out of the grid and draws
	 * it at dragX/dragY.
	 */
	public int selectedIndex = -1;
	public int contentHeight,contentWidth;
	/**
	 * Bottom of the palette row plus a 3-pixel stroke; touches above it belong to the palette.
	 */
	public int rowTop;
	public int viewWidth, viewHeight;
	public boolean canScroll;
	public boolean isScrolling;
	/**
	 * Kept between -maxScroll and 0; rows are drawn shifted up by its magnitude.
	 */
	public int scrollOffset = 0;
	public int maxScroll = 0;
	public int selectedPosition;

    public RhythmKnockerView(Context context, AttributeSet attrs) {
        super(context,attrs);
        paletteEnds = new int[noteValues.length+tupletValues.length+2];
		noteTypes = new int[noteValues.length + tupletValues.length + 2];
        noteX = new int[maxNotes];
		noteY = new int[maxNotes];
        paint = new Paint();
        // MetronomActivity.rhythms and MetronomActivity.metronome must already exist when this
        // view is constructed.
        this.rhythms = MetronomActivity.rhythms;

        System.arraycopy(noteValues,0, noteTypes, 0, noteValues.length);
        System.arraycopy(tupletValues, 0, noteTypes, noteValues.length, tupletValues.length);
        
        // Guarantees a rhythm at index 0, which lines and setNameTextField both read.
        if(rhythms.size()==0){
        	rhythms.add(getResources().getString(R.string.Rhythm)+" 1", new ArrayList<Integer>());
        }
        lines = rhythms.getLines(0);
        
        noteTypes[noteTypes.length-1] = -1;
        noteTypes[noteTypes.length-2] = -2;

		// Field initializers have already run at this point, so beatDurations is allocated.
		setBpm(MetronomActivity.metronome.tempo);
    }

    // a white background uses the dark drawables
    public final Bitmap getNoteBitmap(int val){
        return (whiteScreen)?getBlackNoteBitmap(val):getWhiteNoteBitmap(val);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
		float x=ev.getX();
		float y=ev.getY();

		Log.d("RhythmKnockerView", "time "+ev.getEventTime());

		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			isScrolling=false;
			// The first slot whose right edge lies past x is taken; a touch on the trash slot
			// matches none and falls through to the note hit-test.
			if(y<rowTop){ //palette click
				for(int i=0;i<paletteEnds.length;++i){
					if(x<paletteEnds[i]){
						if(noteTypes[i]>0){
							lines.add(noteTypes[i]);
							// A palette add never grows the list to maxNotes or past it. When an
							// added note makes it reach or pass maxNotes, that note is dropped again
							// and the last existing note is selected instead.
							if(lines.size()>=maxNotes) lines.remove(lines.size()-1);
							selectedIndex = lines.size()-1;
							dragX = ((int)x)-noteWidth/2;
							dragY = ((int)y)-noteHeight/2;
							updateText();
							postInvalidate();
							return true;
						}else if(noteTypes[i]==-2){ //accent
							// The accent enters the list as a -2 entry so it can be dragged like a
							// note; the up event always removes it again.
							lines.add(-2);
							if(lines.size()>=maxNotes) lines.remove(lines.size()-1);
							selectedIndex = lines.size()-1;
							dragX = ((int)x)-noteWidth/2;
							dragY = ((int)y)-noteHeight/2;
							postInvalidate();
							return true;
						}
					}
				}
			} else if(y>rowTop && canScroll && x>contentWidth){ // scrollbar touch
				dragX = (int)x;
				dragY = (int)y;
				isScrolling=true;
				Log.d("RhythmKnockerView", "scrolling "+dragY);
				return true;   
			}

			touchCount++;
			isTouching=true;
			int hitX=(int)x;
			int hitY=(int)y;

			selectedIndex = findNoteIndex(hitX,hitY);
			Log.d("RhythmKnockerView", "found "+selectedIndex);

			if(selectedIndex!=-1){
				dragX = hitX-noteWidth/2;
				dragY = hitY-noteHeight/2;
				// The thread receives the touchCount of this down event; later up and move events
				// change the counter.
				new AccentResetThread(this,touchCount).start();
				postInvalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			touchCount++;
			isTouching=false;
			if(selectedIndex==-1) return true;

			// Dropping on the palette row at or right of the trash slot's left edge deletes the
			// dragged item, whether it came from the palette or the grid.
			if(y<rowTop && x >= paletteEnds[paletteEnds.length-1]){
				lines.remove(selectedIndex);
				selectedIndex = -1;
				updateText();
				postInvalidate();
				return true;
			}
			int index=findNoteIndex((int)x,(int)y);

			// Toggling bit 0x100 turns 96 into 352 and 352 back into 96; tuplet codes 1 to 4 are
			// below 12 and stay unchanged.
			if(lines.get(selectedIndex)==-2){//accent was dragged
				if(index!=-1 && lines.get(index)>=12){
					lines.set(index,lines.get(index)^0x100);
				}
				lines.remove(selectedIndex);
				updateText();
				postInvalidate();
				selectedIndex = -1;
				return true;
			}
			// Dropping on empty space moves the item to the end.
			if(index==-1) index=lines.size();
			// Rebuilds the list with the dragged item placed before the drop target: for
			// [A,B,C,D], dragging A onto C gives [B,A,C,D], and dragging D onto B gives [A,D,B,C].
			if(index!=selectedIndex){
				Integer[] vals = new Integer[lines.size()];
				vals = lines.toArray(vals);
				int i;
				lines.clear();
				for(i=0;i<index;++i){
					if(i!=selectedIndex) lines.add(vals[i]);
				}
				lines.add(vals[selectedIndex]);

				for(i=index;i<vals.length;++i){
					if(i!=selectedIndex) lines.add(vals[i]);
				}
			}

			selectedIndex = -1;

			updateText();
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if(selectedIndex!=-1){	//dragging a note
				// dragX is the previous x minus half a note width, so the count stays only when
				// the finger moved at least half a note left and half a note up.
				if(dragX-x+noteWidth/2<noteWidth/2 || dragY-y+noteHeight/2<noteHeight/2)
					touchCount++;
				dragX = (int)x-noteWidth/2;
				dragY = (int)y-noteHeight/2;
			} else if(isScrolling){ //scrolling notes
				// Dragging down by 50 pixels raises scrollOffset by 50 toward 0, which moves the
				// rows down.
				scrollOffset = (int)(scrollOffset-(dragY-y));
				dragY = (int)y;
				if(scrollOffset<-maxScroll){
					scrollOffset=-maxScroll;
				} else if(scrollOffset>0){
					scrollOffset=0;
				}
			} else return true;
			postInvalidate();
			return true;
		}

		return true;
	}

	public final int findNoteIndex(int x, int y){
		 // Converts screen y into the content coordinates of noteY; scrollOffset is zero or
		 // negative, so y grows by the scrolled distance.
		 y -= scrollOffset;
		if(x>contentWidth||y>contentHeight) return -1;
		int hitY=y;
		int hitIdx = -1;
		
		// The last note whose row starts at or above y is the last note of the touched row, since
		// rows are laid out top to bottom.
		int i = Math.min(lines.size()-1,maxNotes-1);
		for(;i>=0;--i){
			if(hitY>=noteY[i]){
				hitIdx=i;
				break;
			}
		}
		if(hitIdx==-1) return -1;

		// Walks left along that row to the first note starting at or before x; if x lies past that
		// note's right edge, the touch is in a gap.
		for(i=hitIdx;i>=0;--i){
			if(x>=noteX[i]){
				if(x<=noteX[i]+noteWidth) return i;
				else return -1;
			}
		}
		
		return -1;
	}


    /**
     * Decodes a new bitmap on each call; note values 12, 24, 48, 96, their accented forms 268,
     * 280, 304, 352, and codes 1 to 4, 16, 32 and -2 have images, and any other code gives null.
     */
    public final Bitmap getWhiteNoteBitmap(int val){
        switch (val){
            case 1:
                return BitmapFactory.decodeResource(getResources(), R.drawable.demisemiquaver_white);
            case 2:
                return BitmapFactory.decodeResource(getResources(), R.drawable.semiquaver_white);
            case 3:
                return BitmapFactory.decodeResource(getResources(), R.drawable.quaver_white);
            case 4:
                return BitmapFactory.decodeResource(getResources(), R.drawable.crotchet_white);
            case -2:
                return BitmapFactory.decodeResource(getResources(),R.drawable.accent_white);
            case 12:
                return BitmapFactory.decodeResource(getResources(), R.drawable.thirty_second2_white);
            case 16:
                return BitmapFactory.decodeResource(getResources(), R.drawable.sextuplet_white);
            case 24:
                return BitmapFactory.decodeResource(getResources(), R.drawable.sixteenth2_white);
            case 32:
                return BitmapFactory.decodeResource(getResources(), R.drawable.triplet_white);
            case 48:
                return BitmapFactory.decodeResource(getResources(), R.drawable.eight2_white);
            case 96:
                return BitmapFactory.decodeResource(getResources(), R.drawable.quarter2_white);
            case 268:
                return BitmapFactory.decodeResource(getResources(), R.drawable.thirty_second2a_white);
            case 280:
                return BitmapFactory.decodeResource(getResources(), R.drawable.sixteenth2a_white);
            case 304:
                return BitmapFactory.decodeResource(getResources(), R.drawable.eight2a_white);
            case 352:
                return BitmapFactory.decodeResource(getResources(), R.drawable.quarter2a_white);
            default:
                return null;
        }
    }

    /**
     * Same code-to-image mapping as getWhiteNoteBitmap, with the dark drawables.
     */
    private Bitmap getBlackNoteBitmap(int val){
        switch (val){
            case 1:
                return BitmapFactory.decodeResource(getResources(), R.drawable.demisemiquaver);
            case 2:
                return BitmapFactory.decodeResource(getResources(), R.drawable.semiquaver);
            case 3:
                return BitmapFactory.decodeResource(getResources(), R.drawable.quaver);
            case 4:
                return BitmapFactory.decodeResource(getResources(), R.drawable.crotchet);
            case -2:
                return BitmapFactory.decodeResource(getResources(),R.drawable.accent);
            case 12:
                return BitmapFactory.decodeResource(getResources(), R.drawable.thirty_second2);
            case 16:
                return BitmapFactory.decodeResource(getResources(), R.drawable.sextuplet);
            case 24:
                return BitmapFactory.decodeResource(getResources(), R.drawable.sixteenth2);
            case 32:
                return BitmapFactory.decodeResource(getResources(), R.drawable.triplet);
            case 48:
                return BitmapFactory.decodeResource(getResources(), R.drawable.eight2);
            case 96:
                return BitmapFactory.decodeResource(getResources(), R.drawable.quarter2);
            case 268:
                return BitmapFactory.decodeResource(getResources(), R.drawable.thirty_second2a);
            case 280:
                return BitmapFactory.decodeResource(getResources(), R.drawable.sixteenth2a);
            case 304:
                return BitmapFactory.decodeResource(getResources(), R.drawable.eight2a);
            case 352:
                return BitmapFactory.decodeResource(getResources(), R.drawable.quarter2a);
            default:
                return null;
        }
    }

    /**
     * nameTextField is used here, so setNameTextField has to be called first.
     */
    public void setupControls(Button addRhythmButton, Button removeRhythmButton, TextView timeSigView) {
		this.textView = timeSigView;
        updateText();

        addRhythmButton.setOnClickListener(new AddRhythmListener(this));
        
        removeRhythmButton.setOnClickListener(new RemoveRhythmListener(this));
        
        nameTextField.addTextChangedListener(new RhythmNameWatcher(this));
	}
	
	public ArrayList<Integer> getLines(){
		return lines;
	}

    public int getSelectedPosition() {
		return selectedPosition;
	}

    @Override
    public void onDraw(Canvas canvas) {

		viewWidth=getWidth();
		viewHeight = getHeight();

		Log.d("RhythmKnockerView", "height="+viewHeight);

    	int strokeThickness=3;

    	int noteHeight;
        int bitmapWidthOrig;
        int bitmapHeightOrig;
        int noteStartX=0;
        int noteStartY=0;
        
        Bitmap bitMapNote=null;

		// One equal slot per noteTypes entry, ten in all; a 1000-pixel-wide view gives 100-pixel
		// slots.
		int paletteSlotWidth = viewWidth / (noteTypes.length);
        Bitmap noteBitmap = getNoteBitmap(noteValues[0]);
        bitmapWidthOrig=noteBitmap.getWidth();
        bitmapHeightOrig=noteBitmap.getHeight();
        // Keeps the aspect of the image for noteValues[0] at slot width: a 50x80 image in a
        // 100-pixel slot gives a 160-pixel row.
        noteHeight=(int)(bitmapHeightOrig*(paletteSlotWidth*1.f / bitmapWidthOrig));
        
        noteStartY+=noteHeight+strokeThickness;
        rowTop = noteStartY;
        
        int i;
        int widthOfNotes = 0;
        for(i=0;i<lines.size() && i<maxNotes;i++){
			noteBitmap = getNoteBitmap(lines.get(i));
            bitmapWidthOrig = noteBitmap.getWidth();
            bitmapHeightOrig = noteBitmap.getHeight();

            // The grid cell size comes from the first note's unscaled bitmap and is used for every
            // note and for hit-testing.
            if(i==0){
            	noteWidth=bitmapWidthOrig;
            	this.noteHeight=bitmapHeightOrig;
            }
            
			// Wraps when the next cell would pass the right edge, moving down by this note's
			// bitmap height.
			if(noteWidth + noteStartX > viewWidth){
        		noteStartY += bitmapHeightOrig;
				noteStartX = 0;
			}
        	
        	noteX[i] = noteStartX;
        	noteY[i] = noteStartY;
        	
			if(noteWidth+noteStartX>widthOfNotes)
            	widthOfNotes=noteStartX+noteWidth;
    		
        	bitMapNote = noteBitmap;

        	// Ends as the bottom of the last row; with no notes it keeps its previous value.
        	contentHeight=noteStartY+bitmapHeightOrig;
        	
			if(i!=selectedIndex)
				canvas.drawBitmap(bitMapNote, noteStartX, noteStartY+scrollOffset, null);

    		noteStartX+=(noteWidth);
        }

		// Content 1900 high in a 1000-pixel view gives maxScroll 900, and an offset left beyond it
		// by a shrunken list is pulled back.
		canScroll = (contentHeight>viewHeight);
		maxScroll = (canScroll?(contentHeight - viewHeight):0);
		if (scrollOffset < -maxScroll) {
			scrollOffset = -maxScroll;
		}

		if (selectedIndex != -1 && selectedIndex < lines.size()) {
			bitMapNote = (getNoteBitmap(lines.get(selectedIndex)));
			canvas.drawBitmap(bitMapNote, dragX, dragY, null);
		}

		contentWidth = widthOfNotes;
        
        // This palette background is painted after the notes, so rows scrolled up under the
        // palette are hidden.
        paint.setColor(whiteScreen?Color.WHITE:Color.BLACK);
    	paint.setStyle(Paint.Style.FILL);
    	canvas.drawRect(0, 0, viewWidth, rowTop-1, paint);

		if(canScroll){
			paint.setColor(Color.GRAY);
			// With viewHeight 1000, rowTop 100 and contentHeight 1900, the thumb is 900*900/1800 =
			// 450 long, and at scrollOffset -400 it starts at 100 + 400*900/1800 = 300.
			int scrollThickness=(int)Math.floor(1.f*(viewHeight-rowTop)*1.f*(viewHeight-rowTop)/(contentHeight-rowTop)+0.5f);
			int scrollHeight=rowTop+(int)Math.floor((-1.f*scrollOffset)*(viewHeight-rowTop)/(contentHeight-rowTop)+0.5f);
			canvas.drawRect(viewWidth-5, scrollHeight, viewWidth, scrollHeight+scrollThickness, paint);
		}


		int topY = 0;
		int leftX = 0;
		paint.setColor(whiteScreen ? Color.LTGRAY : Color.DKGRAY);
		canvas.drawRect(leftX, topY, leftX + paletteSlotWidth * noteTypes.length, topY + noteHeight, paint);

        paint.setColor(whiteScreen?Color.WHITE:Color.BLACK);
    	paint.setStyle(Paint.Style.STROKE);


		for(i=0;i<noteValues.length;++i){
			// The palette always uses the light images, whatever whiteScreen is.
			noteBitmap = getWhiteNoteBitmap(noteValues[i]);
			bitMapNote = Bitmap.createScaledBitmap(noteBitmap, paletteSlotWidth, noteHeight, true);
			canvas.drawBitmap(bitMapNote, leftX, topY, null);
			canvas.drawRect(leftX, topY, leftX + paletteSlotWidth, topY + noteHeight, paint);
			leftX += paletteSlotWidth;
			paletteEnds[i] = leftX;
		}
		for (i = 0; i < tupletValues.length; ++i) {
			noteBitmap = (getWhiteNoteBitmap(tupletValues[i]));
			bitMapNote = Bitmap.createScaledBitmap(noteBitmap, paletteSlotWidth, noteHeight, true);
			canvas.drawBitmap(bitMapNote, leftX, topY, null);
			canvas.drawRect(leftX, topY, leftX + paletteSlotWidth, topY + noteHeight, paint);
			leftX += paletteSlotWidth;
			paletteEnds[i + noteValues.length] = leftX;
		}
		noteBitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.accent_white));
		bitMapNote = Bitmap.createScaledBitmap(noteBitmap, paletteSlotWidth, noteHeight, true);
		canvas.drawBitmap(bitMapNote, leftX, topY, null);
		leftX += paletteSlotWidth;
		canvas.drawRect(leftX - paletteSlotWidth, topY, leftX, topY + noteHeight, paint);
		// The last entry gets the same leftX, the trash slot's left edge, which the up handler
		// uses as the delete zone.
		paletteEnds[paletteEnds.length - 2] = leftX;
		noteBitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.trash_white));
		bitMapNote = Bitmap.createScaledBitmap(noteBitmap, paletteSlotWidth, noteHeight, true);
		canvas.drawBitmap(bitMapNote, leftX, topY, null);
		canvas.drawRect(leftX, topY, Math.min(leftX + paletteSlotWidth, viewWidth - 1), topY + noteHeight, paint);
		paletteEnds[paletteEnds.length - 1] = leftX;

    }
	
	public final void updateText(){
        // With an empty list the previous text stays; textView must have been set through
        // setupControls.
        if(lines.size()==0) return;
		CharSequence text=Meter.reduceToFraction(lines);
		textView.setText(text);
        textView.postInvalidate();
	}

    public void setWhiteScreen(boolean b) {
		whiteScreen = b;
    }

    public void setNameTextField(EditText addRhythmName) {
        String name=rhythms.getName(0);
        nameTextField = addRhythmName;
        addRhythmName.setText(name);
    }

	public void setBpm(int bpm){
		this.bpm = bpm;
		// Integer division: 120 bpm gives 500 ms, then 250, 125 and 62; bpm must not be 0, and the
		// fifth slot stays 0.
		beatMillis = 60000/bpm;
		beatDurations[0] = beatMillis;
		beatDurations[1] = beatMillis/2;
		beatDurations[2] = beatMillis/4;
		beatDurations[3]=beatMillis/8;
	}

	public int bpm = 120;
	public long beatMillis;
	public long[] beatDurations = new long[5];

	/**
	 * maxNotes is initialized earlier in declaration order, so this holds 64 tap times; tapCount
	 * gives how many are in use.
	 */
	public long[] tapTimes = new long[maxNotes];
	public int tapCount;
	public long lastTimestamp;

    public final void setNotesFromTaps() {
    	lines.clear();
    	Log.d("RhythmKnockerView setNotes", "idx="+tapCount);
    	// diffs[k] is the gap between tap k and tap k+1.
    	long[] diffs = new long[maxNotes];
    	for(int i=1;i<tapCount;++i){
    		diffs[i-1] = tapTimes[i]-tapTimes[i-1];
    		Log.d("RhythmKnockerView setNotes", "diffs["+(i-1)+"]="+diffs[i-1]);
    	}
    	
    	long shortest=9999999, mean = 0, max = 0;
		// shortest and max end up as the shortest and the longest interval; mean starts as the sum
		// of all intervals.
		for(int i=0;i<tapCount-1;++i){
			mean += diffs[i];
			if(diffs[i]<shortest) shortest = diffs[i];
			if(diffs[i]>max) max = diffs[i];
		}
		// With fewer than two taps, mean stays 0, no interval notes are added, and the tempo is
		// left unchanged.
		if(tapCount>1){
			int count = tapCount-1;
			// With at least three gaps, the shortest and longest are left out: taps at 0, 500,
			// 1000 and 1500 ms give gaps 500, 500, 500 and mean (1500-500-500)/1 = 500.
			if(tapCount>3){
				mean -= shortest;
				mean -= max;
				count-=2;
			}
			mean/=count;
		}

    	lines.clear();
    	
    	for(int i=0;i<tapCount-1;++i){
    		// Each gap is classed by its ratio to mean; only the first note gets bit 0x100, so the
    		// rhythm starts accented.
    		double v = diffs[i]*1.0/mean;
    		Log.d("RhythmKnockerView setNotes", "adding v="+v+"  i="+i);
    		// A gap of twice the mean or more adds one tupletValues[0] entry per extra whole or
    		// partial multiple: v = 2 adds one, v = 2.5 adds two.
    		if(v>=2){
    			lines.add(i!=0?noteValues[0]:(noteValues[0])|0x100);
    			for(int j=1;j<v;++j) lines.add(tupletValues[0]);
    		}else if(v>=0.9) lines.add(i!=0?noteValues[0]:(noteValues[0])|0x100);
    		else if(v>=0.5) lines.add(i!=0?noteValues[1]:(noteValues[1])|0x100);
    		else if(v>=0.25) lines.add(i!=0?noteValues[2]:(noteValues[2])|0x100);
    		else lines.add(i!=0?noteValues[3]:(noteValues[3])|0x100);
    	}
		// The last tap has no following gap, so it gets a noteValues[0] note; the 0/500/1000/1500
		// example yields [352, 96, 96, 96].
		lines.add(noteValues[0]);
		if(lines.size()>maxNotes) for(int j=lines.size()-1;j>=maxNotes;--j) lines.remove(j);
    	updateText();
    	
    	if(tapCount>1){
    		// A 500 ms mean gives 60000/500 = 120 bpm.
    		int bpm = (int)(60000/mean);
    		Log.d("RhythmKnockerView", "bpm="+bpm);
    		setBpm(bpm);
    	}
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
