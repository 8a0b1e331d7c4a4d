package se.welnera.sprawl;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SprawlSound {
	
	/**
	 * Static, so it is shared by all sounds. When off, play and loop do nothing, but stop still
	 * works.
	 */
	static boolean sound = true;
	
	// vars for controlling sound clip
	
	FloatControl volume;	// set sound volume
	Clip soundClip;
	AudioInputStream soundStream;

	public SprawlSound(String filename) { 
			
			// Initialize low level mixer by extracting all data from supported audio file

			try {
								
				// Get audio file from the sounds directory
				
				File audioFile = new File("sounds/" + filename);
				
				// Get a sound stream from the file
												
				soundStream = AudioSystem.getAudioInputStream(audioFile);
								
				// Get the format of the audio file
				
				AudioFormat baseFormat = soundStream.getFormat();

				// Predefine decoded format

				AudioFormat decodedFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, baseFormat.getSampleRate(), 16, baseFormat.getChannels(),
						                                    baseFormat.getChannels() * 2, baseFormat.getSampleRate(), false);
								
				// Get a decoded audio stream (actually used) depending on base format

				AudioInputStream din = AudioSystem.getAudioInputStream(decodedFormat, soundStream);
											
				// Describe the clip line needed
				
				DataLine.Info clipInfo = new DataLine.Info(Clip.class, decodedFormat);

				// Get a clip line
				
				soundClip = (Clip) AudioSystem.getLine(clipInfo);

				// The source is decoded to 16-bit signed little-endian PCM, with a frame size of
				// channels*2 bytes (stereo gives 4). Opening the clip loads all the decoded data,
				// so the streams can be closed afterwards.
				soundClip.open(din);
								
			} catch (UnsupportedAudioFileException e)
			{ System.out.println("SprawlSound: Unsupported audio file " + e);
			  // On any failure soundClip stays null and the gain lookup below is skipped. play,
			  // loop and stop check for null.
			  soundClip = null;
			  return;
			}
			catch (IOException e)
			{ System.out.println("SprawlSound: IO exception " + e);
			  soundClip = null;
			  return;
			}
			catch (LineUnavailableException e)
			{ System.out.println("SprawlSound: Line unavailable exception " + e);
			  soundClip = null;
			  return;
			}
			catch (Exception e)
			{ System.out.println("SprawlSound: Unexpected exception " + e);
			  soundClip = null;
			  return;
			}
			finally
			{ try {		// the clip holds all of the sound: the file is not needed any more
				// finally runs on success and on failure alike.
				if (soundStream != null) soundStream.close();
			  } catch (IOException e) {
				System.out.println("SprawlSound: IO exception " + e);
			  }
			}
			
			// volume stays null when the line has no master gain. setVolume then does nothing.
			if (soundClip.isControlSupported(FloatControl.Type.MASTER_GAIN))
				volume = (FloatControl) soundClip.getControl(FloatControl.Type.MASTER_GAIN);
	}
	
	// Turn sound on/off ------------------------------------------------------
	
	public static synchronized void soundOn() {
		sound = true;
	}
	
	public static synchronized void soundOff() {
		sound = false;
	}
	
	public static synchronized boolean isSoundOn() {
		return sound;
	}

	// Play --------------------------------------------------------------------------------
	
	public synchronized void play() {
		if(sound && soundClip != null) {	
			// Stopping before rewinding makes a repeat call restart the sound from the beginning.
			soundClip.stop(); 									// Make sure the clip is halted
			soundClip.setFramePosition(0); 						// Reset to start
			soundClip.start();									// Play the clip
		}
	}
	
	// Loop  --------------------------------------------------------------------------------
	
	public synchronized void loop() {
		if(sound && soundClip != null) {	
			// Rewinds without stopping first.
			soundClip.setFramePosition(0); 						// Reset to start
			soundClip.loop(Clip.LOOP_CONTINUOUSLY);				// Play the clip (this does not halt if already looping) 
		}
	}

	// Stop  --------------------------------------------------------------------------------
	
	public synchronized void stop() {
		if(soundClip != null) { 
			soundClip.stop();
		}
	}
	
	// Set Volume ---------------------------------------------------------------------------

	public void setVolume(float v) {
		if (volume != null) {
			// MASTER_GAIN is in decibels. setValue rejects values outside the control's minimum
			// and maximum.
			volume.setValue(v);
		}
	}
}
