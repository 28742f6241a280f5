/*
 * Holds one level value, read through getLevel and set nowhere in this class.
 */
package unnamed;

/**
 * The quality of a video track: level 1 is 240 lines, 2 is 360, 3 is 480, 4 is 576, 5 is 720,
 * 6 is 1080 and 7 is 4K.
 */
public class VideoQuality {

    private int level;

    public int getLevel() {
        return level;
    }
}
