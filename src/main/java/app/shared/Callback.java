package app.shared;

/** Receives whether a task succeeded. */
public interface Callback {
    /**
     * ok is true on success and false on failure; no other detail is passed.
     */
    void onResult(boolean ok);
}
