package intro;

/**
 * Told how an intro hint ended: dismissed by the user's tap, or closed by the screen.
 */
public interface IntroListener {
    void onDismiss();

    void onClose();
}
