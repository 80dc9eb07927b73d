/*
 * Builds a single-track MIDI byte image in midiBytes and serves it through the InputStream read
 * methods. The note-list and meter constructors set tempo and velocities, then call buildTrack.
 * buildTrack sizes midiBytes, copies the fixed event arrays in order and patches their length and
 * tempo bytes. It then writes one 9-byte record per unit, optionally copying that pattern until
 * the buffer fills. The instrument constructor instead patches sampleTrack in place, and
 * readPosition only moves forward.
 */
package app.metronome.ui;

import java.io.InputStream;
import java.util.ArrayList;

public class MidiStream extends InputStream {
	public final byte[] HEADER_CHUNK = new byte[] {0x4d, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06, 0x00, 0x00, 0x00, 0x01};
	public byte[] timeDivision = new byte[] {0x00, (byte) 0xc0};
	public final byte[] trackHeader = new byte[] {0x4d, 0x54, 0x72, 0x6b};
	public byte[] trackLength = new byte[] {0x00, 0x00, 0x00, 0x04};
	public byte[] timeSignatureEvent = new byte[] {0x00, (byte) 0xff, 0x51, 0x03, 0x07, (byte) 0xa1, 0x20};
	/**
	 * buildTrack overwrites the last three bytes with the microseconds per unit.
	 */
	public byte[] tempoEvent = new byte[] {0x00, (byte) 0xff, 0x51, 0x03, 0x00, 0x00, 0x01};
	public byte[] controlEvent = new byte[] {0x00, (byte)0xb0, 0x07, 0x7f};
	public final byte[] endOfTrack = new byte[] {0x00, (byte) 0xff, 0x2f, 0x00};
	public byte[] programEvent = new byte[] {0x00, (byte) 0xc0, 0x7f};
	public int tempo = 120;
	public int velocity = 127;
	public Meter meter = Meter.FOUR_FOUR;
	/**
	 * Ticks in the shortest note; 96 / ticksPerUnit is the number of units per beat, for example 2
	 * for 48.
	 */
	public int ticksPerUnit = 96;
	/**
	 * Covers the fixed arrays including endOfTrack but not tempoEvent or programEvent, which
	 * buildTrack adds separately.
	 */
	public int preambleLength = HEADER_CHUNK.length + timeDivision.length + trackHeader.length + trackLength.length + endOfTrack.length + timeSignatureEvent.length + controlEvent.length;
	public int readPosition = 0;
	/**
	 * One slot per shortest-note unit: hits marks units that sound, and accents marks units whose
	 * entry had bit 256 set. A null hits makes buildTrack write the meter pattern.
	 */
	public boolean[] hits, accents;
	public byte firstBeatVelocity = 90;
	public byte accentVelocity = 100;
	public byte normalVelocity = 110;
	public byte[] sampleTrack = new byte[] {0x4d, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06, 0x00, 0x00, 0x00, 0x01, 0x00, (byte) 0xc0, 0x4d, 0x54, 0x72, 0x6b, 0x00, 0x00, 0x00, 0x22, 0x00, (byte) 0xff, 0x51, 0x03, 0x07, (byte) 0xa1, 0x20, 0x00, (byte) 0xc0, 0x7f, 0x00, (byte) 0xb0, 0x07, 0x7f, 0x00, (byte) 0xff, 0x51, 0x03, 0x07, (byte) 0xa1, 0x20, 0x20, (byte) 0x90, 0x5a, 0x7f, (byte) 0x82, 0x20, (byte) 0x80, 0x5a, 0x00, 0x00, (byte) 0xff, 0x2f, 0x00};
    public byte[] midiBytes = new byte[0];
	
