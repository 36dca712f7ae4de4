// Stand-in for the tyche engine (not available): sound and music switches; plays nothing, records what would play.
package engine;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundManager {
    public HashMap<String, Integer> sounds = new HashMap<String, Integer>();
    public ArrayList<String> played = new ArrayList<String>();
    public boolean musicEnabled = true;
    public boolean sfxEnabled = true;
    public boolean musicPlaying;
    public boolean musicPaused;
    public boolean musicLoop;
    public int music;

    public void loadSound(String key, int rawId) {
        sounds.put(key, rawId);
    }

    public void playSound(String key) {
        if (sfxEnabled && sounds.containsKey(key)) {
            played.add(key);
        }
    }

    public void playMusic(int rawId, boolean loop) {
        music = rawId;
        musicLoop = loop;
        playMusic();
    }

    public void playMusic() {
        musicPlaying = musicEnabled && music != 0;
        musicPaused = false;
    }

    public void startMusic() {
        playMusic();
    }

    public void stopMusic() {
        musicPlaying = false;
    }

    public void pauseMusic() {
        musicPaused = true;
    }

    public void resumeMusic() {
        musicPaused = false;
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        if (!enabled) {
            musicPlaying = false;
        }
    }

    public void setSfxEnabled(boolean enabled) {
        sfxEnabled = enabled;
    }

    // other spellings the game calls
    public void play(String key) { playSound(key); }
    public void setMusicActive(boolean active) { if (active) resumeMusic(); else pauseMusic(); }
    public void pause() { setSfxEnabled(false); }
    public void resume() { setSfxEnabled(true); }
}
