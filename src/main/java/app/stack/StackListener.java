package app.stack;

/**
 * Told by FragmentStackManager after each fragment it pushes onto or pops off a tab's stack.
 */
public interface StackListener {
    void onPushed();

    void onPopped();
}