	public final void buildTrack(boolean repeat) {
		int denominator;
		// Meters are compared by reference, so only the shared constants select 4 or 3; any other
		// Meter, even one named 4/4, gets 2.
		if (meter == Meter.FOUR_FOUR)
			denominator = 4;
		else if (meter == Meter.THREE_FOUR)
			denominator = 3;
		else
			denominator = 2;
		// Meter-mode note area in bytes: 4/4 with ticksPerUnit 96 gives 4 * 96 / 96 * 5400 =
		// 21600, and with 48 it gives 43200.
		int oneTimeTickCount = denominator * 96 / ticksPerUnit * 5400;
		
		int programEventOffset;
		
		if (hits == null)
			midiBytes = new byte[preambleLength + oneTimeTickCount + tempoEvent.length + programEvent.length];
		else {
			// At 9 bytes per unit, hits.length * 5400 holds the pattern 600 times, while
			// hits.length * 9 holds it once.
			oneTimeTickCount = hits.length * (repeat ? 5400 : 9);
			midiBytes = new byte[preambleLength + oneTimeTickCount + tempoEvent.length + programEvent.length];
		}
		
		// Tempo 120 with 96 ticks gives 60000000 / 120 = 500000, and with 48 ticks 250000; only
		// the low three bytes are stored.
		int tempoChunkMicroseconds = 60000000 / (tempo * 96 / ticksPerUnit);
		// 22 = 12 + 2 + 4 + 4, the header, timeDivision, trackHeader and trackLength bytes that
		// precede the counted data.
		int trackLength = midiBytes.length - 22;
		this.trackLength[3] = (byte)(trackLength & 0xff);
		this.trackLength[2] = (byte)((trackLength >> 8) & 0xff);
		this.trackLength[1] = (byte)((trackLength >> 16) & 0xff);
		this.trackLength[0] = (byte)((trackLength >> 24) & 0xff);
		tempoEvent[6] = (byte)(tempoChunkMicroseconds & 0xff);
		tempoEvent[5] = (byte)((tempoChunkMicroseconds >> 8) & 0xff);
		tempoEvent[4] = (byte)((tempoChunkMicroseconds >> 16) & 0xff);
		
		int offset = 0;
		
		System.arraycopy(HEADER_CHUNK, 0, midiBytes, offset, HEADER_CHUNK.length);
		offset += HEADER_CHUNK.length;
		
		System.arraycopy(timeDivision, 0, midiBytes, offset, timeDivision.length);
		offset += timeDivision.length;
		
		System.arraycopy(trackHeader, 0, midiBytes, offset, trackHeader.length);
		offset += trackHeader.length;
		
		System.arraycopy(this.trackLength, 0, midiBytes, offset, this.trackLength.length);
		offset += this.trackLength.length;
		
		System.arraycopy(timeSignatureEvent, 0, midiBytes, offset, timeSignatureEvent.length);
		offset += timeSignatureEvent.length;
		programEvent[programEvent.length - 1] = (byte) this.velocity;
		System.arraycopy(programEvent, 0, midiBytes, offset, programEvent.length);
		offset += programEvent.length;
		System.arraycopy(controlEvent, 0, midiBytes, offset, controlEvent.length);
		offset += controlEvent.length;
		System.arraycopy(tempoEvent, 0, midiBytes, offset, tempoEvent.length);
		offset += tempoEvent.length;
		// Note records start here, at byte 43 with these array sizes, so endOfTrack later lands
		// exactly in the last four bytes.
		programEventOffset = offset;
		// For 4/4 with ticksPerUnit 48, unitCount is 8 and step is 2. Unit 0 gets
		// firstBeatVelocity, units 2, 4 and 6 get accentVelocity, and the others get
		// normalVelocity.
		int unitCount = denominator * 96 / ticksPerUnit;
		int step = unitCount / denominator;
		int i, j, n;
		byte vel;
		if (hits == null) {
			for (i=0; i<unitCount; ++i) {
				if (i==0)
					vel = firstBeatVelocity;
				else if (i%step==0)
					vel = accentVelocity;
				else
					vel = normalVelocity;
				// Records must stay 9 bytes long, because j = i * 9 and the 5400 and 9 size
				// factors depend on it.
				midiBytes[offset++] = 0x20;
				midiBytes[offset++] = (byte) 0x90;
				midiBytes[offset++] = vel;
				midiBytes[offset++] = 127;
				midiBytes[offset++] = (byte) 0x81;
				midiBytes[offset++] = 0x20;
				midiBytes[offset++] = (byte)0x80;
				midiBytes[offset++] = vel;
				midiBytes[offset++] = 0;
			}
			// Repeat the first bar until the track is filled.
			j = i * 9;
			// Copies the first j bytes into slot n until the next slot reaches endOfTrack; one 4/4
			// bar of 96-tick units is 36 bytes, so 21600 bytes hold 600 bars.
			n = 1;
			do {
				System.arraycopy(midiBytes, programEventOffset, midiBytes, programEventOffset + j*n, j);
				n++;
			} while (programEventOffset + j*n < midiBytes.length - endOfTrack.length);
		} else {
				int i2 = 0;
				int l = 0;
				for (int k = 0; l < this.hits.length; k++) {
					// Only an accented first record gets firstBeatVelocity; an unaccented first
					// record gets normalVelocity.
					if (i2 == 0 && this.accents[l])
						vel = firstBeatVelocity;
					else if (this.accents[l])
						vel = accentVelocity;
					else
						vel = normalVelocity;
					int j1 = programEventOffset + i2;
					midiBytes[j1++] = 32;
					// -112, -127 and -128 are the signed byte forms of 0x90, 0x81 and 0x80, so
					// these records match the meter ones.
					midiBytes[j1++] = -112;
					midiBytes[j1++] = vel;
					// Rests keep their 9-byte slot with 0 in place of 127, which preserves the
					// timing.
					if (this.hits[k])
						midiBytes[j1++] = 127;
					else
						midiBytes[j1++] = 0;
					midiBytes[j1++] = -127;
					midiBytes[j1++] = 32;
					midiBytes[j1++] = -128;
					midiBytes[j1++] = vel;
					midiBytes[j1] = 0;
					i2 += 9;
					l++;
				}
		if (repeat) {
			// Repeats the l * 9-byte hits pattern; without repeat, the note area holds exactly one
			// pattern.
			j = l * 9;
			n = 1;
			do {
				System.arraycopy(midiBytes, programEventOffset, midiBytes, programEventOffset + j*n, j);
				n++;
			} while (programEventOffset + j*n < midiBytes.length - endOfTrack.length);
		}
			}
		offset = programEventOffset + oneTimeTickCount;
		System.arraycopy(endOfTrack, 0, midiBytes, offset, endOfTrack.length);
	}
	
