/*
 * No constructor or setter writes key, so getKey returns null until the field is set by
 * reflection.
 */
package unnamed;

/**
 * The licence server's answer to an activation: the licence key bought.
 */
public class ActivationData {

    private String key;

    public String getKey() {
        return key;
    }
}
