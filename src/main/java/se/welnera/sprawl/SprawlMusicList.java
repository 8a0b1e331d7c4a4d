/*
 * Keeps a playlist of the .ogg and .mp3 files found directly in one folder and tracks a current
 * index into it. getNext steps through the list and wraps to the start when looping is on, while
 * getRandom jumps to a random entry and makes it current. Order follows the directory listing, and
 * the suffix test is case-sensitive.
 */
package se.welnera.sprawl;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class SprawlMusicList {
	ArrayList<File> musicList = new ArrayList<File>();
	File[] fileList;
	File currentFile;
	Random rnd = new Random(System.currentTimeMillis());
	int currentlyPlayed = 0;
	boolean looping = true;

	public SprawlMusicList(File f) {
		fileList = f.listFiles();
		if (fileList == null)	// no such folder: an empty list
			fileList = new File[0];

		for (int i = 0; i < fileList.length; i++) {
			currentFile = fileList[i];
			if (currentFile.getName().endsWith(".ogg") || currentFile.getName().endsWith(".mp3"))
				musicList.add(currentFile);
		}
	}

	public SprawlMusicList() {
		// Defaults to a music folder relative to the working directory.
		this(new File("music" + File.separator));
	}

	void setLooping(boolean b) {
		looping = b;
	}

	File getRandom() {
		if (musicList.size() > 0) {
			// Stores the chosen index so that getNext continues from the random pick.
			currentlyPlayed = rnd.nextInt(musicList.size());
			return musicList.get(currentlyPlayed);
		}
		return null;
	}

	/**
	 * Returns the entry at the current index, which is 0 only until another call moves it.
	 */
	File getFirst() {
		if (musicList.size() > 0) {
			return musicList.get(currentlyPlayed);
		}
		return null;
	}

	File getNext() {
		currentlyPlayed++;
		// Without looping the index is left past the end, so getCurrent also returns null
		// afterwards.
		if (currentlyPlayed >= musicList.size()) {
			if (looping)
				currentlyPlayed = 0;
			else
				return null;
		}
		return getCurrent();
	}

	File getCurrent() {
		if (currentlyPlayed < musicList.size())
			return musicList.get(currentlyPlayed);
		else
			return null;

	}

	File getFile(int i) {
		if (i < 0 || i >= musicList.size())
			return null;
		else
			return musicList.get(i);

	}

	int getSize() {
		return musicList.size();
	}

	void setPlayFrom(int f) {
		// Negative values count from the end: with five tracks, -2 selects index 3. Values at or
		// past the size reset to 0.
		if (f < 0) {
			f = getSize() - Math.abs(f);
			currentlyPlayed = f;
		} else if (f < getSize())
			currentlyPlayed = f;
		else
			currentlyPlayed = 0;
	}

	int getCurrentlyPlayed() {
		return currentlyPlayed;
	}

	String getCurrentName() {
		File f = getCurrent();
		if (f != null)
			return f.getName();
		else
			return "";
	}

	String getName(int i) {
		return musicList.get(i).getName();
	}
}