	/**
	 * An entry of 12 or more is a sounding note whose low byte gives its ticks, and 1 to 4 are
	 * rests of 12, 24, 48 or 96 ticks. stream true builds a single pass.
	 */
	public MidiStream(int tempo, ArrayList<Integer> notes, int velocity, byte firstBeatVelocity, byte accentVelocity, byte normalVelocity, boolean stream) {
		this.tempo = tempo;
		meter = Meter.FOUR_FOUR;
		midiBytes = sampleTrack;
		// Smallest low byte above 4, capped at 96; the codes 1 to 4 are not considered here.
		int minimumTicks = 96;
        for (Integer note : notes) {
            Integer ticks = note & 0xff;
            if (ticks > 4 && ticks < minimumTicks)
                minimumTicks = ticks;
        }
		// A note's low byte is under 256, so it takes at most 256 / minimumTicks entries.
		int step = 256 / minimumTicks;
		hits = new boolean[notes.size() * step];
		accents = new boolean[hits.length];
		int n=0;
		for (Integer note : notes) {
			boolean isHit = false;
			if (note >= 12)
				isHit = true;
			else {
				switch (note) {
				case 0: {
					break;
				}
				case 1:
					note = 12;
					break;
				case 2:
					note = 24;
					break;
				case 3:
					note = 48;
					break;
				case 4:
					note = 96;
					break;
				}
			}
			// Each note fills number / minimumTicks units, the first of them sounding for a hit;
			// with minimumTicks 48, the entries 96, 48, 48 give true, false, true, true.
			int j = 0;
			if (isHit) {
				if ((note & 256) != 0)
					accents[n] = true;
				hits[n++] = isHit;
				j = 1;
			}
			Integer number = note & 0xff;
			for (int k=j; k<number / minimumTicks; k++)
				hits[n++] = false;
		}
		// Trims both oversized arrays to the n units actually written.
		boolean[] tmp = hits;
		hits = new boolean[n];
		System.arraycopy(tmp, 0, hits, 0, n);
		tmp = accents;
		accents = new boolean[n];
		System.arraycopy(tmp, 0, accents, 0, n);
		// This makes buildTrack's tempo value the length of one shortest-note unit.
		ticksPerUnit = minimumTicks;
		this.velocity = velocity;
		this.firstBeatVelocity = firstBeatVelocity;
		this.accentVelocity = accentVelocity;
		this.normalVelocity = normalVelocity;
		buildTrack(!stream);
	}
	
	/**
	 * Meter mode: hits stays null, and denominator becomes the tick length of one unit.
	 */
	public MidiStream(int tempo, Meter meter, int denominator, int velocity, byte firstBeatVelocity, byte accentVelocity, byte normalVelocity) {
		this.tempo = tempo;
		this.meter = meter;
		this.ticksPerUnit = denominator;
		this.velocity = velocity;
		this.firstBeatVelocity = firstBeatVelocity;
		this.accentVelocity = accentVelocity;
		this.normalVelocity = normalVelocity;
		buildTrack(true);
	}

	@Override
	public int available() {
		return midiBytes.length - readPosition;
	}

	@Override
	public int read() {
		if (readPosition >= midiBytes.length)
			return -1;
		return midiBytes[readPosition++] & 0xff;
	}
	
	@Override
	public int read(byte[] buffer) {
		return read(buffer, 0, buffer.length);
	}
	
	/**
	 * Returns -1 at the end, 0 for an empty request, and otherwise copies the smallest of length,
	 * bytes left and room after offset. With 10 bytes left and a 4-byte buffer at offset 0, asking
	 * for 8 copies 4.
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) {
		if (readPosition >= midiBytes.length)
			return -1;
		if (length == 0)
			return 0;

        int bytesLeft = midiBytes.length - readPosition;
		if (buffer.length - offset < bytesLeft)
			bytesLeft = buffer.length - offset;

        if (length >= bytesLeft)
			length = bytesLeft;

		System.arraycopy(midiBytes, readPosition, buffer, offset, length);
		readPosition += length;
		return length;
	}
	
	/**
	 * Does not call buildTrack; midiBytes is sampleTrack itself, so these writes change bytes 31,
	 * 45 and 50 of this instance's sampleTrack.
	 */
	public MidiStream(int instrument, int velocity) {
		midiBytes = sampleTrack;
		midiBytes[31] = (byte) instrument;
		midiBytes[45] = midiBytes[50] = (byte) velocity;
	}
}
