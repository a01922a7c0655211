/*
 * Plays one short sound effect per game event. playIt maps a SOUNDS constant to a WAV resource
 * found through the class loader of ResourceAnchor, and opens it as an audio stream kept in the
 * soundStream field. It then loads the stream into a Clip and starts playback. The clip closes its
 * own line when it reports STOP, so callers neither wait for it nor release it.
 */
package it.miravan.otello.client.gui;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class GameSound {
	
	/**
	 * Events that have a sound; each gets its file in playIt, and BYE, which has no case there,
	 * falls to the default and plays move.wav.
	 */
	public static enum SOUNDS
	{
		ENTRANCE,
		INTABLE,
		STARTGAME,
		JOINGAME,
		ENDGAME,
		ABANDONGAME,
		WELCOME,
		MOVE,
		WINNER,
		BYE,
		DOMINATING
	}
	/**
	 * Holds the stream of the latest playIt call; each call overwrites it and closes it before
	 * returning.
	 */
	private AudioInputStream soundStream = null;

	public void playIt(SOUNDS chosenSound)
	{
		// getResource on a class loader takes a path from the classpath root with no leading
		// slash, so the paths below are full package paths.
		ClassLoader cl = ResourceAnchor.class.getClassLoader();
		URL worldSoundUrl=null;
		
		try {
			switch(chosenSound)
			{
			case ENTRANCE:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/entrance.wav");
				break;
			case INTABLE:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/intable.wav");
				break;
			case STARTGAME:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/startgame.wav");
				break;
			case JOINGAME:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/joingame.wav");
				break;
			case ENDGAME:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/endgame.wav");
				break;
			case WINNER:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/winner.wav");
				break;
			case ABANDONGAME:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/abandongame.wav");
				break;
			case WELCOME:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/crash.wav");
				break;
			case MOVE:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/move.wav");
				break;
			case DOMINATING:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/dominating.wav");
				break;
			default:
				worldSoundUrl = cl.getResource("it/miravan/otello/client/res/sounds/move.wav");
				break;
			}
		    
			soundStream = AudioSystem.getAudioInputStream(worldSoundUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		DataLine.Info info = new DataLine.Info(Clip.class, soundStream.getFormat()); 
		try {
			final Clip theClip = (Clip) AudioSystem.getLine( info ); 
			theClip.open(soundStream); 
			// start returns at once and playback goes on in the audio system; this listener closes
			// the line on STOP, so no reference to the clip has to be kept.
			theClip.addLineListener(new LineListener()
			{ 
			public void update(LineEvent event)
			{ 
				if (event.getType() == LineEvent.Type.STOP) 
					event.getLine().close(); 
				} 
			}); 
			theClip.start(); 
			} catch (Exception e)
			{ 
			e.printStackTrace(); 
			}
		// Clip.open has read the whole stream, so it is closed here whether the clip played or not.
		try { soundStream.close(); } catch (Exception e) {}
	}

}
