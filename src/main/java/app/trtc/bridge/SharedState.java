/*
 * A single shared holder of an integer counter. getInstance creates it on the first call and
 * returns the same instance afterward, and count starts at 0.
 */
package app.trtc.bridge;

public class SharedState {
    
    public static SharedState instance;
    public int count = 0;

    public static SharedState getInstance() {
        if ( instance == null )
            instance = new SharedState();
        return instance;
    }
}
