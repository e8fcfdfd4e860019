/*
 * Plays one WAV resource through an MMAPI player that is realized and prefetched when constructed.
 * Each play restarts the sound from time zero, and release closes the player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** звуковой эффект: wav-ресурс, воспроизводимый через MMAPI */
public final class Sound {
	private Player player;
	
	public Sound(String resName) throws IOException, MediaException {
		player = Manager.createPlayer(new Object().getClass().getResourceAsStream(resName), "audio/x-wav");
		player.realize();
		player.prefetch();
	}
	
	/** проиграть звук с начала */
	public final void play() {
		try {
			// Stopping first lets a sound that is still playing restart from its beginning.
			player.stop();
			player.setMediaTime(0);
			player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	
	public final void release() {
		player.close();
	}
}
